/*
 * A fragment that lists the study videos for one ticket from the shared StudyPlanLiveCoursesModel,
 * and lets the user claim a campus reward for a finished video through CampusRewardModel. List
 * loads and reward requests both report back through the same two onEvent handlers, which tell
 * them apart by event key: the class's simple name for the list, and that name plus "video" for
 * the reward. The businessId from the arguments is pushed into the model in initViews. Opening a
 * course or item sets needRefresh, so onResume reloads the list once when the user returns. The
 * rewardReady flag allows only one reward request at a time, and either reward event clears it.
 */
package com.lorrorex.courser.fragment.mylexue;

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
import com.lorrorex.courser.adapter.mylexue.StudyCourseAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadEntryCompletedEvent;
import com.lorrorex.courser.bean.RefreshCampusRewardDataEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.fragment.teacher.TeacherPhotoBrowserFragment;
import com.lorrorex.courser.model.CampusRewardModel;
import com.lorrorex.courser.model.StudyPlanLiveCoursesModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.CampusRewardData;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.IeaguerCourse;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.model.contact.MyTicketLessonsData;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.AnimationUtil;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.course.CourseLearningCard;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class StudyCenterLiveCourseFragment extends RefreshLoadMoreListFragment<MyTicketLessonsData> implements View.OnClickListener, CourseLearningCard.CardListener {

    /**
     * Created once in initData and kept across view rebuilds; createAdapter returns this same
     * instance.
     */
    private StudyCourseAdapter adapter;
    /**
     * Read from the "business_id" argument in onCreate; stays 0 when no arguments were set.
     */
    private int businessId;
    /**
     * Set when the user leaves for a course or live page; onResume consumes it and reloads the
     * list once.
     */
    private boolean needRefresh;
    /**
     * False while a reward request is in flight, which blocks repeat taps; either onEvent handler
     * resets it when the reward key's completed or error event arrives.
     */
    private boolean rewardReady = true;
    /**
     * Cache for getRewardEventKey, empty until the first call.
     */
    private String eventKey;
    /**
     * Copied from can_finish_video on the last list result that had videos; reward taps are
     * ignored while it is false.
     */
    private boolean canFinishVideo;

    private View animationContainer;
    private ImageView animationStar;
    private TextView animationPlus;
    private SoundPool soundPool;
    private Dialog loadingDialog = null;
    private int soundId;
    /**
     * Lesson whose reward was last requested.
     */
    private MyLessons pendingLessons;


    /**
     * Stores the id under "business_id", the same key onCreate reads back.
     */
    public static StudyCenterLiveCourseFragment newInstance(int businessId) {
        StudyCenterLiveCourseFragment fragment = new StudyCenterLiveCourseFragment();
        Bundle args = new Bundle();
        args.putInt("business_id", businessId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initSoundPool() {
        // A new pool and sound are loaded each time the content view is built, and the previous
        // pool is released. soundId is passed to the reward animation.
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundId = soundPool.load(CourserApplication.getAppContext(),
                R.raw.sound_coins_prize, 1);
    }

    /**
     * Built once and cached, for example "StudyCenterLiveCourseFragment" + "video" gives
     * "StudyCenterLiveCourseFragmentvideo", so reward events never match the list key.
     */
    private String getRewardEventKey() {
        if (TextUtils.isEmpty(eventKey)) {
            eventKey = String.format("%s%s", getEventKey(), "video");
        }
        return eventKey;
    }

    /**
     * Called at the start of both onEvent handlers for any non-null event, so a list event can
     * also close the reward loading dialog.
     */
    private void dismissRewardDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_study_plan_livecourselist, null);
        animationContainer = layout.findViewById(R.id.learningcenteractivity_animation_container);
        animationStar = (ImageView) layout.findViewById(R.id.learningcenteractivity_animation_star);
        animationPlus = (TextView) layout.findViewById(R.id.learningcenteractivity_animation_plus);
        initSoundPool();
        return layout;
    }

    /**
     * Checks the network before any action, so nothing happens offline except the toast.
     */
    @Override
    public void onCardAction(int actionType, MyLessons lessons, int position) {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {//没有网络
            ToastUtil.getInstance().showToast(getHostActivity(),R.string.no_internet_available);
            return;
        }
        switch (actionType) {
            case CourseLearningCard.CardListener.ACTION_START:
                // Records the tapped position in that class's static field before the course
                // opens.
                TeacherPhotoBrowserFragment.currentPosition = position;
                // Makes the list reload when the user comes back from the course.
                needRefresh = true;
                CourserApplication.getAppDelegate().onEvent("CourseStudy");//事件统计
                ActivityNavigator.openCourseFromLessons(getHostActivity(), lessons);
                break;
            case CourseLearningCard.CardListener.ACTION_REWARD:
                // Both the server flag and the in-flight guard must allow it; otherwise the tap is
                // ignored silently.
                if (this.canFinishVideo && rewardReady) {
                    rewardReady = false;
                    // The dialog cannot be cancelled or dismissed by touch, so it stays up until
                    // an event for either key reaches dismissRewardDialog.
                    loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true, getResources().getString(R.string.dialog_loading_info));
                    if (loadingDialog != null) {
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                    }
                    CourserApplication.getAppDelegate().onEvent("CourseFinish");//事件统计
                    CourserApplication.getAppDelegate().onEvent("MyVideoFinish");
                    // Request data must be set before loadData; the result arrives later through
                    // onEvent under the reward key.
                    CampusRewardModel.getInstance().setRequestData(lessons.video_id, "video");
                    CampusRewardModel.getInstance().loadData(getRewardEventKey(), true);
                    this.pendingLessons = lessons;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getListViewId() {
        return R.id.livecourse_listview;
    }

    @Override
    protected void initData() {
        // The adapter is created only on the first call and receives card actions through this
        // fragment.
        if (adapter == null) {
            adapter = new StudyCourseAdapter(getHostActivity());
            adapter.setCardListener(this);
        }
        listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_study_courses_card_label), getHostActivity().getString(R.string.pull_refresh_live_courses_label));
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<MyTicketLessonsData> getModel() {
        return StudyPlanLiveCoursesModel.getInstance();
    }

    @Override
    protected void initViews() {
        // The model is a singleton, so the ticket id and event key are set on it before each load;
        // its events then carry getEventKey().
        StudyPlanLiveCoursesModel.getInstance().setTicket_id(businessId);
        StudyPlanLiveCoursesModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        // List data is always fetched from the network, never from cache.
        return false;
    }

    @Override
    protected String getEventKey() {
        return StudyCenterLiveCourseFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return adapter;
    }

    /**
     * Shows the loading state first, then starts a new load through onRetry.
     */
    public void reload() {
        showError(BaseErrorView.ErrorType.Loading);
        onRetry();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            businessId = bundle.getInt("business_id");
        }
    }

    /**
     * Handles completed loads for both keys; events with any other key only dismiss the reward
     * dialog.
     */
    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null) {
            dismissRewardDialog();
            if (getEventKey().equals(event.getEventKey())) {

                // When handleCommonStatus reports that it handled the status, the network error
                // view is shown and the list, flags and entries are left unchanged.
                if (getModel() != null && getModel().getResult() != null && CommonResponseHandler.handleCommonStatus(getHostActivity(),
                        getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                    return;
                }

                // A refresh with no videos shows NoData; a load-more only updates whether the
                // footer offers more pages.
                switch (event.getType()) {
                    case Refresh:
                        listView.resetFooterText();
                        if (getModel().getResult() == null || getModel().getResult().getVideos() == null || getModel().getResult().getVideos().size() <= 0) {
                            showError(BaseErrorView.ErrorType.NoData); // 设置错误界面
                        } else {
                            hideError();
                        }
                        break;
                    case LoadMore:
                        listView.setHas(getModel().hasMore() ? 1 : 0);
                        break;
                }
                // The adapter is updated only when videos exist, so an empty refresh keeps the
                // earlier list behind the NoData view.
                if (getModel().getResult() != null && getModel().getResult().getVideos() != null && getModel().getResult().getVideos().size() > 0) {
                    adapter.setCourseList(getModel().getResult().getVideos());
                    // The head count changes only when top_live has items, so an older count is
                    // kept otherwise.
                    if (getModel().getResult().top_live != null && getModel().getResult().top_live.size() > 0) {
                        adapter.setHeadCount(getModel().getResult().top_live.size());
                    }
                    canFinishVideo = getModel().getResult().can_finish_video;

                    // Cards are selectable only when the server allows finishing videos, matching
                    // the check in onCardAction.
                    adapter.setSelectable(canFinishVideo);
                }
                // Clear the "new" flag of the live entry and notify the entry listeners
                if (EntryCacheHelper.getInstance().getEntryData() != null) {
                    List<EntryItem> entries = EntryCacheHelper.getInstance().getEntryData().getEntries();
                    if (entries != null) {
                        // Stops at the first entry whose forward matches, so at most one entry
                        // event is posted per load.
                        for (EntryItem item : entries) {
                            if ("lexuegaokao://live".equals(item.getForward())) {
                                item.setHasNew(false);
                                EventBus.getDefault().post(LoadEntryCompletedEvent.build(true, LoadDataType.LoadFromCache, EntryCacheHelper.getInstance().getEntryData()));
                                break;
                            }
                        }
                    }
                }
            } else if (getRewardEventKey().equals(event.getEventKey())) {

                // On success the reward animation plays with the sound loaded in initSoundPool,
                // the list reloads, and the reward data is posted for other listeners; on failure
                // only the max-reward case gets its own message.
                CampusRewardData data = CampusRewardModel.getInstance().getCampusRewardData(getRewardEventKey());
                if (data.isSeccuss()) {
                    AnimationUtil.playRewardAnimation(getHostActivity(), animationContainer, animationStar, animationPlus, soundPool, soundId);
                    onRetry();
                    EventBus.getDefault().post(RefreshCampusRewardDataEvent.build(data));
                } else {
                    if (data.isNotFinish()) {
                        showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                    } else if (data.isMaxError()) {
                        showToast(R.string.study_center_cant_reward, ToastUtil.ToastType.ERROR);
                    } else {
                        showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                    }
                }
                // Re-enables reward taps after any completed reward result, success or failure.
                rewardReady = true;
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        if (event != null) {
            dismissRewardDialog();
            if (getEventKey().equals(event.getEventKey())) {
                switch (event.getType()) {
                    case Refresh:
                        listView.resetFooterText();
                        // With no usable data, the view shows NetworkNotAvailable when offline and
                        // Error otherwise.
                        if (getModel() == null || getModel().getResult() == null || getModel().isEmpty()) {// 错误数据，设置错误界面
                            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                            } else {
                                showError(BaseErrorView.ErrorType.Error);
                            }
                        } else {
                            // With older data present the list stays visible, but the network
                            // error view still covers it when offline.
                            hideError();
                            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                            }
                        }
                        break;
                    case LoadMore:
                        listView.setHas(getModel().hasMore() ? 1 : 0);
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            //没网络时候弹Toast
                            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                        }
                        break;
                }
            } else if (getRewardEventKey().equals(event.getEventKey())) {
                // A failed reward request shows no message; it only clears the in-flight guard.
                rewardReady = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterViewTeacher, View view, int position, long id) {
        needRefresh = true;
        Object object = adapterViewTeacher.getAdapter().getItem(position);
        CourserApplication.getAppDelegate().onEvent("LiveList");//事件统计
        if (object != null && object instanceof IeaguerCourse) {
            if (((IeaguerCourse) object).is_live) {
                ActivityNavigator.openLiveDetail(getHostActivity(), adapter.toLiveCourse((IeaguerCourse) object));
            } else {
                ActivityNavigator.openCourseFromLessons(getHostActivity(), adapter.toMyLessons((IeaguerCourse) object));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before onRetry, so each return from a course reloads the list only
        // once.
        if (needRefresh) {
            needRefresh = false;
            onRetry();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pool created in initSoundPool, since it is not tied to the view.
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
