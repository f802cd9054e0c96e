/*
 * Callback contract receiving a permission request's code, permission names and grant results.
 */
package com.quaviren.cesyd.permission;

public interface MyOnRequestPermissionsResult {

	void onRequestPermissionsResult(int permissionsCode, String[] permissions, int[] grantResults);
	
}
