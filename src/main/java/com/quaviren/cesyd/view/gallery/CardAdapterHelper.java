/*
 * Sizes cards for a horizontally paged gallery. Each card is the list width minus 96dp, that is 2
 * × (40 + 8). Margins give inner cards 8dp on each side and give the first and last card a 48dp
 * outer margin. With those margins, a card placed at either end sits centred: 48dp + card width +
 * 48dp equals the list width.
 */
package com.quaviren.cesyd.view.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviren.cesyd.util.DensityUtil;

/**
 * 卡片画廊的尺寸：卡片宽度为列表宽度减去两侧露出的部分，首尾卡片留出边距以便居中
 */
public class CardAdapterHelper {

    private static final int PAGE_PADDING_DP = 40;
    private static final int CARD_MARGIN_DP = 8;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Reads the parent's current width, so it needs the RecyclerView already laid out. Before
        // layout the width is 0 and the subtraction goes below zero.
        params.width = parent.getWidth() - DensityUtil.dip2px(2 * (PAGE_PADDING_DP + CARD_MARGIN_DP));
        itemView.setLayoutParams(params);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int edge = DensityUtil.dip2px(PAGE_PADDING_DP + CARD_MARGIN_DP);
        int margin = DensityUtil.dip2px(CARD_MARGIN_DP);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // With a single item, position 0 is both first and last, so both sides get the 48dp edge
        // and the one card is centred.
        params.setMargins(position == 0 ? edge : margin, 0, position == itemCount - 1 ? edge : margin, 0);
        itemView.setLayoutParams(params);
    }
}
