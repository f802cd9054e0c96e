/*
 * EditText that puts a clear icon in the end compound-drawable slot while it has focus and holds
 * text, and empties the field when that area is tapped. Its own text watcher and focus listener
 * update the icon first, then forward to the one watcher and one focus listener callers set
 * through setOnTextWatcher and setMyFocusChangeListener.
 */
package com.quaviren.cesyd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.quaviren.cesyd.R;

/**
 * 有焦点且有内容时在末尾显示清除按钮，点它清空输入
 */
public class EditTextWithClearButton extends AppCompatEditText {

    public interface OnMyFocusChangeListener {
        void onMyFocuschanged(View v, boolean hasFocus);
    }

    private Drawable mClearDrawable;
    private final int mClearButtonOffset;
    private TextWatcher mTextWatcher;
    private OnMyFocusChangeListener mFocusChangeListener;

    public EditTextWithClearButton(Context context) {
        this(context, null);
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's default EditText look when no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithClearButton);
        mClearDrawable = a.getDrawable(R.styleable.EditTextWithClearButton_clearButtonDrawable);
        // Defaults to 0 px; used as the compound-drawable padding, the gap between text and icon.
        mClearButtonOffset = a.getDimensionPixelSize(R.styleable.EditTextWithClearButton_clearButtonOffset, 0);
        a.recycle();
        // Without the drawable attribute, the system clear-cancel menu icon is used.
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Bounds are needed because setCompoundDrawablesRelative, unlike the WithIntrinsicBounds
        // variant, draws a drawable at the bounds it already has.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setCompoundDrawablePadding(mClearButtonOffset);
        // Registered once here; setOnTextWatcher keeps only one forwarded watcher, replacing any
        // earlier one.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextWatcher != null) mTextWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is updated before the caller's watcher runs.
                updateClearButton();
                if (mTextWatcher != null) mTextWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextWatcher != null) mTextWatcher.afterTextChanged(s);
            }
        });
        // This fills the view's only OnFocusChangeListener slot; calling setOnFocusChangeListener
        // elsewhere replaces it and the icon stops following focus, so callers use
        // setMyFocusChangeListener.
        setOnFocusChangeListener((v, hasFocus) -> {
            updateClearButton();
            if (mFocusChangeListener != null) mFocusChangeListener.onMyFocuschanged(v, hasFocus);
        });
    }

    public void setOnTextWatcher(TextWatcher watcher) {
        mTextWatcher = watcher;
    }

    public void setMyFocusChangeListener(OnMyFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    public void hideClearBtn() {
        // Hides the icon only until the next text or focus change recomputes it.
        setClearVisible(false);
    }

    private void updateClearButton() {
        setClearVisible(hasFocus() && length() > 0);
    }

    private void setClearVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Slots 0, 1 and 3 (start, top, bottom) are kept; only the end slot is swapped.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once updated, the end slot holds the clear icon or nothing, so a non-null drawable means
        // a tap can clear.
        Drawable end = getCompoundDrawablesRelative()[2];
        // A hit is an ACTION_UP whose x lies within end padding plus icon width of the right edge:
        // on a 600 px view with 20 px padding and a 48 px icon, x from 532 counts. Height is not
        // checked.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingEnd() - end.getBounds().width()) {
            // Clearing fires the watcher, which hides the icon since length becomes 0; returning
            // true keeps the tap from moving the cursor.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
