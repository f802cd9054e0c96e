package com.quaviren.cesyd.adapter;

/**
 * This Class will support multi kind of type item
 */

public interface MultiItemTypeSupport<T>
{

    /**
     * getItemViewType results must lie between 0 and this count minus one.
     */
    int getViewTypeCount();


    int getItemViewType(int position, T t);

    int getLayoutId(int position, T t);
}
