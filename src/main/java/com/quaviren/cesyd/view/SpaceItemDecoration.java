/*
 * Spaces out the items of a horizontal RecyclerView. Every item except the first gets space on its
 * left, and every item gets other above and below.
 */
package com.quaviren.cesyd.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表的间距：相邻两项之间留 space，每项上下各留 other
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int other;

    public SpaceItemDecoration(int space, int other) {
        this.space = space;
        this.other = other;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Adapter position 0 gets no left gap, so the row starts flush. A view that is being
        // removed reports NO_POSITION (-1), so it receives space.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? 0 : space;
        outRect.top = other;
        outRect.bottom = other;
    }
}
