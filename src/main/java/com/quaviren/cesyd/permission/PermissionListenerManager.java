/*
 * Keeps one process-wide registry that maps integer request codes to permission-result callbacks.
 * A caller registers a callback under a code with addPermission. When results arrive,
 * callbackResult finds the entry whose key equals the code, invokes it, then removes it, so each
 * registration fires at most once. Registering again under a code that is still pending replaces
 * the earlier callback, because the map holds one value per key.
 */
package com.quaviren.cesyd.permission;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PermissionListenerManager {
	
	private static PermissionListenerManager permissionListenerManager;
	
	public HashMap<Integer, MyOnRequestPermissionsResult> permissionMap = new HashMap<>();
	
	/**
	 * Created lazily on first call and then returned to every caller, so all callers share the
	 * same map.
	 */
	public static PermissionListenerManager getInstance(){
		if (permissionListenerManager == null) {
			permissionListenerManager=new PermissionListenerManager();
		}
		return permissionListenerManager;
	}
	
	public void addPermission(int permissionsCode, MyOnRequestPermissionsResult onRequestPermissionsResult){
		permissionMap.put(permissionsCode, onRequestPermissionsResult);
	}
	
	/**
	 * Removal goes by code alone; the callback argument is not consulted.
	 */
	public void deletePermission(int permissionsCode, MyOnRequestPermissionsResult onRequestPermissionsResult){
		permissionMap.remove(permissionsCode);
	}
	
	/**
	 * A code with no registered entry does nothing; the scan stops at the first match, which is
	 * the only one a map can hold.
	 */
	public void callbackResult(int permissionsCode, String[] permissions, int[] grantResults){
		Set<Map.Entry<Integer, MyOnRequestPermissionsResult>> set = permissionMap.entrySet();
		for (Iterator<Map.Entry<Integer, MyOnRequestPermissionsResult>> it = set.iterator(); it.hasNext();) {
			Map.Entry<Integer, MyOnRequestPermissionsResult> entry = it.next();
			int key = entry.getKey();
			if (key == permissionsCode) {
				MyOnRequestPermissionsResult myResult = entry.getValue();
				myResult.onRequestPermissionsResult(permissionsCode, permissions, grantResults);
				deletePermission(key, myResult);
				break;
			}
		}
	}
	
}
