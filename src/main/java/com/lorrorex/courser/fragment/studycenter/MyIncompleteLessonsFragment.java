/*
 * Shows the unfinished-lessons tab as a refreshable, pageable list from the MyLessonsModel
 * singleton, drawn by a LessonAdapter whose cards call back into onCardAction. Besides the list,
 * it claims a lesson's reward through CampusRewardModel under a second event key and shows a
 * blocking loading dialog while it waits. On success it plays a star-and-sound animation, removes
 * the lesson from the adapter and posts the reward data on EventBus. The canRequestReward flag
 * allows one reward request at a time. Opening a lesson marks the list for a reload in onResume
 * and remembers the tapped position so the list can scroll back to it.
 */
package com.lorrorex.courser.fragment.studycenter;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.adapter.courselearning.LessonAdapter;
import com.lorrorex.courser.bean.RefreshCampusRewardDataEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.CampusRewardModel;
import com.lorrorex.courser.model.MyLessonsModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.CampusRewardData;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.model.contact.MyLessonsData;
import com.lorrorex.courser.util.AnimationUtil;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.course.CourseLearningCard;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class MyIncompleteLessonsFragment extends RefreshLoadMoreListFragment<MyLessonsData> implements CourseLearningCard.CardListener {
    private LessonAdapter adapter;
    private HeadBar headBar;
    private Dialog loadingDialog = null;
    /**
     * Copied from the latest list result or reward result and passed to the adapter. Reward
     * actions do nothing while it is false.
     */
    private boolean canFinishVideo;

    /**
     * False while a reward request is pending. onCardAction clears it, and either onEvent handler
     * sets it back to true when an event with the reward key arrives.
     */
    private boolean canRequestReward = true;
    /**
     * Set right after the reward request is started; when the result arrives, it tells the adapter
     * which lesson to remove.
     */
    private MyLessons pendingLesson;//用来保存待显示动画的课程


    private View animationContainer;
    private ImageView animationStar;
    private TextView animationPlus;
    private SoundPool soundPool;
    /**
     * Set when a lesson is opened, so that onResume reloads the list once on return.
     */
    private boolean needsRefresh;
    /**
     * Position to scroll to after the next completed load that has items; 0 means no scroll, and
     * each such load resets it to 0.
     */
    private int selectedPosition;
    /**
     * The sample id returned by SoundPool.load, handed to the reward animation so it can play the
     * coin sound.
     */
    int soundId;
    /**
     * Built lazily by getRewardEventKey and cached here.
     */
    private String rewardEventKey;


    private void initViews(ViewGroup container) {
        headBar = (HeadBar) container.findViewById(R.id.studycenter_mylessons_headbar);
        headBar.setOnHeadBarClickListener(new HeadBar.HeadBarClickListener() {
            @Override
            public void onHeadBarClick(HeadBar.HeadBarButton button) {
                if (getHostActivity() != null) {
                    switch (button) {
                        // Back and Left both fall through to finishing the host activity; Right
                        // opens the finished-course screen.
                        case Back:
                        case Left: {
                            getActivity().finish();
                        }
                        break;
                        case Right:
                            ActivityNavigator.openFinishedCourseLogin(getHostActivity());
                            break;
                    }
                }
            }
        });
        //初始化动画
        animationContainer = container.findViewById(R.id.learningcenteractivity_animation_container);
        // The container, star and plus views are only stored here and are handed to AnimationUtil
        // when a reward succeeds.
        animationStar = (ImageView) container.findViewById(R.id.learningcenteractivity_animation_star);
        animationPlus = (TextView) container.findViewById(R.id.learningcenteractivity_animation_plus);
    }

    private void initSoundPool() {
        // Any previous pool is released before a new one is built, because createContentView can
        // run again when the view is re-created and each pool holds native audio resources.
        if (soundPool != null) {
            soundPool.release();
        }
        // Up to 4 streams can play at once, on the music stream; the coin sound is loaded at once,
        // so it is ready before any reward can succeed.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundId = soundPool.load(CourserApplication.getAppContext(), com.lorrorex.xshchkt.R.raw.sound_coins_prize, 1);
    }


    /**
     * 关闭加载中的对话框
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Only an existing dialog that is still showing is cancelled, so calling this on every
            // event is harmless.
            loadingDialog.cancel();
        }
    }

    /**
     * 领取积分的事件key
     */
    private String getRewardEventKey() {
        // Derived from getEventKey, so "MyIncompleteLessonsFragment" becomes
        // "MyIncompleteLessonsFragmentvideo"; the two keys never match, which keeps list events
        // and reward events apart in onEvent.
        if (TextUtils.isEmpty(rewardEventKey)) {
            rewardEventKey = getEventKey() + "video";
        }
        return rewardEventKey;
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_study_center_mylessonsfragment, container, false);
        // The sound pool is set up before the views, so that soundId exists by the time any reward
        // animation can run.
        initSoundPool();
        initViews(view);
        return view;
    }

    @Override
    public void onCardAction(int action, MyLessons data, int position) {
        // Both card actions need the network; when offline, only a toast is shown and no flag
        // changes.
        if (NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            switch (action) {
                case CourseLearningCard.CardListener.ACTION_START://去学习
                    // The position is kept to restore the list after the reload.
                    selectedPosition = position;
                    // Together with selectedPosition, this makes onResume reload the list and
                    // scroll back to the card after the course screen closes.
                    needsRefresh = true;

                    CourserApplication.getAppDelegate().onEvent("CourseStudy");
                    ActivityNavigator.openCourseFromLessons(getHostActivity(), data);
                    break;
                case CourseLearningCard.CardListener.ACTION_REWARD://领取积分
                    // The tap is ignored unless the server allows finishing and no request is
                    // pending. The flag is dropped before the request, so a double tap sends only
                    // one request.
                    if (canFinishVideo && canRequestReward) {
                        canRequestReward = false;
                        //显示加载中的dialog
                        loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true, getResources().getString(R.string.dialog_loading_info));
                        // The user cannot dismiss the dialog. It closes only through
                        // dismissLoadingDialog, which both onEvent handlers call.
                        if (loadingDialog != null) {
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.setCancelable(false);
                        }
                        CourserApplication.getAppDelegate().onEvent("CourseFinish");
                        CourserApplication.getAppDelegate().onEvent("MyVideoFinish");
                        //构造请求数据
                        CampusRewardModel.getInstance().setRequestData(data.video_id, "video");
                        // The request data must be set before loadData. Loading under the reward
                        // key routes the result to the reward branch of onEvent instead of the
                        // list branch.
                        CampusRewardModel.getInstance().loadData(getRewardEventKey(),true);
                        pendingLesson = data;
                    }
                    break;
            }
        } else {
            ToastUtil.getInstance().showToast(getHostActivity(), com.lorrorex.xshchkt.R.string.no_internet_available);
        }

    }

    @Override
    protected int getListViewId() {
        return R.id.studycenter_mylessons_listview;
    }

    @Override
    protected void initData() {
        if (adapter == null) {
            adapter = new LessonAdapter(getHostActivity());
            adapter.setCardListener(this);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<MyLessonsData> getModel() {
        return MyLessonsModel.getInstance();
    }

    @Override
    protected void initViews() {
        MyLessonsModel.reset();
        MyLessonsModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        return MyIncompleteLessonsFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return adapter;
    }

    public void reloadData() {
        showError(BaseErrorView.ErrorType.Loading);
        onRetry();
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null) {
            // Every non-null completed event closes the loading dialog, whatever its key.
            dismissLoadingDialog();
            if (getEventKey().equals(event.getEventKey())) {
                // When handleCommonStatus returns true for the list result's status, the
                // network-unavailable view replaces the list and nothing else is updated.
                if (getModel() != null && getModel().getResult() != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                } else {
                    switch (event.getType()) {
                        case LoadMore:
                            listView.setHas(getModel().hasMore() ? 1 : 0);
                            break;
                        case Refresh:
                            // A refresh resets the footer text, and getCurrentSize decides whether
                            // the list or the no-data view is shown.
                            listView.resetFooterText();
                            if (getModel().getResult() != null && getModel().getResult().getCurrentSize() > 0) {
                                hideError();
                            } else {
                                showError(BaseErrorView.ErrorType.NoData);
                            }
                            break;
                        default:
                            break;
                    }
                    // For any load that returns items, the adapter gets the result and
                    // canFinishVideo is refreshed. For example, after item 5 is opened and the
                    // list reloads, the list scrolls to 5 and the position goes back to 0, so
                    // later loads do not scroll.
                    if (getModel().getResult() != null && getModel().getResult().getCurrentSize() > 0) {
                        adapter.setData(getModel().getResult());
                        // Position 0 is already the top, so only a positive position needs a
                        // scroll.
                        if (selectedPosition > 0) {
                            listView.setSelection(selectedPosition);
                        }
                        selectedPosition = 0;

                        canFinishVideo = getModel().getResult().can_finish_video;
                        adapter.setCanFinishVideo(canFinishVideo);
                    }
                }
            } else if (getRewardEventKey().equals(event.getEventKey())) {
                // The reward result is looked up by the same key it was requested with.
                CampusRewardData campusRewardData = CampusRewardModel.getInstance().getCampusRewardData(getRewardEventKey());
                if (campusRewardData.isSeccuss()) {
                    //播放动画
                    AnimationUtil.playRewardAnimation(getHostActivity(), animationContainer, animationStar, animationPlus, soundPool, soundId);
                    //删除已经领取的视频
                    adapter.removeLesson(pendingLesson);
                    // The reward response carries a fresh can_finish_video value, so the remaining
                    // cards update without reloading the list.
                    canFinishVideo = campusRewardData.can_finish_video;
                    adapter.setCanFinishVideo(canFinishVideo);
                    //广播领取结果
                    EventBus.getDefault().post(RefreshCampusRewardDataEvent.build(campusRewardData));
                } else if (campusRewardData.isNotFinish()) {
                    // A not-finished result and any other unrecognised failure get the same
                    // generic toast; only the max case has its own message.
                    showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                } else if (campusRewardData.isMaxError()) {
                    showToast(R.string.study_center_cant_reward, ToastUtil.ToastType.ERROR);
                } else {
                    showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                }
                // Reward taps are enabled again after every reward result, whether or not it
                // succeeded.
                canRequestReward = true;
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // This runs before the null check, so every error event closes the dialog.
        dismissLoadingDialog();
        if (event != null) {
            if (event.getEventKey().equals(getEventKey())) {
                if (listView != null) {
                    switch (event.getType()) {
                        case Refresh:
                            // If the model still holds earlier data, the list stays visible and is
                            // replaced only when offline. With no data, the view shows
                            // network-unavailable when offline and the generic error when online.
                            listView.resetFooterText();
                            //网络加载异常
                            if (getModel() != null && getModel().getResult() != null && !getModel().isEmpty()) {
                                hideError();
                                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                                }
                            } else {
                                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                                } else {
                                    showError(BaseErrorView.ErrorType.Error);
                                }
                            }
                            break;
                        // The footer is recomputed from hasMore, and a toast appears only when the
                        // failure coincides with being offline.
                        case LoadMore:
                            //分页出错
                            listView.setHas(getModel().hasMore() ? 1 : 0);
                            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                            }
                            break;
                    }
                }
            } else if (getRewardEventKey().equals(event.getEventKey())) {
                // A failed reward request only enables reward taps again; no toast or view change
                // follows.
                canRequestReward = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same bookkeeping as ACTION_START, so a row tap also triggers the reload and scroll back
        // on return.
        selectedPosition = position;
        needsRefresh = true;
        final MyLessons data = (MyLessons) parent.getAdapter().getItem(position);
        ActivityNavigator.openCourseFromLessons(getHostActivity(), data);
    }

    @Override
    public void onResume() {
        // The flag is cleared before onRetry so the reload happens once per return; it runs before
        // super.onResume.
        if (needsRefresh) {
            needsRefresh = false;
            onRetry();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Released and nulled, so that a later initSoundPool does not release the same pool twice.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }
}
