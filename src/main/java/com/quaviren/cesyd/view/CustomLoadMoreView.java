/*
 * Supplies the footer views that the adapter library's BaseLoadMoreView shows while loading more
 * items. getRootView inflates view_load_more, and each other getter picks the child view for one
 * load state out of that holder. The end state depends on type: type 2 hides the end text, and any
 * other type shows a partly tinted prompt whose click is passed to the listener.
 */
package com.quaviren.cesyd.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.quaviren.cesyd.R;
import com.quaviren.cesyd.util.ResourceUtil;

public class CustomLoadMoreView extends BaseLoadMoreView {

/**
 * Only the value 2 is treated specially, in getLoadEndView.
 */
private int type;
    /**
     * May be null, and then clicks on the end view do nothing.
     */
    private OnLoadNoMoreListener onLoadNoMoreListener;

    public CustomLoadMoreView(int type, OnLoadNoMoreListener loadNoMore) {
        super();
        this.type = type;
        onLoadNoMoreListener = loadNoMore;
    }

    /**
     * @return load End View object
     */
    @Override
    public View getLoadComplete(BaseViewHolder holder) {
        // Returns the same view as getLoadEndView, so the complete and end states share one layout
        // element.
        return holder.getView(R.id.load_more_load_end_view);
    }


    @Override
    public View getLoadEndView(BaseViewHolder holder) {

        View root = holder.getView(R.id.load_more_load_end_view);
        TextView textView = root.findViewById(R.id.loadmore_text);
        if (type == 2) {
            textView.setVisibility(View.GONE);
        } else {
            // The span covers indices 2 and 3 (the end index 4 is exclusive), so only those two
            // characters turn green.
            SpannableString string = new SpannableString("点击更多查看全部内容");
            string.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.green_7AD21A)), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(string);
            // Set on the whole end view rather than just the text, and each call replaces the
            // previous listener.
            root.setOnClickListener(v -> {
                if (onLoadNoMoreListener != null)
                    onLoadNoMoreListener.onNoMoreCLick();
            });
        }
        return root;

    }

    @Override
    public View getLoadFailView(BaseViewHolder holder) {
        return holder.getView(R.id.load_more_load_fail_view);
    }

    @Override
    public View getLoadingView(BaseViewHolder holder) {
        return holder.getView(R.id.load_more_loading_view);
    }

    @Override
    public View getRootView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_load_more, parent, false);
    }

    public interface OnLoadNoMoreListener {
        void onNoMoreCLick();
    }
}
