/*
 * Checks the server for a newer app version and decides which update prompt, if any, to show.
 * checkForUpdate queues a request for ApiUrls.versionUrl and parses the reply into VersionInfo. It
 * lets CommonResponseHandler consume any session-ending status first, then compares app_version
 * with the installed version name. The result is saved as the SettingsPrefs new-version flag.
 * getApkVersionName checks whether an archive for that version is already in the download folder:
 * if so, the prompt installs it; otherwise the prompt starts a download through startApkDownload.
 * Manual checks also report "already up to date" and "in progress" cases, which automatic checks
 * skip silently.
 */
package com.lorrorex.courser.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.contact.VersionInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.update.ApkUpdater;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import java.util.Arrays;
import java.util.List;

import org.apache.http.util.TextUtils;

public class UpdateChecker {

    public static void checkForUpdate(final Context context) {
        checkForUpdate(context, false);
    }

    /**
     * isManually is true when the user asked for the check. It suppresses openMainFirstStart and
     * enables the extra notices. A null context returns before any request is made.
     */
    public static void checkForUpdate(final Context context, final boolean isManually) {
        if (null == context) {
            return;
        }

        GsonRequest<VersionInfo> request = new GsonRequest<VersionInfo>(
                ApiUrls.versionUrl,
                VersionInfo.class,
                new Response.Listener<VersionInfo>() {
                    @Override
                    public void onResponse(VersionInfo response) {
                        // Goes on only when the shared handler did not consume the status. A null
                        // response still enters this block and falls through to the else branch,
                        // which clears the flag.
                        if (response == null || context == null || !CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info)) {
                            if (response != null && response.isSeccuss() && null != context) {
                                String localVersionName = CourserUtils.getVersionName(CourserApplication.getAppContext());
                                final String appVersion = response.app_version;
                                final String downloadUrl = response.download_url;
                                // Returns "" when no readable archive exists, so the equality test
                                // below fails and the download branch is taken instead.
                                final String apkVersionName = getApkVersionName(appVersion);

                                // Saved before any dialog, so the stored flag reflects the latest
                                // successful check even when a later step returns early.
                                boolean isNewerVersion = isNewerVersion(appVersion, localVersionName);
                                SettingsPrefs.getInstance(context).setNewVersion(isNewerVersion);

                                // A newer version whose archive is already downloaded, with a
                                // matching versionName. Both prompts in this branch install that
                                // archive instead of downloading again.
                                if (isNewerVersion && apkVersionName.equals(appVersion)) {
                                    // When ApkUpdater reports the apk as downloaded, no prompt is
                                    // shown; a manual check only gets a short notice before
                                    // returning.
                                    if (ApkUpdater.isApkDownloaded(context, appVersion)) {
                                        if (isManually) {
                                            DialogUtils.showCustomAlertWithNullCheck(context, "\u6b63\u5728\u66f4\u65b0\u8f6f\u4ef6", "", null);
                                        }
                                        return;
                                    }

                                    if (response.force_update) {
                                        if (!isManually) {
                                            // Automatic checks open the main screen through
                                            // openMainFirstStart(context, false) before showing
                                            // the prompt; manual checks stay on the current
                                            // screen.
                                            ActivityNavigator.openMainFirstStart(context, false);
                                        }
                                        ConfirmDialog dialog = DialogUtils.showCustomAlertWithThreeTexts(context,
                                                context.getString(R.string.dialog_new_force_version),
                                                "", context.getString(R.string.dialog_upgrade_now), new ConfirmDialog.OnDialogButtonListener() {
                                                    @Override
                                                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                                                        switch (button) {
                                                            case Ok:
                                                                ApkUpdater.installApk(context, appVersion);
                                                                break;

                                                        }
                                                    }
                                                });
                                        if (null != dialog) {
                                            // Forced updates cannot be closed with back or an
                                            // outside tap, so the install prompt stays until a
                                            // button is pressed.
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                        }

                                    } else {
                                        if (!isManually) {
                                            ActivityNavigator.openMainFirstStart(context, false);
                                        }
                                        DialogUtils.showCustomAlertWithThreeTexts(context,
                                                context.getString(R.string.dialog_new_version),
                                                "", context.getString(R.string.dialog_upgrade_now), new ConfirmDialog.OnDialogButtonListener() {
                                                    @Override
                                                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                                                        switch (button) {
                                                            case Ok:
                                                                ApkUpdater.installApk(context, appVersion);
                                                                break;
                                                        }
                                                    }
                                                });
                                    }
                                } else if (isNewerVersion) {
                                    if (!isManually) {
                                        ActivityNavigator.openMainFirstStart(context, false);
                                    }
                                    if (response.force_update) {
                                        if (ApkUpdater.isApkDownloaded(context, appVersion)) {
                                            // Forced update with the apk already reported as
                                            // downloaded: a notice is shown whose listener ignores
                                            // every button.
                                            DialogUtils.showCustomAlertWithNullCheck(context, "\u6b63\u5728\u66f4\u65b0\u7a0b\u5e8f\uff0c\u8bf7\u7a0d\u540e", "", new ConfirmDialog.OnDialogButtonListener() {
                                                @Override
                                                public void onButtonClick(ConfirmDialog.DialogButton button) {
                                                    switch (button) {
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                        } else {
                                            ConfirmDialog dialog = DialogUtils.showCustomAlertWithThreeTexts(context, context.getString(R.string.dialog_new_force_version),
                                                    "", context.getString(R.string.dialog_upgrade_now), new ConfirmDialog.OnDialogButtonListener() {
                                                        @Override
                                                        public void onButtonClick(ConfirmDialog.DialogButton button) {
                                                            switch (button) {
                                                                case Ok:
                                                                    startApkDownload(downloadUrl, appVersion);
                                                                    break;

                                                            }
                                                        }
                                                    });
                                            if (null != dialog) {
                                                dialog.setCancelable(false);
                                                dialog.setCanceledOnTouchOutside(false);
                                            }
                                        }
                                    } else {
                                        // The optional update uses a second-button label; only Ok
                                        // acts, and any other button just leaves the dialog.
                                        DialogUtils.showCustomAlertWithFourTexts(context,
                                                context.getString(R.string.dialog_new_version),
                                                "", context.getString(R.string.dialog_upgrade_now),
                                                context.getString(R.string.dialog_have_look), new ConfirmDialog.OnDialogButtonListener() {
                                                    @Override
                                                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                                                        switch (button) {
                                                            case Ok:
                                                                startApkDownload(downloadUrl, appVersion);
                                                                break;
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    // The installed version is the same or newer; only a manual
                                    // check tells the user.
                                    if (isManually) {
                                        DialogUtils.showCustomAlertWithNullCheck(context, "\u5df2\u662f\u6700\u65b0\u7248", "", null);
                                    }
                                }
                            } else {
                                // A missing or unsuccessful response clears the new-version flag.
                                SettingsPrefs.getInstance(context).setNewVersion(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only printed; the saved new-version flag keeps its
                        // previous value.
                        if (null != error) {
                            error.printStackTrace();
                        }
                    }
                });
        RequestManager.add(request, UpdateChecker.class);
    }

    /**
     * Looks for the archive named by ApkUpdater.apkNameFormat with this version in the download
     * folder. It returns that archive's versionName, or "" when the file is missing, cannot be
     * parsed, or the lookup throws.
     */
    private static String getApkVersionName(String appVersion) {
        try {
            PackageManager pm = CourserApplication.getAppContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(StoragePaths.getDownloadDir() + String.format(ApkUpdater.apkNameFormat, appVersion), PackageManager.GET_ACTIVITIES);
            if (null != info) {
                return info.versionName;
            }

        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static void startApkDownload(String url, String appVersion) {
        // With no URL or version there is nothing to fetch; the download runs on the application
        // context, not the caller's screen.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appVersion)) {
            return;
        }

        ApkUpdater apkUpdater = new ApkUpdater(
                CourserApplication.getAppContext(),
                url,
                appVersion,
                CourserApplication.getAppContext().getString(R.string.app_name),
                "\u7248\u672c\u5347\u7ea7");
        apkUpdater.startDownload();
    }

    /**
     * Compares dot-separated numeric versions part by part. Example: "1.10" vs "1.9" gives 1 = 1,
     * then 10 > 9, so true. Empty input, or a part that is not an integer (NumberFormatException
     * is caught), gives false.
     */
    private static boolean isNewerVersion(String newVersion, String oldVersion) {
        if (TextUtils.isEmpty(newVersion)
                || TextUtils.isEmpty(oldVersion)) {
            return false;
        }

        try {
            List<String> newUnits = Arrays.asList(newVersion.split("\\."));
            List<String> oldUnits = Arrays.asList(oldVersion.split("\\."));
            int newUnit;
            int oldUnit;
            // The loop runs over the new version's parts only. Missing old parts count as 0, so
            // "2.1" vs "2" gives 1 > 0, true. Extra old parts are ignored, so "2.0" vs "2.0.1"
            // ends equal and gives false.
            for (int i = 0; i < newUnits.size(); i++) {
                newUnit = Integer.parseInt(newUnits.get(i));
                oldUnit = Integer.parseInt(i >= oldUnits.size() ? "0" : oldUnits.get(i));
                if (newUnit > oldUnit) {
                    return true;

                } else if (oldUnit > newUnit) {
                    return false;

                }
            }

        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
