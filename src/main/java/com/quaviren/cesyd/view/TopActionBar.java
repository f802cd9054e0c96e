/*
 * Builds a title bar from a layout that holds the centred title, then adds two copies of one
 * side-area layout in code, pinned to the start and end edges. XML attributes set the title and,
 * for each side, its visibility, icon and text. setArea decides whether a side shows its icon or
 * its text button. Click listeners go on the whole side area, so a tap anywhere in it counts.
 * Callers address the sides through AREA_LEFT and AREA_RIGHT, which getArea turns into the
 * matching view.
 */
package com.quaviren.cesyd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.quaviren.cesyd.R;

/**
 * 标题栏：左侧按钮（区域 1）、居中标题、右侧按钮（区域 4）
 */
public class TopActionBar extends RelativeLayout {

    /**
     * These are the area codes for getArea and showButtonImage. Only AREA_LEFT is tested there, so
     * any other value selects the right side.
     */
    public static final int AREA_LEFT = 1;
    public static final int AREA_RIGHT = 4;

    /**
     * 右侧按钮点击；也可直接传 View.OnClickListener
     */
    public interface OnRightButtonClickListener extends View.OnClickListener {
        void onRightButtonClick(View view);

        @Override
        default void onClick(View view) {
            onRightButtonClick(view);
        }
    }

    private final TextView mTitle;
    private final View mLeftArea;
    private final View mRightArea;

    public TopActionBar(Context context) {
        this(context, null);
    }

    public TopActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching with true makes this bar the parent of the layout's children, so findViewById
        // on this finds the title.
        inflater.inflate(R.layout.top_actionbar_layout, this, true);
        mTitle = findViewById(R.id.topbar_title);
        // Each side is a separate inflation of the same layout, so each has its own icon and
        // button views, which setArea finds inside that area.
        mLeftArea = addArea(inflater, ALIGN_PARENT_START);
        mRightArea = addArea(inflater, ALIGN_PARENT_END);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopActionBar);
        mTitle.setText(a.getString(R.styleable.TopActionBar_topbarTitle));
        // Defaults: the left side shows, with the back-arrow icon unless the XML gives another.
        // The right side is hidden and has no icon (0) unless the XML sets one.
        setArea(mLeftArea, a.getBoolean(R.styleable.TopActionBar_topbarIsLeftShow, true),
                a.getResourceId(R.styleable.TopActionBar_topbarLeftImgRes, R.mipmap.icon_nav_back_black),
                a.getString(R.styleable.TopActionBar_topbarLeftText));
        setArea(mRightArea, a.getBoolean(R.styleable.TopActionBar_topbarIsRightShow, false),
                a.getResourceId(R.styleable.TopActionBar_topbarRightImgRes, 0),
                a.getString(R.styleable.TopActionBar_topbarRightText));
        // recycle hands the TypedArray back to the system, so it must come after every read above.
        a.recycle();
    }

    private View addArea(LayoutInflater inflater, int rule) {
        // attachToRoot is false so the view can be added just below with its own params: as wide
        // as its content, full height, and the given edge rule.
        View area = inflater.inflate(R.layout.top_actionbar_component_general_layout, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(area, params);
        return area;
    }

    /**
     * Text wins over the icon. Non-empty text shows only the button. Empty or null text shows the
     * icon only when imageRes is non-zero, and otherwise shows neither. Example: an icon id with
     * empty text shows the icon and hides the button. The area itself is shown or hidden by show,
     * whatever its contents.
     */
    private void setArea(View area, boolean show, int imageRes, String text) {
        area.setVisibility(show ? VISIBLE : GONE);
        ImageView icon = area.findViewById(R.id.topbar_side_icon);
        TextView button = area.findViewById(R.id.topbar_button);
        // A zero id is not passed to setImageResource, so any image set earlier stays in the view,
        // though the next line hides it.
        if (imageRes != 0) {
            icon.setImageResource(imageRes);
        }
        icon.setVisibility(imageRes != 0 && TextUtils.isEmpty(text) ? VISIBLE : GONE);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public View getArea(int area) {
        return area == AREA_LEFT ? mLeftArea : mRightArea;
    }

    /**
     * 在指定区域显示图片按钮
     */
    public void showButtonImage(@DrawableRes int imageRes, int area) {
        // Null text forces the icon-only form and makes the area visible even when the XML hid it.
        setArea(getArea(area), true, imageRes, null);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setttitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        mLeftArea.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        mRightArea.setOnClickListener(listener);
    }
}
