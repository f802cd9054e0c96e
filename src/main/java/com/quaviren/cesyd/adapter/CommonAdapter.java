/*
 * Gives a ListView a reusable adapter base that keeps its own item list and builds one row view
 * per position. getView asks getAdapterHelper for a ViewHolder, which get() either inflates or
 * takes back from a recycled row's tag. It then passes the holder, item and position to the
 * subclass's convert() and returns the holder's root view. The layout is either the fixed layoutId
 * or, when a MultiItemTypeSupport is set, one chosen per position; that object also decides the
 * view type count and each item's type. The data methods change the shared list and call
 * notifyDataSetChanged so the list redraws.
 */
package com.quaviren.cesyd.adapter;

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

/**
 * 基于CommonAdapter 写的一个adapter 通用的封装 避免重复编写Adapter的重复性代码。
 */

public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * Passed to every ViewHolder, which uses it to inflate its row.
     */
    public Context context;
    /**
     * The layout for every row when mMultiItemSupport is null; the constructor taking only a
     * MultiItemTypeSupport leaves it at 0.
     */
    protected int layoutId;
    /**
     * The constructors add the caller's items to this list and do not keep the caller's list, so
     * later edits to that list reach the adapter only through the data methods.
     */
    protected List<T> data = new ArrayList<>();
    /**
     * When non-null, it supplies the layout, the view type count and each item's type, and
     * layoutId is ignored.
     */
    public MultiItemTypeSupport<T> mMultiItemSupport; // 多类型

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * A null list leaves the adapter empty.
     */
    public CommonAdapter(Context context, List<T> mDatas, int layoutId) {
        this.context = context;
        if (mDatas != null) {
            data.addAll(mDatas);
        }
        this.layoutId = layoutId;
    }

    /**
     * layoutId stays 0 here, so every row layout must come from multiItemTypeSupport.
     */
    public CommonAdapter(Context context, List<T> mDatas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this.context = context;
        if (mDatas != null) {
            data.addAll(mDatas);
        }
        this.mMultiItemSupport = multiItemTypeSupport;
    }

    /**
     * Chains to the list-and-layout constructor so the data copy and layoutId happen there, then
     * adds the multi-type support.
     */
    public CommonAdapter(Context context, List<T> mDatas, int layoutId, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this(context, mDatas, layoutId);
        this.mMultiItemSupport = multiItemTypeSupport;
    }

    /**
     * With multi-type support, the layout is asked for per item: for position 3 this calls
     * getLayoutId(3, data.get(3)), so position must be below data.size(). Otherwise the fixed
     * layoutId is used.
     */
    public ViewHolder getAdapterHelper(int position, View convertView, ViewGroup parent, int count) {
        return mMultiItemSupport != null
                ? get(context, convertView, parent, mMultiItemSupport.getLayoutId(position, data.get(position)), count, position)
                : get(context, convertView, parent, layoutId, count, position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * An empty list yields null; otherwise data.get(position), which throws for an index outside
     * the list.
     */
    @Override
    public T getItem(int position) {
        // 空列表时返回null
        return data == null || data.size() == 0 ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder helper = getAdapterHelper(position, convertView, parent, getCount());
        // convert runs after the holder's position is set, so it sees the current position.
        convert(helper, getItem(position), position);
        return helper.getConvertView();
    }

    /**
     * A null convertView inflates a new holder. A recycled view's tagged holder is reused only if
     * its layoutId matches the one requested. A row built from layout A and asked for layout B
     * gets a freshly inflated holder.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int count, int position) {

        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position, count);
        }
        // 复用绑定在TAG上的ViewHolder，布局不同时重新创建
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Without this check, a multi-type list could bind an item into children of a different
        // layout.
        if (holder.layoutId != layoutId) {
            return new ViewHolder(context, parent, layoutId, position, count);
        }
        // On reuse only position is refreshed; count keeps the value from when the holder was
        // created.
        holder.position = position;

        return holder;

    }

    @Override
    public int getViewTypeCount() {
        return mMultiItemSupport != null ? mMultiItemSupport.getViewTypeCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With multi-type support, positions inside the list take getItemViewType's value and
        // positions beyond it take 0. Without it, positions inside the list take 1 and others 0.
        return mMultiItemSupport != null ? (position < data.size() ? mMultiItemSupport.getItemViewType(position, data.get(position)) : 0) : (position < data.size() ? 1 : 0);
    }

    /**
     * ***********子类必须实现的抽象方法***************
     */
    public abstract void convert(ViewHolder helper, T item, int position);

    /**
     * One holder per inflated row, kept in the row view's tag so the row and its cached children
     * can be reused.
     */
    public static class ViewHolder {
        /**
         * Maps view id to child view, filled as getView asks. A lookup that found nothing is
         * stored as null and is repeated on the next call.
         */
        private SparseArray<View> views;
        private View convertView;

        // 布局的id.
        public int layoutId;
        // 数据总数.
        public int count;
        public int position;
        public Context context;

        /**
         * 根据id获取view
         */
        public <T extends View> T getView(int viewId) {
            // The cache is checked first, so findViewById walks the row only once per found id.
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            // The cast is unchecked. The caller's declared type decides it, and a mismatch shows
            // up as a ClassCastException at the caller's assignment.
            return (T) view;
        }

        //构造方法
        private ViewHolder(Context context, ViewGroup parent, int layoutId, int position, int count) {
            this.context = context;
            this.views = new SparseArray<View>();
            // Inflated without attaching to parent; the list adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            this.layoutId = layoutId;
            // The tag links the view back to this holder so get() can reuse it.
            convertView.setTag(this);

            this.count = count;
            this.position = position;
        }

        /**
         * 获取convertView
         */
        public View getConvertView() {
            return convertView;
        }

        /**
         * 为TextView设置字符串
         */
        public ViewHolder setText(int viewId, CharSequence text) {
            // The id must name a TextView present in the row; no null or type check is made.
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }

        /**
         * setVisibility
         */
        public ViewHolder setVisibility(int viewId, int visibility) {
            // A missing view is ignored, and the view is changed and invalidated only when the
            // visibility actually differs.
            if (getView(viewId) != null && getView(viewId).getVisibility() != visibility) {
                getView(viewId).setVisibility(visibility);
                //重绘
                getView(viewId).invalidate();
            }

            return this;
        }

        /**
         * 为TextView设置Html str
         */
        public ViewHolder setTextFromHtml(int viewId, String htmlText) {
            TextView view = getView(viewId);
            // Html.fromHtml turns the markup into styled text before it is shown.
            view.setText(Html.fromHtml(htmlText));
            return this;
        }

        /**
         * 设置textview颜色
         */
        public ViewHolder setTextColor(int viewId, int textColor) {
            TextView view = getView(viewId);
            view.setTextColor(textColor);
            return this;
        }

        /**
         * Unlike setVisibility, this has no null check and always sets the value.
         */
        public ViewHolder setViewVisibility(int viewId, int value) {
            View view = getView(viewId);
            view.setVisibility(value);
            return this;

        }

        public ViewHolder setViewBackgroundColor(int viewId, int value) {

            View view = getView(viewId);
            view.setBackgroundColor(value);
            return this;

        }

        public ViewHolder setBackgroundResource(int viewId, int resId) {

            // Skips silently when the row has no view with this id.
            if (getView(viewId) != null) {
                getView(viewId).setBackgroundResource(resId);
            }
            return this;

        }

        public ViewHolder setViewImageResource(int id, int res) {
            // Does nothing when the id is missing or is not an ImageView.
            if (getView(id) != null && getView(id) instanceof ImageView) {
                ((ImageView) getView(id)).setImageResource(res);
            }
            return this;
        }

        public ViewHolder setCommonTextValue(int id, String value) {
            TextView text = getView(id);
            text.setText(value);
            return this;
        }

        public ViewHolder setImageResource(int viewId, int imageResId) {
            // Requires an ImageView; unlike setViewImageResource, there is no type check.
            ImageView view = getView(viewId);
            view.setImageResource(imageResId);
            return this;
        }

        public ViewHolder setViewOnClickListener(int id, View.OnClickListener listener) {
            if (getView(id) != null) {
                getView(id).setOnClickListener(listener);
            }
            return this;
        }

        public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
            ImageView view = getView(viewId);
            view.setImageBitmap(bm);
            return this;
        }

    }

    /**
     * ************************Data Operation ************************
     */
    public void setData(List<T> list) {
        // A null or empty list is ignored, so this cannot empty the adapter; clearData, clear or
        // setDataAndNotify can.
        if (list == null || list.size() == 0)
            return;
        if (data == null) {
            data = new ArrayList<>();
        } else {
            // Existing items are replaced, not appended.
            data.clear();
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Creates the list if needed, then empties it and redraws.
     */
    public void clearData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.clear();
        notifyDataSetChanged();
    }

    public void addDataList(List<T> list) {
        if (list == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        // An empty list still triggers a redraw.
        data.addAll(list);
        notifyDataSetChanged();
    }


    public void addData(T t) {
        // A null item is ignored and nothing is redrawn.
        if (t == null)
            return;
        if (data == null)
            data = new ArrayList<>();
        data.add(t);
        notifyDataSetChanged();
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setData, an empty list is accepted and empties the adapter; only null is ignored.
     */
    public void setDataAndNotify(List<T> list) {
        if (list == null) {
            return;
        }

        if (data != null) {
            data.clear();
        } else {
            data = new ArrayList<>();
        }
        data.addAll(list);

        notifyDataSetChanged();
    }

    public void removeData(T data) {
        if (data == null) {
            return;
        }

        if (this.data == null || this.data.size() == 0) {
            return;
        }

        // remove(Object) drops the first element equal to data, and the list redraws only if one
        // was found.
        if (this.data.contains(data)) {
            this.data.remove(data);
            notifyDataSetChanged();
        }
    }

    public void removeDataAndAdd(List<T> oldDatas, List<T> newDatas) {
        if (oldDatas == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // This runs only when every old item is present. removeAll drops all equal elements, and
        // the new ones are appended at the end. For example, [a,b,c] with old [b] and new [x]
        // becomes [a,c,x].
        if (data.containsAll(oldDatas)) {
            data.removeAll(oldDatas);
            data.addAll(newDatas);
            notifyDataSetChanged();
        }

    }
}
