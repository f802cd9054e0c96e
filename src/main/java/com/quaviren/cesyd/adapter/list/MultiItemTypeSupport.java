/*
 * Lets CommonAdapter choose each row's layout and view type from its item.
 */
package com.quaviren.cesyd.adapter.list;

public interface MultiItemTypeSupport<T> {
	public int getLayoutId(int position, T itemData);

	public int getViewTypeCount();

	public int getItemViewType(int position, T itemData);
}
