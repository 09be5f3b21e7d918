package com.lorrorex.courser.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast replaces the one still showing. A typed toast is drawn
 * on a colour that tells its type: green for DONE, orange for ATTENTION, red for ERROR.
 */
public class ToastUtil {

    public enum ToastType {
        ATTENTION, DONE, ERROR
    }

    private static final ToastUtil instance = new ToastUtil();

    private Toast currentToast;

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        return instance;
    }

    /**
     * A null type shows a plain toast.
     */
    public void show(Context context, String text, ToastType type) {
        cancel();
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (type != null) {
            TextView view = new TextView(context);
            int padding = DeviceUtils.dpToPx(context, 12);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(type == ToastType.DONE ? 0xFF2E7D32
                    : type == ToastType.ATTENTION ? 0xFFE65100 : 0xFFC62828);
            view.setText(text);
            toast.setView(view);
        }
        currentToast = toast;
        toast.show();
    }

    public void show(Context context, int resId, ToastType type) {
        show(context, context.getString(resId), type);
    }

    public void show(Context context, String text) {
        show(context, text, null);
    }

    public void show(Context context, int resId) {
        show(context, context.getString(resId), null);
    }

    public void showToast(Context context, String text, ToastType type) {
        show(context, text, type);
    }

    public void showToast(Context context, int resId, ToastType type) {
        show(context, resId, type);
    }

    public void showToast(Context context, String text) {
        show(context, text, null);
    }

    public void showToast(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Hides the toast that is showing, if any.
     */
    public void cancel() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }
}
