/*
 * Adds horizontal gaps between items of a list laid out by a LinearLayoutManager. Every item gets
 * a left gap of left, except the first item, which gets firtOffset instead. The last item also
 * gets a right gap of left plus lastOffset.
 */
package com.quaviren.cesyd.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EventItemDecoration extends RecyclerView.ItemDecoration {
    private int left ;
    private int firtOffset ;
    private int lastOffset;

    public EventItemDecoration(int left, int firtOffset, int lastOffset) {
        this.left = left;
        this.firtOffset = firtOffset;
        this.lastOffset = lastOffset;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast throws ClassCastException if the RecyclerView's layout manager is not a
        // LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
            //这里 设置右边的间隔
            outRect.right = left + lastOffset;
        }
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = firtOffset;//这里 设置左边起始位置的间隔
        } else {
            outRect.left = left;

        }
    }
}
