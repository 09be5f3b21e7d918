/*
 * Builds a settings screen whose rows rate the app in a market, clear cached media, choose a
 * push-notification mode, open the about page, check for updates, and sign in or out. initViews
 * wires the rows, fills the push row from the stored switch value and starts a single-thread
 * executor that measures the cache folder; onDestroyView shuts that executor down and leaves
 * EventBus. Picking a push mode in the wheel dialog posts it to the server, and the value is
 * stored on SignInUser and applied to MiPushClient only after a success response. Push values
 * start at 1 and index the tip list at value minus one.
 */
package com.lorrorex.courser.fragment.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.api.UpdateChecker;
import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.MyMessagesModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.CustomeWheelView;
import com.lorrorex.xshchkt.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its right-hand text shows the cache size: cacheSizeTask fills it in, and a successful clear
     * sets it to "0MB".
     */
    private LeftRightView clearCacheItem;

    /**
     * Its right-hand text is the current push tip, and onClick looks that text up in pushTips to
     * choose where the wheel dialog starts.
     */
    private LeftRightView pushItem;

    private LeftRightView versionUpgradeItem;
    /**
     * Shown only when SettingsPrefs reports a newer version; otherwise hidden but still taking up
     * space.
     */
    private ImageView versionUpgradeTip;
    /**
     * Created in initViews and shut down in onDestroyView, so each created view gets its own
     * executor; the clear-cache failure path checks isShutdown before reusing it.
     */
    private ExecutorService executor;
    private HeadBar headBar;
    /**
     * Filled from the settingfragment_push_set_tips array in resource order, so position i matches
     * push switch value i + 1.
     */
    private List<String> pushTips;

    /**
     * Walking the cache folder is file I/O, so it runs on the executor; the result is posted
     * through the main handler because the row may only be changed on the UI thread.
     */
    private Runnable cacheSizeTask = new Runnable() {
        @Override
        public void run() {
            final String size = FileUtils.getFolderSizeText(StoragePaths.getCacheDir());
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    clearCacheItem.setRightText(size);
                }
            });
        }
    };


    /**
     * Only the Ok result changes anything. The wheel position is zero-based while switch values
     * start at 1: picking the third entry (index 2) sends 3, which applyPushSetting maps back to
     * pushTips index 2.
     */
    private CustomeWheelView.WheelListener wheelListener = new CustomeWheelView.WheelListener() {
        @Override
        public void onWheelAction(CustomeWheelView wheelView, CustomeWheelView.WheelResult result) {
            switch (result) {
                case Ok:
                    int switchValue = wheelView.getCurrentItem() + 1;
                    updatePushSwitch(switchValue);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Only the Back button is handled, and it closes the whole host activity rather than just
     * popping this fragment.
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Back:
                    getHostActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts notify_switch to the profile URL built from the current session id, with the request
     * tagged by this fragment in RequestManager. The local setting changes only inside the success
     * callback.
     */
    private void updatePushSwitch(int i) {
        final int switchValue = i;
        Response.Listener<ContractBase> responseListener = new Response.Listener<ContractBase>() {

            @Override
            public void onResponse(ContractBase response) {
                // A null response, or one that handleCommonStatus does not claim, falls through to
                // here. Only a response whose isSeccuss is true applies the new value; a null or
                // unsuccessful one goes to onUpdateSwitchFailed and leaves the stored setting as
                // it was.
                if (response == null || !CommonResponseHandler.handleCommonStatus(headBar.getContext(), response.status, response.error_info)) {
                    if (response != null && response.isSeccuss()) {
                        applyPushSetting(switchValue);
                    } else {
                        onUpdateSwitchFailed();
                    }
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error only shows a toast, so the row and the stored switch keep
                // their old values.
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("notify_switch", String.valueOf(switchValue));
        String url = String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId());
        RequestManager.add(new GsonRequest(Request.Method.POST, url, ContractBase.class, params, responseListener, errorListener), this);
    }

    private void onUpdateSwitchFailed() {

    }

    /**
     * settingValue must lie between 1 and pushTips.size(), because the row text is read from index
     * settingValue - 1. The value is stored on SignInUser first, so it is saved even when the
     * views are gone.
     */
    private void applyPushSetting(int settingValue) {
        SignInUser.getInstance().setUserNotifySwitch(settingValue);
        if (pushItem != null && pushTips != null) {
            pushItem.setRightText(pushTips.get(settingValue - 1));
        }
        // Open resumes push, close pauses it, and night limits the accepted hours; each records
        // its own analytics event. Any other value only updates the stored value and the row text.
        switch (settingValue) {
            case UserProfile.NOTIFY_SWITCH_OPEN:
                MiPushClient.resumePush(CourserApplication.getAppContext(), null);
                CourserApplication.getAppDelegate().onEvent("PushOn");
                break;
            case UserProfile.NOTIFY_SWITCH_CLOSE:
                MiPushClient.pausePush(CourserApplication.getAppContext(), null);
                CourserApplication.getAppDelegate().onEvent("PushOff");
                break;
            case UserProfile.NOTIFY_SWITCH_NIGHT:
                //仅在 6:00 至 23:00 之间接收推送
                MiPushClient.setAcceptTime(CourserApplication.getAppContext(), 6, 0, 23, 0, null);
                CourserApplication.getAppDelegate().onEvent("PushNight");
                break;
            default:
                break;
        }
    }

    private void refreshState() {
    }

    /**
     * Sends a GET to the logout URL and ignores both the reply and any error. onClick calls it
     * before clearUserProfile so that the session id is still there when the URL is built.
     */
    private void requestLogoutNotice() {
        Response.Listener<ContractBase> responseListener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        String url = String.format(ApiUrls.logoutUrl, SignInUser.getInstance().getSessionId());

        RequestManager.add(new GsonRequest(Request.Method.GET, url, ContractBase.class, null, responseListener, errorListener), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // greenrobot EventBus rejects registering the same subscriber twice, so any earlier
        // registration is removed before registering again.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        refreshState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.settingfragment_comment_score_item:
                try {
                    // Opens the market page for this package. If no app can handle the market URI,
                    // the catch shows a toast instead. The RankApp event is recorded either way.
                    Uri uri = Uri.parse("market://details?id=" + getHostActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    showToastText("已惊呆，没有发现应用市场", ToastUtil.ToastType.ATTENTION);
                }
                CourserApplication.getAppDelegate().onEvent("RankApp");
                break;
            case R.id.settingfragment_clear_cache_item:
                CourserApplication.getAppDelegate().onEvent("ClearAllCatch");
                // In this dialog the Cancel button is the one that clears the cache; every other
                // button only records AbandonClear.
                DialogUtils.showCustomAlertWithFourTexts(getHostActivity(), "清理缓存 ", "将清除应用所有图片和视频。请谨慎选择", "听话放弃", "任性清除", new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        switch (button) {
                            case Cancel:
                                try {
                                    //停止下载服务
                                    getHostActivity().stopService(new Intent(getHostActivity(), DownloadManagerService.class));
                                    //清理所有下载过的视频记录
                                    DownloadManager.clearAllDownloads();
                                    //清理图片缓存
                                    ImageLoaderHelper.getInstance().clearCache();
                                    //清理模型持久化缓存数据
                                    EntryCacheHelper.getInstance().clearPersistedEntries();

                                    // Runs after the download service is stopped and the download
                                    // records are removed. Image folder contents and cache folder
                                    // files are deleted last.
                                    FileUtils.deleteContents(getHostActivity(), StoragePaths.getImageDir());
                                    FileUtils.clearFiles(StoragePaths.getCacheDir(), false);
                                    clearCacheItem.setRightText("0MB");
                                    CourserApplication.getAppDelegate().onEvent("ConfirmClear");
                                    // Tells download listeners, through an event tagged with the
                                    // service class name, that the downloads were wiped. The
                                    // failure path posts the same event because part of the data
                                    // may already be gone.
                                    EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 8));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Part of the cache may already be deleted, so the real size
                                    // is measured again. This only happens if the view has not
                                    // been destroyed, since a shut-down executor would reject the
                                    // task.
                                    if (!executor.isShutdown()) {
                                        executor.execute(cacheSizeTask);
                                    }
                                    EventBus.getDefault().post(DownloadEvent.build(DownloadManagerService.class.getSimpleName(), 8));
                                    showToastText("清理缓存失败", ToastUtil.ToastType.ERROR);
                                }
                                break;
                            default:
                                CourserApplication.getAppDelegate().onEvent("AbandonClear");
                                break;
                        }
                    }
                });
                break;
            case R.id.settingfragment_push_item:
                //弹出推送设置选择列表
                CourserApplication.getAppDelegate().onEvent("PushStatus");
                // The wheel starts at the entry whose text matches the push row, so it opens on
                // the current setting.
                DialogUtils.showWheelDialog(getHostActivity(), pushTips, pushTips.indexOf(pushItem.getRightText()), wheelListener);
                break;
            case R.id.settingfragment_about_us_item:
                ActivityNavigator.openAbout(getHostActivity());
                break;
            case R.id.settingfragment_login_or_logout:
                // Logout order: notify the server while the session id still exists, then clear
                // the profile, cached messages and models, pause all downloads, and close the
                // activity.
                boolean isLogined = SignInUser.getInstance().isSignIn();
                if (isLogined) {
                    CourserApplication.getAppDelegate().onEvent("LogOff");
                    requestLogoutNotice();
                    SignInUser.getInstance().clearUserProfile();
                    GlobalData.getInstance().setCachedMessages(null);
                    MyMessagesModel.reset();
                    CommonResponseHandler.clearAllModels();
                    ActivityNavigator.startDownloadAction(getHostActivity(), DownloadManagerService.ACTION_PAUSE_ALL);
                    getHostActivity().finish();
                } else {
                    ActivityNavigator.openLoginHome(getHostActivity());
                }
                break;
            case R.id.settingfragment_version_upgrade_container:
                UpdateChecker.checkForUpdate(getHostActivity(), true);
                CourserApplication.getAppDelegate().onEvent("VersionUpdate");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_settingfragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops new size tasks from starting; a task that is already running can still post its
        // result to clearCacheItem afterwards.
        executor.shutdown();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this by method name and parameter type whenever a SignInEvent is posted while
     * the fragment is registered.
     */
    public void onEvent(SignInEvent event) {
        refreshState();
    }

    private void initViews(View parent) {
        headBar = (HeadBar) parent.findViewById(R.id.settingfragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);
        clearCacheItem = (LeftRightView) parent.findViewById(R.id.settingfragment_clear_cache_item);
        pushItem = (LeftRightView) parent.findViewById(R.id.settingfragment_push_item);
        versionUpgradeItem = (LeftRightView) parent.findViewById(R.id.settingfragment_version_upgrade_item);


        versionUpgradeTip = (ImageView) parent.findViewById(R.id.settingfragment_version_upgrade_new_tip);
        // The upgrade row text and new-version badge come from SettingsPrefs when the view is
        // built; opening the screen does not check the network.
        if (SettingsPrefs.getInstance(getHostActivity()).isNewVersion()) {
            versionUpgradeItem.setRightText("发现新版本");
            versionUpgradeTip.setVisibility(View.VISIBLE);
        } else {
            versionUpgradeItem.setRightText("已是最新版");
            versionUpgradeTip.setVisibility(View.INVISIBLE);
        }
        versionUpgradeItem.setImageVisibility(View.GONE);
        // Measures the cache in the background so inflating the screen is not held up by the
        // folder walk.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(cacheSizeTask);

        SignInUser user = SignInUser.getInstance();
        pushTips = new ArrayList<String>();
        String[] pushTipsArray = getResources().getStringArray(R.array.settingfragment_push_set_tips);
        for (String pushTip : pushTipsArray) {
            pushTips.add(pushTip);
        }
        // Assumes the stored switch is between 1 and the number of tips; for example a stored 2
        // shows the second tip.
        pushItem.setRightText(pushTips.get(user.getUserNotifySwitch() - 1));

        pushItem.setOnClickListener(this);
        parent.findViewById(R.id.settingfragment_login_or_logout)
                .setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        parent.findViewById(R.id.settingfragment_feedback_item).setOnClickListener(this);
        parent.findViewById(R.id.settingfragment_about_us_item).setOnClickListener(this);
        parent.findViewById(R.id.settingfragment_comment_score_item).setOnClickListener(this);

        parent.findViewById(R.id.settingfragment_version_upgrade_container).setOnClickListener(this);

        refreshState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            refreshState();
        }
        super.onHiddenChanged(hidden);
    }
}
