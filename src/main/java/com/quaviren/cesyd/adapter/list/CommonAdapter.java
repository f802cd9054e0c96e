/*
 * A generic BaseAdapter that keeps its own copy of the row items and turns each getView call into
 * a reusable ViewHolder plus a call to the abstract convert, which subclasses implement to fill
 * the row. getAdapterHelper takes the layout from the fixed layoutId or, when one is set, from a
 * MultiItemTypeSupport. get reuses the holder stored in the convertView tag when its layout
 * matches, and otherwise inflates a new one. The data methods edit the list in place and call
 * notifyDataSetChanged so the list redraws.
 */
package com.quaviren.cesyd.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    public Context context;
    /**
     * The constructors copy the passed list into this one rather than keeping it.
     */
    protected List<T> data = new ArrayList<T>();
    protected int layoutId;
    /**
     * When set through the third constructor, it chooses the layout, view-type count and type for
     * each position; layoutId then stays 0.
     */
    public MultiItemTypeSupport<T> mMultiItemSupport;

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        if (data != null) {
            this.data.addAll(data);
        }
        this.layoutId = layoutId;
    }

    public CommonAdapter(Context context, List<T> data, MultiItemTypeSupport<T> mMultiItemSupport) {
        this.context = context;
        if (data != null) {
            this.data.addAll(data);
        }
        this.mMultiItemSupport = mMultiItemSupport;
    }

    public ViewHolder getAdapterHelper(int position, View convertView,
                                       ViewGroup parent, int count) {
        // data.get(position) throws if the position is past the end of the list.
        if (mMultiItemSupport != null) {
            return get(context, convertView, parent,
                    mMultiItemSupport.getLayoutId(position, data.get(position)), count, position);
        } else {
            return get(context, convertView, parent, layoutId, count, position);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null only for an empty list; a position beyond the end of a non-empty list still
        // throws from get.
        if (data == null || data.size() == 0) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // count comes from getCount at bind time; convert then receives the item, which may be
        // null.
        ViewHolder viewHolder = getAdapterHelper(position, convertView, parent, getCount());
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, int position);

    /**
     * A non-null convertView is expected to carry a ViewHolder in its tag, which every holder sets
     * on its own view. A different layout inflates a fresh holder. A matching one is reused with
     * only its position updated, so its count stays the value from when it was created.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent,
                          int layoutId, int count, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, count, position);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.layoutId != layoutId) {
                return new ViewHolder(context, parent, layoutId, count, position);
            } else {
                holder.position = position;
                return holder;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        if (mMultiItemSupport != null) {
            return mMultiItemSupport.getViewTypeCount();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mMultiItemSupport != null) {
            return position < data.size() ? mMultiItemSupport.getItemViewType(position, data.get(position)) : 0;
        }
        return position < data.size() ? 1 : 0;
    }

    public static class ViewHolder {
        /**
         * Caches findViewById results by view id, so each id is searched once per row. An id that
         * is not found is stored as null, which reads as absent, so it is searched again on every
         * call.
         */
        private SparseArray<View> views;
        private View convertView;
        public int count;
        public Context context;
        public int layoutId;
        public int position;

        private ViewHolder(Context context, ViewGroup parent, int layoutId, int count, int position) {
            this.context = context;
            this.views = new SparseArray<View>();
            // Inflated without a parent, so the root element's layout_ attributes from the XML are
            // not applied.
            this.convertView = LayoutInflater.from(context).inflate(layoutId, null);
            this.layoutId = layoutId;
            // The tag links the view back to this holder, which is how get finds it for reuse.
            this.convertView.setTag(this);
            this.count = count;
            this.position = position;
        }

        public <T extends View> T getView(int viewId) {
            View view = this.views.get(viewId);
            if (view == null) {
                view = this.convertView.findViewById(viewId);
                this.views.put(viewId, view);
            }
            // The cast is unchecked, so asking for the wrong view type fails with
            // ClassCastException where the caller assigns the result.
            return (T) view;
        }

        public View getConvertView() {
            return this.convertView;
        }

        public ViewHolder setText(int viewId, CharSequence text) {
            // Null text is ignored and the previous text stays; the view must be a TextView.
            if (text != null) {
                ((TextView) getView(viewId)).setText(text);
            }
            return this;
        }

        public ViewHolder setVisibility(int viewId, int visible) {
            if (getView(viewId) != null) {
                // Writes and invalidates only when the visibility actually changes.
                if (getView(viewId).getVisibility() != visible) {
                    getView(viewId).setVisibility(visible);
                    getView(viewId).invalidate();
                }
            }
            return this;
        }

        public ViewHolder setTextFromHtml(int viewId, String value) {
            ((TextView) getView(viewId)).setText(Html.fromHtml(value));
            return this;
        }

        public ViewHolder setTextColor(int viewId, int textColor) {
            ((TextView) getView(viewId)).setTextColor(textColor);
            return this;
        }

        public ViewHolder setViewVisibility(int viewId, int visibility) {
            getView(viewId).setVisibility(visibility);
            return this;
        }

        public ViewHolder setViewBackgroundColor(int viewId, int color) {
            getView(viewId).setBackgroundColor(color);
            return this;
        }

        public ViewHolder setBackgroundResource(int viewId, int resId) {
            // Setters with this null check skip ids missing from the layout; the unchecked setters
            // throw NullPointerException for them instead.
            if (getView(viewId) != null) {
                getView(viewId).setBackgroundResource(resId);
            }
            return this;
        }

        public ViewHolder setViewImageResource(int viewId, int resId) {
            if (getView(viewId) != null) {
                if (getView(viewId) instanceof ImageView) {
                    ((ImageView) getView(viewId)).setImageResource(resId);
                }
            }
            return this;
        }

        public ViewHolder setCommonTextValue(int id, String name) {
            ((TextView) getView(id)).setText(name);
            return this;
        }

        public ViewHolder setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
            return this;
        }

        public ViewHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
            if (getView(viewId) != null) {
                getView(viewId).setOnClickListener(listener);
            }
            return this;
        }

        public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
            ((ImageView) getView(viewId)).setImageBitmap(bm);
            return this;
        }
    }

    public void setData(List<T> mData) {
        // A null or empty list returns with no change, so this cannot empty the adapter;
        // clearData, clear or setDataAndNotify can.
        if (mData == null || mData.size() == 0) {
            return;
        }
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            data.clear();
            data.addAll(mData);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list and always redraws, even when it was already empty.
     */
    public void clearData() {
        if (data == null) {
            this.data = new ArrayList<>();
        }
        data.clear();
        notifyDataSetChanged();
    }

    public void addDataList(List<T> mData) {
        if (mData == null) return;
        if (data == null) {
            this.data = new ArrayList<>();
        }
        data.addAll(mData);
        notifyDataSetChanged();
    }


    public void addData(T mData) {
        if (mData == null) return;
        if (data == null) {
            this.data = new ArrayList<>();
        }
        data.add(mData);
        notifyDataSetChanged();
    }

    /**
     * clear data 释放数据
     */
    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public void setDataAndNotify(List<T> list) {
        // Unlike setData, this accepts an empty list and so can empty the adapter; only null is
        // ignored.
        if (list == null) return;
        if (data != null) {
            data.clear();
        } else {
            this.data = new ArrayList<>();
        }
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal by equals to the argument; when nothing matches, it returns
     * without a redraw.
     */
    public void removeData(T data) {
        if (data == null) {
            return;
        } else if (this.data == null || this.data.size() == 0) {
            return;
        } else if (!this.data.contains(data)) {
            return;
        }
        this.data.remove(data);
        notifyDataSetChanged();
    }

    /**
     * Acts only when every element of removeList is present. removeAll then drops every equal
     * element, duplicates included, and addList goes at the end; a null addList throws, and an
     * empty removeList just appends.
     */
    public void removeDataAndAdd(List<T> removeList, List<T> addList) {
        if (removeList == null) {
            return;
        }
        if (this.data == null) {
            return;
        }
        if (this.data.containsAll(removeList)) {
            this.data.removeAll(removeList);
            this.data.addAll(addList);
            notifyDataSetChanged();
        }
    }
}
