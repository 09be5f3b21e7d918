/*
 * Builds the app's dialogs from static helpers. These are bottom sheets that host a custom view,
 * top-anchored notice cards, a score-entry box, loading and progress dialogs, and ConfirmDialog
 * alerts. Most builders inflate a layout, wire click listeners that run a caller's callback and
 * then dismiss, position the window and call show(); a few only build and leave show() to the
 * caller. In the score box, typed scores are checked against a maximum; an accepted score is
 * posted on the EventBus, saved to SettingsPrefs when asked, and the dialog closed. The only
 * shared state is currentDialog, which four builders fill so dismissCurrentDialog can close the
 * latest of them.
 */
package com.lorrorex.courser.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.bean.UserInfoChangedEvent;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ExitForwardData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.course.CourseEvaluateView;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.courser.view.shared.SendToThirdView;
import com.lorrorex.courser.view.teacher.FansDetailView;
import com.lorrorex.courser.view.teacher.SendGiftView;
import com.lorrorex.courser.view.videolive.AnswerFinishView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.CustomDataTimerWheelView;
import com.lorrorex.courser.view.widget.CustomLayoutDialog;
import com.lorrorex.courser.view.widget.CustomTwoWheelView;
import com.lorrorex.courser.view.widget.CustomeWheelView;
import com.lorrorex.courser.view.widget.spinnerwheel.WheelScrollListener;
import com.lorrorex.courser.volunteer.WithInputMethodView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Pattern;

public class DialogUtils {
    /**
     * Holds only the most recent dialog from the fans-detail and copy-text builders, and each of
     * them overwrites it, so an earlier one can no longer be closed through dismissCurrentDialog.
     * It is not cleared when that dialog is dismissed; dismissCurrentDialog then does nothing
     * because isShowing is false.
     */
    private static Dialog currentDialog;

    /**
     * Builds a bottom sheet around the SendGiftView from view_dialog_sendgift_view and returns it
     * unshown, so the caller must call show(). The view is handed the dialog before it is
     * returned.
     */
    public static Dialog createSendGiftDialog(final Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_dialog_sendgift_view, null);
        final SendGiftView sendView = (SendGiftView) layout.findViewById(R.id.dialog_sendgift_view);
        // A minimum width far larger than any screen makes the sheet's content ask for all the
        // width the window will give it. The same 10000 appears in every bottom-sheet builder
        // below.
        layout.setMinimumWidth(10000);
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        // getAttributes returns the window's own LayoutParams object, so these fields are edited
        // in place and then passed to onWindowAttributesChanged. Gravity.BOTTOM pins the sheet to
        // the bottom edge. The same block is repeated in each bottom-sheet builder, so a change
        // here has to be copied to them.
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        sendView.setParentDialog(dialog);

        return dialog;
    }

    /**
     * Score box with send fixed to true and agreeZero fixed to false. A typed 0 is therefore
     * accepted, and the typing path also writes the score into SignInUser. A non-zero mittiname
     * becomes the hint.
     */
    public static Dialog showTwoChoiceDialog(Context context, int maxScore, int mittiname, boolean needSend, boolean needSave) {
        return showScoreEditDialog(context, maxScore, mittiname, needSend, true, false, needSave);
    }

    /**
     * Bottom sheet with up to two option buttons and a cancel button, shown right away. firtText
     * and secondText are string resource ids, read only when the matching isShow flag is true, so
     * a placeholder such as the -1 from showSaveImageDialog is never looked up.
     */
    public static Dialog showCustomSelectDialog(Context context, int firtText, int secondText, boolean isShowFirst, boolean isShowSecond,
                                                final View.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_custom_selectview, null);
        View container = layout.findViewById(R.id.view_custom_selector_container);
        layout.setMinimumWidth(10000);
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        // Every button, cancel included, goes through this wrapper. The caller's listener runs
        // first with the clicked view, then the sheet closes if it is still showing. The listener
        // therefore sees cancel taps too and must tell the buttons apart by the view's id.
        View.OnClickListener mlisten = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        Button first = (Button) container.findViewById(R.id.view_custom_selector_first);
        if (isShowFirst) {
            first.setText(firtText);
            first.setOnClickListener(mlisten);
        } else {
            // Hiding either option also hides the shared spacer between the two buttons, so no gap
            // is left beside the remaining one.
            first.setVisibility(View.GONE);
            container.findViewById(R.id.view_custom_selector_space).setVisibility(View.GONE);
        }

        // Cancel uses the same wrapper, so it both calls the listener and dismisses; it is never
        // hidden here.
        container.findViewById(R.id.view_custom_selector_cancle).setOnClickListener(mlisten);
        Button second = (Button) container.findViewById(R.id.view_custom_selector_second);
        if (isShowSecond) {
            second.setText(secondText);
            second.setOnClickListener(mlisten);
        } else {
            second.setVisibility(View.GONE);
            container.findViewById(R.id.view_custom_selector_space).setVisibility(View.GONE);
        }

        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a score-entry box and returns it. A score leaves by one of three routes: the IME done
     * action or Enter, the confirm image, or a 300 ms pause after typing a value from 100 to
     * maxScore. A non-zero mittiName becomes the hint, which is submitted as is when the field is
     * left empty. send decides whether the typing path writes SignInUser, needSave whether scores
     * go to SettingsPrefs, and a true agreeZero makes a typed 0 be refused.
     */
    public static Dialog showScoreEditDialog(final Context context, final int maxScore, final int mittiName, final boolean needSend, boolean send, boolean
            agreeZero, boolean needSave) {

        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        // requestWindowFeature must come before setContentView on the next line, or the framework
        // throws. Moving the content call above it breaks the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_dialog_score_edit, null);
        dialog.setContentView(layout);
        ImageView dismissView = (ImageView) layout.findViewById(R.id.guide_closed);
        final TextView wrongText = (TextView) layout.findViewById(R.id.view_dialog_wrong_info);
        final EditText scoreInput = (EditText) layout.findViewById(R.id.score_input);
        // The close image hides the keyboard before dismissing, while scoreInput still has a
        // window token; nothing is posted or saved on this route.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
                    dialog.dismiss();
                }
            }
        });
        final ImageView confirmView = (ImageView) layout.findViewById(R.id.view_dialog_score_confirm);
        // A zero mittiName leaves the field without a hint, so an empty field cannot submit
        // anything and the user must type a score.
        if (mittiName == 0) {
            scoreInput.setHint("");
        }
        // String.valueOf of an int is never empty, so the block below is always entered and the
        // editor listener is always installed. A negative value such as -5 becomes the hint "-5",
        // which isNumeric rejects, so that hint can never be submitted either.
        final String score = String.valueOf(mittiName);
        if (!TextUtils.isEmpty(score)) {
            if (!score.equals("0")) {
                scoreInput.setHint(score);
            }

            // Handles the keyboard's action key. Its checks match the confirm button's handler
            // below, so a change to the accept rules has to be made in both places.
            scoreInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean flag = false;
                    switch (actionId) {
                        // Only UNSPECIFIED and DONE are handled. Any other action id falls to the
                        // default, which returns false and leaves the action to the EditText.
                        case EditorInfo.IME_ACTION_UNSPECIFIED:
                        case EditorInfo.IME_ACTION_DONE:
                            int currentScore = -1;
                            int hintInt = -1;
                            // An empty field with a digits-only hint submits the hint unchanged.
                            // For example, hint 580 with no text posts 580 and closes the dialog.
                            if (isNumeric(scoreInput.getHint().toString()) && TextUtils.isEmpty(scoreInput.getText().toString())) {
                                hintInt = Integer.parseInt(scoreInput.getHint().toString());
                                submitScoreAndDismiss(context, hintInt, scoreInput, dialog, needSend, send, needSave);
                            } else if (isNumeric(scoreInput.getText().toString())) {
                                currentScore = Integer.parseInt(scoreInput.getText().toString());
                                // Typed scores above maxScore are refused with a toast, and the
                                // dialog stays open. With maxScore 750, typing 751 stops here,
                                // while 750 passes.
                                if (currentScore > maxScore) {
                                    ToastUtil.getInstance().show(context, context.getString(R.string.dialog_wrong_info), ToastUtil.ToastType.ATTENTION);
                                    return true;
                                }
                                // With agreeZero true, a typed 0 (or 00, since parseInt gives 0)
                                // is refused. With it false, 0 goes through as a score.
                                if (agreeZero) {
                                    if (currentScore == 0) {
                                        ToastUtil.getInstance().show(context, context.getString(R.string.dialog_zero_tip), ToastUtil.ToastType.ATTENTION);
                                        return true;
                                    }
                                }
                                submitScoreAndDismiss(context, currentScore, scoreInput, dialog, needSend, send, needSave);
                            } else {
                                // Text that is empty with no usable hint, or that holds anything
                                // other than digits, such as "12a" or "-3", only gets a prompt to
                                // enter a score.
                                ToastUtil.getInstance().show(context, "请输入您的分数", ToastUtil.ToastType.ATTENTION);
                            }
                            if (hintInt >= 0 || currentScore >= 0) {
                                if (hintInt > maxScore) {
                                    ToastUtil.getInstance().show(context, context.getString(R.string.dialog_wrong_info), ToastUtil.ToastType.ATTENTION);
                                    return true;
                                }

                            }
                            // Every handled case returns true and consumes the action, as do the
                            // refused ones that returned early.
                            flag = true;
                            break;
                        default:
                            flag = false;
                            break;
                    }
                    return flag;
                }
            });
        }

        // A key listener runs before the EditText handles the key itself, which is why it can
        // consume the Enter below.
        scoreInput.setOnKeyListener(new TextView.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Deleting clears the hint, and nothing here restores it. After any backspace, an
                // empty field no longer submits the old value. Returning false lets the EditText
                // still handle the key itself, except an Enter that submits the hint.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    scoreInput.setHint("");
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (isNumeric(scoreInput.getHint().toString()) && TextUtils.isEmpty(scoreInput.getText().toString())) {
                        // Both the press and the release of that Enter are consumed, but the hint
                        // is submitted only on ACTION_UP, so one press submits once.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            int hint = Integer.parseInt(scoreInput.getHint().toString());
                            submitScoreAndDismiss(context, hint, scoreInput, dialog, needSend, send, needSave);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // new Handler() binds to the calling thread's Looper, so this builder has to run on a
        // thread that has one, normally the UI thread. The delayed submits below run there too.
        final Handler submitHandler = new Handler();
        scoreInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any pending auto-submit from an earlier edit is dropped first, so only the
                // latest text can submit. Typing 600 and then a fourth digit within 300 ms cancels
                // the post for 600.
                submitHandler.removeCallbacksAndMessages(null);
                // Empty or unparsable text counts as 0, which lands in the last branch and only
                // hides the warning.
                int editInput = 0;
                try {
                    editInput = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    editInput = 0;
                }
                // Above maxScore, the inline warning shows and nothing is scheduled. With maxScore
                // 750, typing 7, 75 and then 751 shows the warning only at 751.
                if (editInput > maxScore) {
                    wrongText.setVisibility(View.VISIBLE);
                } else if (editInput >= 100 && editInput <= maxScore) {
                    wrongText.setVisibility(View.INVISIBLE);
                    // With send set, the value goes into SignInUser (and, with needSave, into
                    // SettingsPrefs) as soon as it is typed, before the 300 ms delay. These writes
                    // happen even if a later edit cancels the post.
                    if (send) {
                        SignInUser.getInstance().setUserScore(Integer.parseInt(scoreInput.getText().toString()));
                        if(needSave){
                            SettingsPrefs.getInstance(context).setWakeUpScore(Integer.parseInt(scoreInput.getText().toString()));
                        }
                    }

                    // The runnable posts the text that triggered it, 300 ms later, unless a later
                    // edit cancels it or the dialog has already closed. This
                    // path never falls back to the hint; the score comes from the typed text only.
                    final String typedScore = s.toString();
                    submitHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!dialog.isShowing()) {
                                return;
                            }
                            dialog.dismiss();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);

                            EventBus.getDefault().post(UserInfoChangedEvent.build(needSend, needSave, "score", typedScore));
                            if(needSave){
                                SettingsPrefs.getInstance(context).setWakeUpScore(Integer.parseInt(typedScore));
                            }
                        }
                    }, 300);


                } else {
                    // Values below 100, and empty or unparsable text, just clear the warning.
                    wrongText.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Mirrors the editor-action handler. It uses the hint when the field is empty, otherwise
        // checks typed digits against maxScore and agreeZero, otherwise shows a prompt. A refused
        // value returns early and leaves the dialog open.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentScore = -1;
                int hintInt = -1;
                if (isNumeric(scoreInput.getHint().toString()) && TextUtils.isEmpty(scoreInput.getText().toString())) {
                    hintInt = Integer.parseInt(scoreInput.getHint().toString());
                    submitScoreAndDismiss(context, hintInt, scoreInput, dialog, needSend, send, needSave);

                } else if (isNumeric(scoreInput.getText().toString())) {
                    currentScore = Integer.parseInt(scoreInput.getText().toString());
                    if (currentScore > maxScore) {
                        ToastUtil.getInstance().show(context, context.getString(R.string.dialog_wrong_info), ToastUtil.ToastType.ATTENTION);
                        return;
                    }
                    if (agreeZero) {
                        if (currentScore == 0) {
                            ToastUtil.getInstance().show(context, context.getString(R.string.dialog_zero_tip), ToastUtil.ToastType.ATTENTION);
                            return;
                        }
                    }
                    submitScoreAndDismiss(context, currentScore, scoreInput, dialog, needSend, send, needSave);

                } else {
                    ToastUtil.getInstance().show(context, "请输入您的分数", ToastUtil.ToastType.ATTENTION);
                }
                if (hintInt >= 0 || currentScore >= 0) {
                    if (hintInt > maxScore) {
                        ToastUtil.getInstance().show(context, context.getString(R.string.dialog_wrong_info), ToastUtil.ToastType.ATTENTION);
                    }
                }

            }
        });
        WithInputMethodView container = (WithInputMethodView) layout.findViewById(R.id.view_dialog_score_container);
        container.setRelativeDlg(dialog);

        // SOFT_INPUT_STATE_VISIBLE asks the system to show the keyboard when the dialog window
        // gets focus, so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(scoreInput, 0);

        dialog.show();
        return dialog;
    }

    /**
     * Bottom sheet hosting CourseEvaluateView for courseId. The dialog is shown first; the view
     * receives courseId, the dialog and the caller's EvaluateListener only after show().
     */
    public static Dialog showEvaluateDialog(Context context, int courseId, CourseEvaluateView.EvaluateListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_dialog_evaluate_view, null);
        final CourseEvaluateView evaluateView = (CourseEvaluateView) layout.findViewById(R.id.evaluate_view);
        layout.setMinimumWidth(10000);
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        evaluateView.setVideoId(courseId);
        evaluateView.setParentDialog(dialog);
        evaluateView.setOnEvaluateListener(listener);
        return dialog;
    }

    /**
     * Top-anchored notice card with a drawable and one button whose label is text. The close icon
     * just dismisses; the button runs callback, if any, and then dismisses. A tap outside also
     * closes it, with no callback.
     */
    public static Dialog showIconAttentionDialog(final Context context, int pic, String text, final ActionCallback
            callback) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context, R.style.HangDlgStyle);
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.dlg_attention, null);
        view.findViewById(R.id.close_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onAction();
                        }
                        dialog.dismiss();
                    }
                });
        ((ImageView) view.findViewById(R.id.display_pic)).setImageResource(pic);
        ((TextView) view.findViewById(R.id.btn_confirm)).setText(text);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP; // 出现在顶部
        dialog.onWindowAttributesChanged(layoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Cancel dismisses the dialog, while the OK button gets the caller's listener unwrapped. OK
     * therefore does not close the dialog unless that listener does so, and a null listener leaves
     * OK with no click handler from here.
     */
    public static Dialog showBindPhoneDialog(Context context, View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_NO_BG_Style);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_custom_dialog_bind_phone_view, null);
        View.OnClickListener mlisten = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        layout.findViewById(R.id.customer_dialog_cancel).setOnClickListener(mlisten);
        if (listener != null) {
            layout.findViewById(R.id.customer_dialog_ok).setOnClickListener(listener);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * Fans-detail sheet with neither the grant nor the cancel button, built through
     * showFansDialogWithFlags.
     */
    public static Dialog showFansDialog(Context context, UserProfile userProfile) {
        return showFansDialogWithFlag(context, userProfile, false);
    }

    /**
     * Passes showCancelButton on, with showGrantButton fixed to false.
     */
    public static Dialog showFansDialogWithFlag(Context context, UserProfile userProfile, boolean showCancelButton) {
        return showFansDialogWithFlags(context, userProfile, false, showCancelButton);
    }

    /**
     * Shows a FansDetailView sheet, then sets the user and the two button flags after show(), and
     * stores the dialog in currentDialog. Unlike the other sheets, it leaves the window attributes
     * untouched.
     */
    public static Dialog showFansDialogWithFlags(Context context, UserProfile userProfile, boolean showGrantButton, boolean
            showCancelButton) {
        Dialog dialog = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_teacher_fansdetailview, null);
        FansDetailView fansDetailView = (FansDetailView) layout.findViewById(R.id.fans_view);
        layout.setMinimumWidth(10000);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        fansDetailView.setUser(userProfile, showGrantButton, showCancelButton);
        fansDetailView.setDailog(dialog);
        // Replaces any dialog stored before, so dismissCurrentDialog now closes this one.
        currentDialog = dialog;
        return dialog;
    }

    /**
     * Icon notice with the card_data drawable and a fixed button label; callback runs when that
     * button is tapped.
     */
    public static Dialog showCompleteDialog(Context context, final ActionCallback callback) {

        return showIconAttentionDialog(context, R.drawable.card_data, "立刻完善", callback);
    }

    /**
     * Bottom sheet with a date-time wheel. The date and listener go to the wheel before the dialog
     * is shown, and the wheel is given the dialog after it.
     */
    public static Dialog showTimerWheelDialog(Context context, final CustomDataTimerWheelView.OnPickerResultListener listener, long date) {
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_dialog_data_timer_wheel_view, null);
        final CustomDataTimerWheelView timerWheelView = (CustomDataTimerWheelView) layout.findViewById(R.id.dialog_costomer_data_wheel_view);
        timerWheelView.setDate(date);
        timerWheelView.setWheelListener(listener);
        layout.setMinimumWidth(10000);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        timerWheelView.setParentDialog(dialog);
        return dialog;
    }

    /**
     * Sheet with one copy button that puts text on the clipboard through the android.text
     * ClipboardManager and then closes. The dialog is stored in currentDialog, so
     * dismissCurrentDialog can close it too.
     */
    public static Dialog showCopyTextDialog(final Context context, final String text) {
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_text_copy, null);
        TextView copyView = (TextView) layout.findViewById(R.id.view_copy_button);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                dialog.dismiss();
            }
        });
        layout.setMinimumWidth(10000);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        currentDialog = dialog;
        return dialog;
    }

    /**
     * Top notice card like showIconAttentionDialog but with a text body. A null text hides the
     * body, while an empty string keeps it visible and blank.
     */
    public static Dialog showStudyCenterUpgradeDialog(final Context context, String text, final ActionCallback callback) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context, R.style.HangDlgStyle);
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_study_center_upgrade, null);
        TextView contentView = (TextView) view.findViewById(R.id.dialog_study_center_content);
        if (text != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(text);
        } else {
            contentView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.close_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onAction();
                        }
                        dialog.dismiss();
                    }
                });

        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP; // 出现在顶部
        dialog.onWindowAttributesChanged(layoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Builds a bottom share sheet for content and screenPath but does not show it, so the caller
     * must call show().
     */
    public static Dialog showSendToThirdDialog(final Context context, String content, String screenPath) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.view_dialog_send_to_third_view, null);
        final SendToThirdView sendToThirdView = (SendToThirdView) layout.findViewById(R.id.dialog_custom_send_view);
        sendToThirdView.setShareData(content, screenPath);
        layout.setMinimumWidth(10000);
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        sendToThirdView.setParentDialog(dialog);
        return dialog;
    }

    /**
     * Top card offering two choices over a cover from GlobalData's exit-forward data. The exit
     * button calls exitCallback.onConfirm and the forward button calls clickCallback.onDismiss,
     * each before dismissing. A tap outside closes the card and calls neither.
     */
    public static Dialog showExitForwardDialog(final Context context, String exitText, String
            forwardText, final ConfirmCallback exitCallback, final DismissCallback clickCallback) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context, R.style.HangDlgStyle);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.view_dialog_exit_forward, null);
        final ExitForwardData exitForwardData = GlobalData.getInstance().getExitForwardData();
        ImageView cover = (ImageView) layout.findViewById(R.id.view_dialog_exitforward_cover);
        // With no exit-forward data, or data without a cover, null is passed as the url, and
        // ImageLoaderHelper gets card_default_bg for both of its drawable arguments.
        String url = exitForwardData != null && exitForwardData.getCover() != null ? exitForwardData.getCover().url : null;
        ImageLoaderHelper.getInstance().displayImage(cover, url, R.drawable.card_default_bg, R.drawable.card_default_bg);
        TextView exit = (TextView) layout.findViewById(R.id.view_dialog_exitforward_exit);
        exit.setText(exitText);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitCallback != null) {
                    exitCallback.onConfirm();
                }
                dialog.dismiss();
            }
        });
        TextView forward = (TextView) layout.findViewById(R.id.view_dialog_exitforward_confirm);
        forward.setText(forwardText);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onDismiss();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP;
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Same card layout as showIconAttentionDialog, but the picture is loaded from url. The dialog
     * is shown at once; the image is set when loading completes, and a failed or cancelled load
     * leaves the ImageView as it was.
     */
    public static Dialog showImageAttentionDialog(final Context context, String url, String buttonText, final
    ActionCallback callback) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context, R.style.HangDlgStyle);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dlg_attention, null);
        layout.findViewById(R.id.close_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        layout.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onAction();
                        }
                        dialog.dismiss();
                    }
                });
        final ImageView imageView = (ImageView) layout.findViewById(R.id.display_pic);
        ImageLoaderHelper.getInstance().displayImage(imageView, url, 0, 0, true, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        ((TextView) layout.findViewById(R.id.btn_confirm)).setText(buttonText);
        dialog.setContentView(layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP; // 出现在顶部
        dialog.onWindowAttributesChanged(layoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the share sheet but does not show it. First it writes shareKind and vid into
     * GlobalData, so those globals change even if the caller never shows the dialog, and a null
     * vid is passed through as null.
     */
    public static Dialog showSharedDialog(Context context, String title, String content, String url, UMImage image, @Nullable String vid,
                                          CustomSharedView.ShareKind shareKind) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_dialog_shared_view, null);
        final CustomSharedView sharedView = (CustomSharedView) layout.findViewById(R.id.dialog_custom_shared_view);
        sharedView.setShareData(title, content, url, image, shareKind);
        GlobalData.getInstance().setCustomSharedType(shareKind);
        GlobalData.getInstance().setVid(vid);
        layout.setMinimumWidth(10000);
        Dialog dialog;
        // The orientation at build time picks the style: DataSheetLand in landscape, DataSheet
        // otherwise.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog = new Dialog(context, R.style.DataSheetLand);
        } else {
            dialog = new Dialog(context, R.style.DataSheet);
        }
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        sharedView.setParentDialog(dialog);
        return dialog;
    }

    /**
     * Single-wheel picker sheet. The list and starting position go to the wheel, the wheel's own
     * show() runs before the dialog's, and the wheel is given the dialog after the dialog is
     * shown.
     */
    public static Dialog showWheelDialog(Context context, List<String> list, int position, CustomeWheelView.WheelListener
            listener) {
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_dialog_wheel_view, null);
        final CustomeWheelView wheelView = (CustomeWheelView) layout.findViewById(R.id.dialog_costomer_wheel_view);
        wheelView.setWheelListener(listener);
        wheelView.setStringListAt(list, position);
        wheelView.show();
        layout.setMinimumWidth(10000);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        wheelView.setParentDialog(dialog);
        return dialog;
    }

    /**
     * Two wheels: list and position feed the first, detail and dPostiion feed the second, and
     * scrollListener is set to hear changes of the first wheel.
     */
    public static Dialog showTwoWheelDialog(Context context, List<String> list, int position, List<String> detail, int dPostiion,
                                            CustomeWheelView.WheelListener listener, WheelScrollListener scrollListener) {
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_dialog_two_wheel_view, null);
        final CustomTwoWheelView twoWheelView = (CustomTwoWheelView) layout.findViewById(R.id.dialog_costomer_tow_wheel_view);
        twoWheelView.setWheelListener(listener);
        twoWheelView.setStringListAt(list, position);
        twoWheelView.setSecondList(detail, dPostiion);
        twoWheelView.setFirstWheelChangedListener(scrollListener);
        twoWheelView.showSecond();
        layout.setMinimumWidth(10000);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = 80;
        dialog.onWindowAttributesChanged(localLayoutParams);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        twoWheelView.setParentDialog(dialog);
        return dialog;
    }


    /**
     * The AnswerFinishView is built in code rather than inflated and set as the whole content. The
     * dialog is returned unshown, so the caller must call show().
     */
    public static Dialog showAnswerFinishDialog(Context context, boolean fromNotice) {
        final AnswerFinishView answerFinishView = new AnswerFinishView(context);
        answerFinishView.setData(fromNotice);
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(answerFinishView);
        answerFinishView.setParentDialog(dialog);
        return dialog;
    }

    /**
     * Report and delete sheet whose two booleans pick which buttons appear. As in
     * showCustomSelectDialog, the listener also receives cancel taps.
     */
    public static Dialog showReportDeleteDialog(Context context, boolean showReport, boolean showDelete, View.OnClickListener
            listener) {
        return showCustomSelectDialog(context, R.string.coffeehouse_report_text, R.string.coffeehouse_delete_text, showReport,
                showDelete, listener);
    }

    /**
     * Returns null without building anything when context is an Activity that is finishing, so
     * callers must handle a null result. Otherwise it builds a spinner dialog and shows it only
     * when isShow is true.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean isCancelable,
                                                    boolean isShow) {
        ProgressDialog progressDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return progressDialog; // 避免在activity已经finish的时候，show出dialog
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(isCancelable);
        if (isShow) {
            progressDialog.show();

        }
        return progressDialog;
    }

    /**
     * title, msg and okTxt are resource ids, with msg passed to setTitleResId, and
     * setDualButtons(false) is applied. Like every ConfirmDialog builder below, it returns null
     * for a finishing Activity.
     */
    public static ConfirmDialog showCustomAlertWithTwoTexts(Context context, int title, int msg, int okTxt, final ConfirmDialog.OnDialogButtonListener
            listener) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setTitleResId(msg);
        confirmDialog.setOkButtonText(okTxt);
        confirmDialog.setDualButtons(false);
        confirmDialog.setCallback(listener);
        confirmDialog.show();
        return confirmDialog;
    }


    /**
     * Same as showCustomAlertWithResId except that setDualButtons is never called, so the buttons
     * keep ConfirmDialog's default setup.
     */
    public static ConfirmDialog showCustomAlertDialog(Context context, int title, int msg, final ConfirmDialog.OnDialogButtonListener
            listener) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setTitleResId(msg);
        confirmDialog.setCallback(listener);

        confirmDialog.show();
        return confirmDialog;
    }


    /**
     * Identical to showCustomAlertWithTwoTexts minus the custom OK label.
     */
    public static ConfirmDialog showCustomAlertWithResId(Context context, int title, int msg, final ConfirmDialog.OnDialogButtonListener
            listener) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setTitleResId(msg);
        confirmDialog.setDualButtons(false);
        confirmDialog.setCallback(listener);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * String title and message, with OK and cancel labels given as resource ids.
     */
    public static ConfirmDialog showCustomAlertWithCounts(Context context, String title, String message, int okTxt, int cancelTxt, final
    ConfirmDialog.OnDialogButtonListener listener) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setOkButtonText(okTxt);
        confirmDialog.setCancelButtonText(cancelTxt);
        confirmDialog.setCallback(listener);
        confirmDialog.show();
        return confirmDialog;
    }


    /**
     * String title and message with ConfirmDialog's default buttons and labels.
     */
    public static ConfirmDialog showCustomAlertWithText(Context context, String title, String message, final ConfirmDialog.OnDialogButtonListener
            listener) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setCallback(listener);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Built like showCustomAlertWithText plus setDualButtons(false), and shown only when show is
     * true. With false, the caller gets the unshown dialog and must show it later.
     */
    public static ConfirmDialog showCustomAlertWithOptionalShow(Context context, String title, String message, final ConfirmDialog
            .OnDialogButtonListener listener, boolean show) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setDualButtons(false);
        confirmDialog.setCallback(listener);
        if (show) {
            confirmDialog.show();
        }
        return confirmDialog;
    }

    /**
     * String texts and a String OK label, with setDualButtons(false).
     */
    public static ConfirmDialog showCustomAlertWithThreeTexts(Context context, String title, String message, String okTxt, final
    ConfirmDialog.OnDialogButtonListener listener) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setOkButtonText(okTxt);
        confirmDialog.setDualButtons(false);
        confirmDialog.setCallback(listener);
        confirmDialog.show();
        return confirmDialog;
    }


    /**
     * Both button labels are Strings, and setDualButtons is left at its default.
     */
    public static ConfirmDialog showCustomAlertWithFourTexts(Context context, String title, String message, String okTxt, String cancelTxt,
                                                             final ConfirmDialog.OnDialogButtonListener listener) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setOkButtonText(okTxt);
        confirmDialog.setCancelButtonText(cancelTxt);
        confirmDialog.setCallback(listener);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Same as showCustomAlertWithFourTexts plus setButtonsReversed(isReverse), applied after the
     * callback is set and before show().
     */
    public static ConfirmDialog showCustomAlertWithFlag(Context context, String title, String message, String okTxt, String cancelTxt,
                                                        final ConfirmDialog.OnDialogButtonListener listener, boolean isReverse) {
        ConfirmDialog confirmDialog = null;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setOkButtonText(okTxt);
        confirmDialog.setCancelButtonText(cancelTxt);
        confirmDialog.setCallback(listener);
        confirmDialog.setButtonsReversed(isReverse);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Closes the dialog last stored by a fans-detail or copy-text builder if it is still showing.
     * With none stored, or one already closed, nothing happens. The stored reference is kept
     * either way.
     */
    public static void dismissCurrentDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    /**
     * Despite its name, hintInt holds whichever score was accepted, typed or hinted. The score is
     * saved (with needSave) and posted before the keyboard is hidden and the dialog closed. The
     * keyboard is hidden while scoreInput is still in a showing window, so its token is valid.
     */
    public static void submitScoreAndDismiss(Context context, int hintInt, EditText scoreInput, Dialog dialog, boolean needSend, boolean send,
                                             boolean needSave) {
        if (needSave) {
            SettingsPrefs.getInstance(context).setWakeUpScore(hintInt);

        }
        // The event carries needSend, needSave, the literal "score" and the score as a string, so
        // 580 becomes "580".
        EventBus.getDefault().post(UserInfoChangedEvent.build(needSend, needSave, "score", String.valueOf
                (hintInt)));

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(scoreInput.getWindowToken(), 0);
        dialog.dismiss();
    }

    /**
     * True only for a non-empty string made of ASCII digits. "580" and "007" pass, while null, "",
     * "-3", "5.0" and " 5" fail.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // The pattern also matches an empty string, so the isEmpty check above is what rejects "".
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Icon notice with card_teacher and a fixed label. The null callback means the button only
     * dismisses.
     */
    public static Dialog showConfirmDialog(Context context) {
        return showIconAttentionDialog(context, R.drawable.card_teacher, "确认", null);
    }

    /**
     * Two-option sheet using the text_capture and text_picture strings; the listener gets both
     * options and cancel.
     */
    public static Dialog showCaptureDialog(Context context, View.OnClickListener listener) {
        return showCustomSelectDialog(context, R.string.text_capture, R.string.text_picture, true, true, listener);
    }

    /**
     * Same fans sheet as showFansDialogWithFlags, but configured through setUserWithFlags with
     * FLAG_ADMIN_TIP alone, then stored in currentDialog.
     */
    public static Dialog showFansDetailDialog(Context context, UserProfile userProfile) {
        Dialog dialog = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_teacher_fansdetailview, null);
        FansDetailView fansDetailView = (FansDetailView) layout.findViewById(R.id.fans_view);
        layout.setMinimumWidth(10000);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        fansDetailView.setUserWithFlags(userProfile, FansDetailView.FLAG_ADMIN_TIP);
        fansDetailView.setDailog(dialog);
        currentDialog = dialog;
        return dialog;
    }

    /**
     * Returns null for a finishing Activity. Otherwise it shows a sheet with a title and a content
     * line. The content keeps the layout's own text unless defaultContent is non-empty, and
     * tapping the content closes the dialog.
     */
    public static Dialog showReplyTitleDialog(Context context, String title, String defaultContent) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null; // 避免在activity已经finish的时候，show出dialog
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_reply_title, null);
        final CustomLayoutDialog dialog = new CustomLayoutDialog(context, 0, 0, layout, R.style.DataSheet);
        TextView customText = (TextView) layout.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(defaultContent)) {
            customText.setText(defaultContent);
        }
        TextView titleView = (TextView) layout.findViewById(R.id.view_dialog_title);
        titleView.setText(title);
        customText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The next call replaces this BitmapDrawable, leaving a transparent window background.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * Returns null for a finishing Activity. Otherwise it reuses the error popup layout as a
     * spinner by hiding its text and image and showing the loading view.
     */
    public static Dialog showLoadingDialog(Context context, boolean isCancel) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null; // 避免在activity已经finish的时候，show出dialog
        }
        Dialog dialog = new Dialog(context, R.style.Dialog);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_shared_error_popupwindowerrorview, null);
        View textView = layout.findViewById(R.id.popupwindow_error_text);
        textView.setVisibility(View.GONE);
        View pic = layout.findViewById(R.id.popupwindow_error_image);
        pic.setVisibility(View.GONE);
        View loading = layout.findViewById(R.id.popupwindow_loading_view);
        loading.setVisibility(View.VISIBLE);

        layout.setBackgroundResource(R.drawable.loading_bg);

        // isCancel controls only the back key; touches outside never close this dialog.
        dialog.setCancelable(isCancel);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    /**
     * Like showCustomAlertWithOptionalShow but always shown. It is the only builder in this class
     * that also returns null for a null context, checked before the finishing test.
     */
    public static ConfirmDialog showCustomAlertWithNullCheck(Context context, String title, String message, final ConfirmDialog
            .OnDialogButtonListener listener) {
        ConfirmDialog confirmDialog = null;
        if (context == null) {
            return confirmDialog;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return confirmDialog; // 避免在activity已经finish的时候，show出dialog
        }
        confirmDialog = new ConfirmDialog(context, R.style.Custome_Dialog_Style);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setDualButtons(false);
        confirmDialog.setCallback(listener);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * One-option sheet with sava_locally_image_text. The second button is hidden, so its -1 text
     * id is never read. Cancel taps also reach the listener.
     */
    public static Dialog showSaveImageDialog(Context context, View.OnClickListener listener) {
        return showCustomSelectDialog(context, R.string.sava_locally_image_text, -1, true, false, listener);
    }

    /**
     * Like showFansDetailDialog, but FLAG_GRANT_ADMIN is OR-ed onto FLAG_ADMIN_TIP so both flags
     * reach the view in one int.
     */
    public static Dialog showFansDetailWithFlags(Context context, UserProfile userProfile) {
        Dialog dialog = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.view_teacher_fansdetailview, null);
        FansDetailView fansDetailView = (FansDetailView) layout.findViewById(R.id.fans_view);
        layout.setMinimumWidth(10000);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
        fansDetailView.setUserWithFlags(userProfile, FansDetailView.FLAG_ADMIN_TIP | FansDetailView.FLAG_GRANT_ADMIN);
        fansDetailView.setDailog(dialog);
        currentDialog = dialog;
        return dialog;
    }

    /**
     * Run when the main button of a notice card is tapped, before the card closes. Builders accept
     * null and skip the call.
     */
    public static interface ActionCallback {
        void onAction();
    }

    /**
     * Run by the exit button of showExitForwardDialog before the dialog closes.
     */
    public static interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Run by the forward button of showExitForwardDialog, not when the dialog closes by other
     * means such as an outside tap.
     */
    public static interface DismissCallback {
        void onDismiss();
    }

}
