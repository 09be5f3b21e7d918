package com.lorrorex.courser.volunteer;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.lorrorex.courser.view.widget.SoftOperatorRelativaLayout;

/**
 * Content of a dialog that is typed into: when the soft keyboard goes away, for example with the
 * back key, the dialog is closed with it.
 */
public class WithInputMethodView extends SoftOperatorRelativaLayout {

    public WithInputMethodView(Context context) {
        super(context);
    }

    public WithInputMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WithInputMethodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRelativeDlg(final Dialog dialog) {
        setInputViewOnClickListener(new InputListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardShown) {
                if (!keyboardShown && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {
            }
        });
    }
}
