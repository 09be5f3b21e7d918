/*
 * A single shared manager that owns at most one loading dialog at a time. getInstance replaces the
 * stored context on every call, so the next dialog is built on the latest caller's context.
 * showLoading dismisses and drops any previous dialog, then builds and shows a fresh one that
 * cannot be cancelled. It returns that dialog, or null if any step threw.
 */
package com.lorrorex.courser.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

public class  DialogManager {
    private static DialogManager instance;
    private Context context;
    private LoadingDialog loadingDialog;

    private DialogManager(Context context) {
        this.context = context;
    }

    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        instance.context = context;
        return instance;
    }

    public Dialog showLoading(boolean loading, String message) {
        Dialog dialog = null;

        try {

            // Failures while dismissing the old dialog are swallowed, so a new one can still be
            // created.
            if (loadingDialog != null) {
                try {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {

                }

                loadingDialog = null;
            }

            loadingDialog = new LoadingDialog(context, R.style.Dialog);

            loadingDialog.setLoading(loading, message);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            dialog = loadingDialog;

        } catch (Throwable e) {
        }

        return dialog;
    }

    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // The reference is dropped only when dismiss throws. After a normal dismiss it is kept
            // until the next showLoading or release replaces it.
            loadingDialog = null;
        }
    }

    /**
     * An inner class bound to the manager instance. The content view is set in the constructor, so
     * setLoading works before show.
     */
    public class LoadingDialog extends Dialog {

        private View progressBar;
        private TextView messageView;

        public LoadingDialog(Context context, int theme) {
            super(context, theme);
            initView(context);
        }

        public LoadingDialog(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            setContentView(R.layout.info_dialog_layout);
            progressBar = this.findViewById(R.id.loading_progressbar);
            messageView = (TextView) this.findViewById(R.id.loaded_message_textview);
        }

        /**
         * Passing false for loading hides the spinner and leaves only the message.
         */
        public void setLoading(boolean loading, String message) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            messageView.setText(message);
        }
    }

    public void release() {
        this.loadingDialog = null;
    }
}
