package com.lorrorex.courser.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog showing a given layout in the given theme. A width or height above 0 sizes the window in
 * pixels; 0 keeps the theme's size.
 */
public class CustomLayoutDialog extends Dialog {

    public CustomLayoutDialog(Context context, int width, int height, View layout, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Window window = getWindow();
        if (window != null && (width > 0 || height > 0)) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            window.setAttributes(params);
        }
    }
}
