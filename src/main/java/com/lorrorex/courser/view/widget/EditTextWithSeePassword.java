/*
 * Password field with an icon at its right end that switches between masked and plain text when
 * tapped. passwordVisible holds the state. updateDrawable applies the matching icon and
 * transformation, and onTouchEvent flips the state when a touch is released over the icon strip.
 * Long press and the text selection action menu are turned off.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorrorex.xshchkt.R;

/**
 * 可切换显示密码的输入框
 */
public class EditTextWithSeePassword extends EditText {

    /**
     * Each constructor stores this before calling initView, which reads the drawables through it.
     */
    private Context context;
    /**
     * Starts false, so the field first shows masked text with the hide icon.
     */
    private boolean passwordVisible = false;
    private Drawable showDrawable;
    private Drawable hideDrawable;

    public EditTextWithSeePassword(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EditTextWithSeePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public EditTextWithSeePassword(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    // 根据状态切换图标和密码显示方式
    private void updateDrawable() {
        if (passwordVisible) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, showDrawable, null);
            // A null transformation shows the raw characters.
            this.setTransformationMethod(null);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, hideDrawable, null);
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void initView() {

        hideDrawable = context.getResources().getDrawable(R.drawable.view_widget_password_unsee);
        showDrawable = context.getResources().getDrawable(R.drawable.view_widget_password_see);

        updateDrawable();

        // Works together with the callback below, whose onCreateActionMode returns false so no
        // selection action mode starts. Between them, no copy or paste menu appears.
        this.setLongClickable(false);
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

    }

    /**
     * 设置隐藏密码时和显示密码时的drawable
     *
     * @param hidedrawable
     * @param showdrawable
     */
    public void setDrawables(Drawable hidedrawable, Drawable showdrawable) {
        // Applies at once for the current state. A null hide drawable also turns off tap toggling
        // in onTouchEvent.
        showDrawable = showdrawable;
        hideDrawable = hidedrawable;
        updateDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hideDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            Rect rect = new Rect();
            this.getGlobalVisibleRect(rect);
            // Keeps only a strip 58 pixels wide at the right of the visible area. A release inside
            // it toggles the mode; a release anywhere else goes to normal EditText handling.
            rect.left = rect.right - 58;
            if (rect.contains(x, y)) {
                passwordVisible = !passwordVisible;
                updateDrawable();
                // Puts the cursor back at the end of the text after the transformation change.
                this.setSelection(this.length());
                // Consumes the release so a tap on the icon does not also reach EditText.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
