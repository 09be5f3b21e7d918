package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Input with a clear button at its right end, shown while the field has focus and text. A tap on
 * the button empties the field. The layout's other compound drawables are kept.
 */
public class EditTextWithDel extends EditText {
    private Drawable clearDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        GradientDrawable clear = new GradientDrawable();
        clear.setShape(GradientDrawable.OVAL);
        clear.setColor(0xFFBBBBBB);
        clear.setSize(size, size);
        clearDrawable = clear;
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable(s.length());
            }
        });
        setDrawable(length());
    }

    /**
     * Shows the clear button for a text of the given length, if the field has focus; hides it for
     * an empty text.
     */
    public void setDrawable(int textLength) {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && textLength > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (clearDrawable != null) {
            setDrawable(length());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable) {
            int clearLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= clearLeft) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
