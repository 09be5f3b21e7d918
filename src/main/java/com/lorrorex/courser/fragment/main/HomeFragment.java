/*
 * Drives the home screen list. Course sections, banners, entry items, study info and the error
 * state are all rendered by one HomeCourseAdapter that lives inside the inherited list view. Data
 * is requested from the HomeCoursesModel singleton, and results come back through the onEvent
 * methods. Course-list events are matched on subjectQuery, which initViews also sets as the
 * model's event key. Sign-in, registration, sign-out and account events switch the study info area
 * on or off. onStart and onStop start and pause the banner, and the reload methods fetch only
 * missing pieces unless a forced reload is requested.
 */
package com.lorrorex.courser.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.course.HomeCourseAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.api.RequestHelper;
import com.lorrorex.courser.bean.AccountForbiddenEvent;
import com.lorrorex.courser.bean.LoadBannerCompletedEvent;
import com.lorrorex.courser.bean.LoadEntryCompletedEvent;
import com.lorrorex.courser.bean.LoadHomeCoursesEvent;
import com.lorrorex.courser.bean.LoadStudyInfoCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshMyStudyInfoEvent;
import com.lorrorex.courser.bean.RegisterSuccessEvent;
import com.lorrorex.courser.bean.SessionTimeOutEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignInOtherDeviceEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.EntryData;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.VideoListData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorListener;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.xshchkt.R;

import java.util.List;

import org.apache.http.util.TextUtils;

public class HomeFragment extends RefreshLoadMoreListFragment<VideoListData> {
    private static final String TAG = "HomeFragment";
    /**
     * Passed to ActivityNavigator.openCourseMain when a course row is clicked.
     */
    public static final int TYPE_HOME = 1;
    /** 首次加载标记，首次刷新后置为false。 */
    private boolean firstLoad = true;

    private ViewGroup rootView;
    private HomeCourseAdapter homeAdapter;
    /** 是否现在在刷新 */
    private boolean refreshing = false;
    /** 当前选择的科目, 所对应的查询语句。 */
    private String subjectQuery = "subject_id=100";

    /**
     * Runs after sign-in or registration. It drops the cached course lists and clears firstLoad,
     * so the next Refresh completion sends the read request. It then loads study info without
     * checking sign-in, since the caller already knows the user is signed in.
     */
    private void refreshSignedInData() {
        HomeCoursesModel.getInstance().clearCachedVideoList();
        firstLoad = false;

        HomeCoursesModel.getInstance().loadStudyInfoData();
        if (homeAdapter != null) {
            homeAdapter.setStudyInfoEnabled(true);
        }
    }

    /**
     * Same cache reset as refreshSignedInData, but study info is disabled and nothing is loaded.
     */
    private void showSignedOutData() {
        HomeCoursesModel.getInstance().clearCachedVideoList();
        firstLoad = false;

        if (homeAdapter != null) {
            homeAdapter.setStudyInfoEnabled(false);
        }
    }

    /**
     * Every study info request in this class goes through here, except refreshSignedInData;
     * signed-out users never trigger one.
     */
    private void loadStudyInfo() {
        if (SignInUser.getInstance().isSignIn()) {
            HomeCoursesModel.getInstance().loadStudyInfoData();
        }
    }

    /**
     * A signed-in user gets an analytics event and the study center; anyone else is sent to the
     * login screen.
     */
    private void openStudyCenter() {
        if (SignInUser.getInstance().isSignIn()) {
            CourserApplication.getAppDelegate().onEvent("StudyCenter");
            ActivityNavigator.openStudyCenter(getActivity());
        } else {
            ActivityNavigator.openLoginHome(getActivity());
        }
    }

    /**
     * True for null data or when all four sections are null or empty. One non-empty section is
     * enough: for example, hot, new and suggest empty with one live course returns false.
     */
    private boolean isVideoListEmpty(VideoListData videoData) {
        boolean isEmpty = true;
        if (videoData != null) {
            if (videoData.getHotCourses() != null && videoData.getHotCourses().size() > 0) {
                isEmpty = false;
            } else if (videoData.getNewCourses() != null && videoData.getNewCourses().size() > 0) {
                isEmpty = false;
            } else if (videoData.getSuggestCourses() != null && videoData.getSuggestCourses().size() > 0) {
                isEmpty = false;
            } else if (videoData.getLiveCourses() != null && videoData.getLiveCourses().size() > 0) {
                isEmpty = false;
            }

        }
        return isEmpty;
    }

    /**
     * Dereferences homeAdapter without a null check, so it relies on initData having created the
     * adapter. It then scrolls back to the top.
     */
    private void showVideoList(VideoListData data) {
        startBanner();

        homeAdapter.setCourses(data.getHotCourses(), data.getNewCourses(), data.getSuggestCourses(),
                data.getLiveCourses());
        listView.setSelection(0);
    }

    /** 显示指定的错误信息如错误、无数据、网络错误等。 */
    private void showErrorType(ErrorType errorType) {
        if (homeAdapter != null) {
            homeAdapter.setErrorType(errorType);
        }
        listView.setSelection(0);
        showError(errorType);
    }

    /**
     * Requests only what is missing. Banners are requested when the adapter holds none, entries
     * when the model's entry data is null or has no entries, and study info when the adapter has
     * none and the user is signed in.
     */
    private void loadSupplementaryData() {
        if (homeAdapter != null && homeAdapter.isBannersEmpty()) {
            HomeCoursesModel.getInstance().loadBannerData();
        }
        if (HomeCoursesModel.getInstance().getEntryData() == null
                || HomeCoursesModel.getInstance().getEntryData().getEntries() == null
                || HomeCoursesModel.getInstance().getEntryData().getEntries().size() <= 0) {
            HomeCoursesModel.getInstance().loadEntryData();
        }
        if (homeAdapter != null && homeAdapter.hasNoStudyInfo()) {
            loadStudyInfo();
        }
    }

    private void resumeAdapter() {
        if (homeAdapter != null) {
            homeAdapter.startBanner();
        }
    }

    /**
     * Called from onStop and stopRefreshing to pause banner playback; resumeAdapter and
     * startBanner both restart it.
     */
    private void pauseAdapter() {
        if (homeAdapter != null) {
            homeAdapter.stopBanner();
        }
    }

    private void releaseAdapter() {
        if (homeAdapter != null) {
            homeAdapter.releaseBanner();
        }
    }

    private void startBanner() {
        if (homeAdapter != null) {
            homeAdapter.startBanner();
        }
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_homefragment, container, false);

        return rootView;
    }

    /**
     * The course list is always requested, so the cache or error path can answer even offline.
     * Banners, entries, study info and, if not yet loaded, subjects are only requested when the
     * network is available.
     */
    @Override
    protected void onRetry() {
        HomeCoursesModel.getInstance().loadVideoListData(subjectQuery);

        if (NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            HomeCoursesModel.getInstance().loadBannerData();
            HomeCoursesModel.getInstance().loadEntryData();
            loadStudyInfo();
            if (HomeCoursesModel.getInstance().getSubjects() == null) {
                HomeCoursesModel.getInstance().loadSubjectData();
            }
        }
    }

    /**
     * Left empty because errors are shown as an adapter row through showError rather than as a
     * separate view.
     */
    @Override
    protected void attachErrorView(ViewGroup container, ViewGroup.LayoutParams params) {
    }

    @Override
    public void showError(ErrorType errorType) {
        if (homeAdapter != null) {
            homeAdapter.setErrorType(errorType);
        }
    }

    /**
     * With forceReload the course list is always requested along with any missing supplementary
     * data. Without it, refreshIfEmpty requests the list only when the cached copy for
     * subjectQuery has no courses.
     */
    public void reload(boolean forceReload) {
        resumeAdapter();
        refreshing = true;
        if (forceReload) {
            HomeCoursesModel.getInstance().loadVideoListData(subjectQuery);

            loadSupplementaryData();
        } else {
            refreshIfEmpty();
        }
    }

    @Override
    protected int getListViewId() {
        return R.id.homefragment_listview;
    }

    @Override
    protected void initData() {
        // The adapter is created once and reused across view recreations. Its retry callback shows
        // Loading before calling this fragment's onRetry.
        if (homeAdapter == null) {
            homeAdapter = new HomeCourseAdapter(getHostActivity());
            homeAdapter.setErrorListener(new ErrorListener() {

                @Override
                public void onRetry() {
                    homeAdapter.setErrorType(ErrorType.Loading);
                    HomeFragment.this.onRetry();
                }
            });
        }
        listView.setAdapter(homeAdapter);

        // The study info area follows the sign-in state at the time the list is set up.
        if (SignInUser.getInstance().isSignIn()) {
            homeAdapter.setStudyInfoEnabled(true);
        } else {
            homeAdapter.setStudyInfoEnabled(false);
        }
    }

    @Override
    protected ModelBase<VideoListData> getModel() {
        return HomeCoursesModel.getInstance();
    }

    @Override
    protected void initViews() {
        // The model tags its course-list events with this key, and the onEvent methods for
        // LoadDataCompletedEvent and LoadDataErrorEvent compare against subjectQuery.
        HomeCoursesModel.getInstance().setEventKey(subjectQuery);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected String getEventKey() {
        return HomeFragment.class.getSimpleName();
    }

    @Override
    protected void loadMore() {
        HomeCoursesModel.getInstance().loadVideoListDataMore(subjectQuery);
    }

    @Override
    public boolean handleBackKey() {
        return false;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return getAdapter();
    }

    /**
     * Unlike loadSupplementaryData, this requests banners, entries and the course list even when
     * data is already present. It is triggered by a RefreshDataEvent carrying this fragment's key.
     */
    protected void refreshAllData() {
        HomeCoursesModel.getInstance().loadBannerData();
        HomeCoursesModel.getInstance().loadEntryData();
        HomeCoursesModel.getInstance().loadVideoListData(subjectQuery, true);
        loadStudyInfo();
    }

    /**
     * Puts the adapter into Loading before the request, so the list shows progress until a
     * completed or error event replaces it.
     */
    public void reloadVideoList() {
        showErrorType(ErrorType.Loading);
        HomeCoursesModel.getInstance().loadVideoListData(subjectQuery, true);
    }

    protected void refreshIfEmpty() {
        // 只判断当前栏目是否需要刷新
        VideoListData videoListData = HomeCoursesModel.getInstance().getVideoListData(subjectQuery);

        // Reloads only when nothing is cached or all four section sizes are zero. For example,
        // sizes 0, 0, 0, 2 skip the reload because live courses exist.
        if (videoListData == null
                || (videoListData.getHotCourseSize() <= 0 && videoListData.getNewCourseSize() <= 0
                        && videoListData.getSuggestCourseSize() <= 0 && videoListData.getLiveCourseSize() <= 0)) {
            HomeCoursesModel.getInstance().loadVideoListData(subjectQuery);
        }

        // Runs whether or not the course list was reloaded.
        loadSupplementaryData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Banner and entry data are read from cache first, so the screen fills before network
        // results arrive. The matching LoadEntryCompletedEvent with LoadFromCache type is what
        // puts the entries into the adapter.
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        HomeCoursesModel.getInstance().loadBannerFromCache();
        HomeCoursesModel.getInstance().loadEntryDataFromCache();
        loadStudyInfo();

        CourserApplication.getAppDelegate().onEvent("HomeNav_100");

        return ret;
    }

    /**
     * This handler, and those for SessionTimeOutEvent and SignInOtherDeviceEvent, only hide study
     * info and leave the course lists and caches untouched.
     */
    public void onEvent(AccountForbiddenEvent event) {
        if (event != null && homeAdapter != null) {
            homeAdapter.setStudyInfoEnabled(false);
        }
    }

    public void onEvent(LoadBannerCompletedEvent event) {
        // Banners are applied when bannerData is null or handleCommonStatus returns false, and
        // they are read from the model rather than from the event.
        if (event != null && event.isSuccess) {
            if (event.bannerData == null
                    || !CommonResponseHandler.handleCommonStatus(listView.getContext(), event.bannerData.getStatus(),
                            event.bannerData.getErrorInfo())) {
                List<Banner> banners = HomeCoursesModel.getInstance().getBanners();
                if (banners != null && homeAdapter != null) {
                    homeAdapter.setBanners(banners);
                }
            }

        }
    }

    public void onEvent(LoadEntryCompletedEvent event) {
        if (event != null && event.isSuccess) {
            // On a cache load, the adapter shows the entries the model already holds.
            if (event.type == LoadDataType.LoadFromCache) {
                EntryData entryData = HomeCoursesModel.getInstance().getEntryData();
                if (entryData != null) {
                    homeAdapter.setEntryItems(entryData.getEntries());
                }
            }

            // On a refresh, the hasNew flags from the fresh entries are copied onto cached entries
            // with the same non-empty name, using the first match. For example, cached [A false, B
            // false] and fresh [A true] give cached [A true, B false], which is what the adapter
            // shows.
            if (event.type == LoadDataType.Refresh) {
                EntryData tmpEntryData = event.entryData;
                if (tmpEntryData.getEntries() != null) {

                    EntryData cachedEntryData = HomeCoursesModel.getInstance().getEntryData();
                    // update hasNew
                    if (cachedEntryData != null) {
                        if (cachedEntryData.getEntries() != null) {
                            for (EntryItem tEntryItem : tmpEntryData.getEntries()) {
                                for (EntryItem cEntryItem : cachedEntryData.getEntries()) {
                                    if (!TextUtils.isEmpty(cEntryItem.getEntryName())
                                            && cEntryItem.getEntryName().equals(tEntryItem.getEntryName())) {
                                        cEntryItem.setHasNew(tEntryItem.isHasNew());
                                        break;
                                    }
                                }
                            }
                        }

                        // The fresh list is shown only when the cached list exists but is empty.
                        // Otherwise the cached list is shown, so entries present only in the fresh
                        // data are not displayed from this event.
                        if (cachedEntryData.getEntries() != null && cachedEntryData.getEntries().size() <= 0) {
                            if (tmpEntryData.getEntries() != null && tmpEntryData.getEntries().size() > 0) {
                                homeAdapter.setEntryItems(tmpEntryData.getEntries());
                            }
                        } else {
                            homeAdapter.setEntryItems(cachedEntryData.getEntries());
                        }
                    }
                }

                // The fresh entry data is written to the entry cache on every successful refresh,
                // including when its entry list was null.
                EntryCacheHelper.getInstance().updateEntryData(event.entryData);
            }
        }

    }

    public void onEvent(LoadHomeCoursesEvent event) {

        reloadVideoList();
    }

    public void onEvent(LoadStudyInfoCompletedEvent event) {
        if (event != null) {
            // Same rule as for banners: study info is applied only when handleCommonStatus does
            // not take it, and only if the event reports success.
            if (event.studyInfoData == null
                    || !CommonResponseHandler.handleCommonStatus(listView.getContext(), event.studyInfoData.getStatus(),
                            event.studyInfoData.getErrorInfo())) {
                if (event.isSuccess && homeAdapter != null) {
                    homeAdapter.setStudyInfo(event.studyInfoData);
                }
            }
        }
    }

    public void onEvent(RefreshDataEvent event) {
        if (event != null && HomeFragment.class.getSimpleName().equals(event.getEventKey())) {
            refreshAllData();
        }
    }

    public void onEvent(RefreshMyStudyInfoEvent event) {
        loadStudyInfo();
    }

    public void onEvent(RegisterSuccessEvent event) {
        if (event != null) {
            refreshSignedInData();
        }
    }

    public void onEvent(SessionTimeOutEvent event) {
        if (event != null && homeAdapter != null) {
            homeAdapter.setStudyInfoEnabled(false);
        }
    }

    public void onEvent(SignInEvent event) {
        if (event != null) {
            refreshSignedInData();
        }
    }

    public void onEvent(SignInOtherDeviceEvent event) {
        if (event != null && homeAdapter != null) {
            homeAdapter.setStudyInfoEnabled(false);
        }
    }

    public void onEvent(SignOutEvent event) {
        if (event != null) {
            showSignedOutData();
        }
    }

    public void onEvent(VideoWatchCountChangedEvent event) {
        // Any non-empty event key is accepted. The model updates the count inside subjectQuery's
        // list, and the adapter is redrawn only when the model reports that it changed something.
        if (event != null && !TextUtils.isEmpty(event.getEventKey())) {
            if (HomeCoursesModel.getInstance().updatedCourseWatchCount(true, event.videoId, event.watchCount,
                    subjectQuery)) {
                homeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        // Load-more results are ignored here, and only events whose key equals subjectQuery are
        // handled.
        if (event != null && event.getType() != LoadDataType.LoadMore) {
            if (subjectQuery != null && subjectQuery.equals(event.getEventKey())) {
                VideoListData videoListData = HomeCoursesModel.getInstance().getVideoListData(subjectQuery);
                // When handleCommonStatus returns true for the list's status, the courses are
                // cleared and the no-network error row is shown.
                if (videoListData != null
                        && CommonResponseHandler.handleCommonStatus(listView.getContext(), videoListData.getStatus(),
                                videoListData.getErrorInfo())) {
                    homeAdapter.clearCourses();
                    showErrorType(ErrorType.NetworkNotAvailable);
                } else {
                    switch (event.getType()) {
                        case LoadFromCache:
                            break;
                        case Refresh:
                            listView.resetFooterText();
                            break;
                    }

                    if (!isVideoListEmpty(videoListData)) {
                        showVideoList(videoListData);
                        // 无网络连接时弹toast
                        if (event.getType() == LoadDataType.LoadFromCache
                                && !NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showToast(R.string.no_internet_available, ToastType.ERROR);
                        }

                        // The read request is skipped on the first Refresh completion after
                        // creation, and on the first one after the firstLoad reset in
                        // refreshSignedInData or showSignedOutData. Later refreshes send it
                        // whenever parseSubjectId returns zero or more.
                        if (event.getType() == LoadDataType.Refresh) {
                            if (!firstLoad) {
                                int subjectId = CourserUtils.parseSubjectId(subjectQuery);
                                if (subjectId >= 0) {
                                    RequestHelper.sendRequest(String.format(ApiUrls.videoListReadUrl, subjectId),
                                            getHostActivity());
                                }
                            }
                            firstLoad = false;
                        }
                    } else {
                        // An empty result shows NoData and clears any courses still in the
                        // adapter.
                        showErrorType(ErrorType.NoData);
                        homeAdapter.clearCourses();
                    }
                }

            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // Like the completed handler, this ignores load-more errors and events for other keys.
        if (event != null && event.getType() != LoadDataType.LoadMore) {
            if (subjectQuery.equals(event.getEventKey())) {
                if (listView != null) {
                    switch (event.getType()) {
                        case LoadFromCache:
                            // A failed cache load only clears cacheFirstLoad and shows no error.
                            cacheFirstLoad = false;
                            break;
                        case Refresh:
                            listView.resetFooterText();
                            VideoListData videoListData = HomeCoursesModel.getInstance()
                                    .getVideoListData(subjectQuery);

                            // With nothing cached, the error row shows Error when the network is
                            // up and NetworkNotAvailable when it is down.
                            if (isVideoListEmpty(videoListData)) {
                                showErrorType(NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext()) ? ErrorType.Error
                                        : ErrorType.NetworkNotAvailable);
                            } else {
                                // 有缓存的话显示缓存的，无网络时弹toast
                                showVideoList(videoListData);
                                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                    showToast(R.string.no_internet_available, ToastType.ERROR);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only Course items navigate; clicks on every other row type do nothing.
        Object itemData = parent.getAdapter().getItem(position);
        if (itemData != null && itemData instanceof Course) {
            ActivityNavigator.openCourseMain(getHostActivity(), (Course) itemData, TYPE_HOME);
            return;
        }

        if (homeAdapter.isStudyInfoShown() && position == 2) {
            // no action for the study info item
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Study info is requested again on every resume, as long as the user is signed in.
        loadStudyInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner playback runs only while the fragment is started; onStop pauses it.
        resumeAdapter();
    }

    @Override
    public void onStop() {
        pauseAdapter();
        super.onStop();
    }

    protected DataAdapter<Course> getAdapter() {
        return homeAdapter;
    }

    public void stopRefreshing() {
        // Banner停止播放
        pauseAdapter();
        refreshing = false;
    }

    public void reloadFromCache() {
        // 加载页面而非手动重新刷新。
        reload(false);
    }
}
