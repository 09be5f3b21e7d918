/*
 * Handles the server status codes that end the current session (see the codes listed above
 * handleCommonStatus). For each one it posts an EventBus event, shows a ConfirmDialog the user
 * cannot dismiss, and wipes the local sign-in state and cached models. Network callbacks in this
 * package pass each response's status and error text to handleCommonStatus, and UpdateChecker
 * skips its own work when that returns true. A single static currentDialog is shared by all
 * callers, so only one such prompt is tracked at a time. A timestamp saved in CommonPrefs blocks
 * new prompts for 10 seconds after each one. clearAllModels is the reset step used by every
 * handled status.
 */
package com.lorrorex.courser.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.bean.AccountForbiddenEvent;
import com.lorrorex.courser.bean.ChangeMenuTypeEvent;
import com.lorrorex.courser.bean.SessionTimeOutEvent;
import com.lorrorex.courser.bean.SignInOtherDeviceEvent;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.CoffeeDetailModel;
import com.lorrorex.courser.model.CoffeeReplayDetailModel;
import com.lorrorex.courser.model.CourseDetailModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.LiveCoursesModel;
import com.lorrorex.courser.model.LiveDetailModel;
import com.lorrorex.courser.model.MyAddressModel;
import com.lorrorex.courser.model.MyCompletedLessonsModel;
import com.lorrorex.courser.model.MyCoursesModel;
import com.lorrorex.courser.model.MyFocusCoursesModel;
import com.lorrorex.courser.model.MyFollowTeachersModel;
import com.lorrorex.courser.model.MyLessonsModel;
import com.lorrorex.courser.model.MyOrderDetailModel;
import com.lorrorex.courser.model.MyOrdersModel;
import com.lorrorex.courser.model.MyPostMessageModel;
import com.lorrorex.courser.model.MyPostModel;
import com.lorrorex.courser.model.MyWalletRechargeHistoryModel;
import com.lorrorex.courser.model.ProductDetailInfoModel;
import com.lorrorex.courser.model.ProductInfoModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.StudyCenterModel;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class CommonResponseHandler {

    /**
     * Throttle window for prompts. If the saved prompt time is less than 10,000 ms (10 s) old,
     * handleCommonStatus returns false and does nothing.
     */
    private static final int MIN_PROMPT_INTERVAL_MS = 10000;
    /**
     * Static, so it is shared by every caller and outlives the screen that showed it. It is
     * replaced or cleared by the checks at the top of handleCommonStatus and by the timeout
     * dialog's dismiss listener.
     */
    private static ConfirmDialog currentDialog;

    /**
     * Passes a null listener, so each status branch builds its own default button handling.
     */
    public static boolean handleCommonStatus(final Context context, final int status, final String message) {
        return handleCommonStatus(context, status, message, null);
    }

    // Status 16: session timed out, 29: signed in on another device, 78: account forbidden
    public static boolean handleCommonStatus(final Context context, final int status, final String message, ConfirmDialog.OnDialogButtonListener listener) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("CommonResponseHandler", (null == context ? "null" : context.getClass().getSimpleName()) + " status=" + status + " error=" + message);
        }

        // When a session dialog is already up and another session code arrives from a different
        // screen, the old dialog is dismissed so the new prompt can appear on the caller's screen.
        // The dialog's ContextWrapper base context is compared with the caller's context by
        // identity.
        if (null != currentDialog && currentDialog.isShowing() && (16 == status || 29 == status || 78 == status)) {
            if (((ContextWrapper) currentDialog.getContext()).getBaseContext() != context) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }

        // A dialog is still showing, either from the same context or because this status is not a
        // session code. No second dialog is stacked: session codes are still reported as handled
        // so callers stop their normal processing, and other codes are reported as unhandled.
        if (null != currentDialog && currentDialog.isShowing()) {
            return 16 == status || 29 == status || 78 == status;
        }

        if (null == context) {
            return false;
        }

        // Example: if the last prompt was saved 4,000 ms ago, 4000 < 10000, so the method returns
        // false. That happens even for a session code, so callers go on treating the response as
        // unhandled.
        if (System.currentTimeMillis() - CommonPrefs.getInstance(context).getCommonResponseDialogTime() < MIN_PROMPT_INTERVAL_MS) {
            return false;
        }

        if (16 == status) {
            // Posted through the main handler, so subscribers get the event from the main thread
            // whichever thread delivered the response.
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(SessionTimeOutEvent.build(null));
                }
            });

            // Default handling. Ok opens the login home and sets the GlobalData go-to-home flag.
            // Cancel posts ChangeMenuTypeEvent and starts MainActivity from the caller's context.
            // A null button does nothing.
            if (null == listener) {
                listener = new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        if (button == null) {
                            return;
                        }
                        if (context == null) {
                            return;
                        }
                        switch (button) {
                            case Ok:
                                ActivityNavigator.openLoginHome(context);
                                GlobalData.getInstance().setGoToHome(true);
                                break;

                            case Cancel:
                                EventBus.getDefault().post(new ChangeMenuTypeEvent());
                                Intent intent = new Intent(context, MainActivity.class);
                                context.startActivity(intent);
                                break;
                        }
                    }
                };
            }
            currentDialog = DialogUtils.showCustomAlertWithText(
                    context,
                    context.getString(R.string.status_time_out_title),
                    context.getString(R.string.status_time_out_content),
                    listener);
            // The dialog cannot be cancelled, so the user has to press a button. The dismiss
            // listener clears the static reference only if it still points to this dialog, so a
            // newer dialog stored in the meantime is kept.
            if (null != currentDialog) {
                currentDialog.setCancelable(false);
                currentDialog.setCanceledOnTouchOutside(false);
                currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (currentDialog == dialog) {
                            currentDialog = null;
                        }
                    }
                });
            }

            // Runs after the dialog is shown. It clears the profile, blanks the stored device id,
            // and saves the prompt time, which starts the 10 s throttle. It then resets the cached
            // models so data from the signed-out account is dropped.
            SignInUser.getInstance().clearUserProfile();
            CommonPrefs.getInstance(context).setDeviceId("");
            CommonPrefs.getInstance(context).saveCommonResponseDialogTime();
            clearAllModels();
            return true;

        } else if (29 == status) {

            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(SignInOtherDeviceEvent.build(null));
                }
            });
            // Unlike the timeout branch, this one also sets the GlobalData sign-in-other-device
            // flag. Its default listener reacts only to Ok.
            GlobalData.getInstance().setSignInOtherDevice(true);
            if (null == listener) {
                listener = new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        if (button == null) {
                            return;
                        }
                        if (context == null) {
                            return;
                        }
                        switch (button) {
                            case Ok:
                                ActivityNavigator.openLoginHome(context);
                                GlobalData.getInstance().setGoToHome(true);
                                break;
                        }
                    }
                };
            }
            // The server's error text is used as the dialog text when it is non-empty; otherwise
            // the string resource is used. The second text is left empty.
            currentDialog = DialogUtils.showCustomAlertWithNullCheck(
                    context,
                    TextUtils.isEmpty(message) ? context.getString(R.string.status_sign_in_other_device_content) : message,
                    "",
                    listener);
            if (null != currentDialog) {
                currentDialog.setCancelable(false);
                currentDialog.setCanceledOnTouchOutside(false);
            }

            SignInUser.getInstance().clearUserProfile();
            CommonPrefs.getInstance(context).setDeviceId("");
            CommonPrefs.getInstance(context).saveCommonResponseDialogTime();
            clearAllModels();
            return true;

        } else if (78 == status) {
            // Same sequence as the timeout branch: event, default Ok/Cancel handling, a dialog
            // that cannot be cancelled, then the state wipe. The dialog text comes from the server
            // message or a string resource.
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(AccountForbiddenEvent.build(null));
                }
            });
            if (null == listener) {
                listener = new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        if (button == null) {
                            return;
                        }
                        if (context == null) {
                            return;
                        }
                        switch (button) {
                            case Ok:
                                ActivityNavigator.openLoginHome(context);
                                GlobalData.getInstance().setGoToHome(true);
                                break;

                            case Cancel:
                                EventBus.getDefault().post(new ChangeMenuTypeEvent());
                                Intent intent = new Intent(context, MainActivity.class);
                                context.startActivity(intent);
                                break;
                        }
                    }
                };
            }
            currentDialog = DialogUtils.showCustomAlertWithNullCheck(
                    context,
                    TextUtils.isEmpty(message) ? context.getString(R.string.status_account_forbidden_content) : message,
                    "",
                    listener);
            if (null != currentDialog) {
                currentDialog.setCancelable(false);
                currentDialog.setCanceledOnTouchOutside(false);
            }

            SignInUser.getInstance().clearUserProfile();
            CommonPrefs.getInstance(context).setDeviceId("");
            CommonPrefs.getInstance(context).saveCommonResponseDialogTime();
            clearAllModels();
            return true;
        }

        // Any other status is left to the caller, with no event, dialog or state change.
        return false;
    }

    /**
     * Resets each per-user model holder, including the two Coffee models reached through
     * getInstance. It is public, so it can be called outside the session-status path.
     */
    public static void clearAllModels() {
        MyCoursesModel.reset();
        CourseDetailModel.reset();
        LiveDetailModel.reset();
        LiveCoursesModel.reset();
        MyOrderDetailModel.reset();
        ProductDetailInfoModel.reset();
        StudyCenterModel.reset();
        MyPostMessageModel.reset();
        MyPostModel.reset();
        MyLessonsModel.reset();
        MyOrderDetailModel.reset();
        MyOrdersModel.reset();
        CoffeeDetailModel.getInstance().reset();
        CoffeeReplayDetailModel.getInstance().reset();
        MyAddressModel.reset();
        MyCompletedLessonsModel.reset();
        MyCoursesModel.reset();
        MyFocusCoursesModel.reset();
        MyFollowTeachersModel.reset();
        MyWalletRechargeHistoryModel.reset();
        ProductInfoModel.reset();
    }

}
