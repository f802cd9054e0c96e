/*
 * Generic base for list adapters on BaseQuickAdapter with its stock BaseViewHolder: it passes the
 * item layout and data to the library, and subclasses bind each item in convert.
 */
package com.quaviren.cesyd.adapter.recycler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

  public BaseRecyclerAdapter(int layoutResId,
      List<T> data) {
    super(layoutResId, data);
  }

  protected abstract void convert(BaseViewHolder holder, T item);

}
