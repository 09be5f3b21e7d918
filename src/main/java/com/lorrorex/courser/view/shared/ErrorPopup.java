/*
 * Shows one non-focusable PopupWindow in two modes. It is either a loading indicator centered over
 * a view, or a text message with an optional icon dropped below an anchor view and closed after a
 * delay. Every show call first removes the pending dismissRunnable from the shared Handler, so a
 * timer left by an earlier message cannot close the content shown now. The constructor builds the
 * window once, and later calls reuse it whether the instance came from new or from getInstance.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.xshchkt.R;

public class ErrorPopup {
    /**
     * Auto-dismiss delay used by showMessage: 2000 ms, so a plain message stays up for two
     * seconds.
     */
    private static final int DISMISS_DELAY_MS = 2000;
    private static ErrorPopup instance;
    private Context context;
    private View contentView;
    private ImageView errorImage;
    private TextView errorText;
    private View loadingView;
    private PopupWindow popupWindow;
    private Handler handler;
    /**
     * Kept in a field so removeCallbacks can cancel exactly this task; the isShowing check makes a
     * late run harmless when the window is already closed.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * 创建一个弹出错误信息的弹出窗口
     * 
     * @param context
     */
    public ErrorPopup(Context context) {
        super();
        this.context = context;
        initPopup();
    }

    /**
     * Lazily created on first call. The application context of the first caller's context is kept,
     * and the context passed by later calls is ignored.
     */
    public static ErrorPopup getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorPopup(context.getApplicationContext());
        }
        return instance;
    }

    private void initPopup() {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // that thread must have a Looper and the delayed dismissal runs on it.
        this.handler = new Handler();
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = layoutInflater.inflate(
                R.layout.view_shared_error_popupwindowerrorview, null);
        this.errorText = (TextView) this.contentView
                .findViewById(R.id.popupwindow_error_text);
        this.errorImage = (ImageView) this.contentView
                .findViewById(R.id.popupwindow_error_image);
        this.loadingView = this.contentView
                .findViewById(R.id.popupwindow_loading_view);
        this.popupWindow = new PopupWindow(this.contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable and not closed by outside touches, so key input stays with the underlying
        // window and only dismiss or the timer ends the popup.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        if (this.popupWindow != null && popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * 将加载提示显示在中央
     * 
     * @param view
     */
    public void showAtCenter(View view) {
        try {
            // No timer is posted in this mode, so the loading indicator stays until dismiss or the
            // next show call replaces its content.
            this.handler.removeCallbacks(dismissRunnable);
            this.loadingView.setVisibility(View.VISIBLE);
            this.errorText.setVisibility(View.GONE);
            this.errorImage.setVisibility(View.GONE);
            this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            if (ApiConfig.debugFlag) {
                ex.printStackTrace();
            }
        }
    }

    public void showMessage(View view, int messageId) {
        // Passing 0 as imageId keeps whatever image errorImage last held, and that view is still
        // made visible.
        this.showMessageWithIcon(view, messageId, 0, DISMISS_DELAY_MS);
    }

    public void showMessageForDuration(View view, int messageId,
            int durationInMiliseconds) {
        this.showMessageWithIcon(view, messageId, 0, durationInMiliseconds);
    }

    public void showMessageWithIcon(View view, int messageId, int imageId,
            int durationInMiliseconds) {
        this.handler.removeCallbacks(dismissRunnable);
        this.loadingView.setVisibility(View.GONE);
        this.errorText.setVisibility(View.VISIBLE);
        this.errorImage.setVisibility(View.VISIBLE);
        // messageId must name a string resource; otherwise getString throws
        // Resources.NotFoundException before anything is shown.
        this.errorText.setText(this.context.getResources().getString(messageId));
        if (imageId > 0) {
            this.errorImage.setImageResource(imageId);
        }
        // Unlike showAtCenter, this call has no try block, so an exception from showAsDropDown
        // reaches the caller.
        this.popupWindow.showAsDropDown(view);
        // A duration of 0 or less posts no timer, so the message stays until dismiss or another
        // show call.
        if (durationInMiliseconds > 0) {
            this.handler
                    .postDelayed(dismissRunnable, durationInMiliseconds);
        }
        this.contentView.setBackgroundResource(R.drawable.promptbox_biack_bg);
    }
}
