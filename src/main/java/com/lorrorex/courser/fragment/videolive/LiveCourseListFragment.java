/*
 * Builds a screen that shows a paged, pull-to-refresh list of live courses, with a filter popup
 * opened from the header. When the view is created, the filter sections are built from a filter
 * cached as JSON in CommonPrefs, or from a built-in default, and a fresh filter is requested from
 * LiveCourseFilterModel. The course list is loaded through the singleton LiveCoursesModel, whose
 * filter key and event key this fragment sets before each load. Load results come back as EventBus
 * events, and this fragment tells filter results from list results by their event key. Purchase,
 * sign-in, order-list and refresh events either reload the list or mark one course as bought.
 */
package com.lorrorex.courser.fragment.videolive;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.adapter.live.LiveCourseAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadEntryCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshOrderListEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.LiveCourseFilterModel;
import com.lorrorex.courser.model.LiveCoursesModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.model.contact.LiveCourseFilter;
import com.lorrorex.courser.model.contact.LiveCourseStatus;
import com.lorrorex.courser.model.contact.LiveCourseSubject;
import com.lorrorex.courser.model.contact.LiveCoursesData;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.filter.FilterView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveCourseListFragment extends RefreshLoadMoreListFragment<LiveCoursesData> implements View.OnClickListener {

    // views
    private HeadBar headBar;
    /**
     * The filter button and its container share one click handler, so a tap on either one toggles
     * the popup.
     */
    private View filterButton;
    private View filterButtonContainer;
    private FilterView filterView;
    /**
     * Created lazily on the first filter tap and reused after that, so its size is fixed from the
     * screen width at that moment.
     */
    private PopupWindow popupWindow;
    /**
     * Becomes true only after a filter result has been applied, so later retries skip the network
     * request for the filter. A filter load error sets it back to false.
     */
    private boolean filterRequested = false;

    // data
    private LiveCourseAdapter adapter;
    /**
     * Holds two sections, subject and status, built by buildFilterSections. It is replaced as a
     * whole each time a filter is applied.
     */
    private List<FilterSection> filterSections;
    /**
     * Holds the last confirmed filter element id, or "" when no filter is applied. The value the
     * model actually uses is pushed to LiveCoursesModel.
     */
    private String filterKey;

    // listeners
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton type) {
            switch (type) {
                case Left:
                case Back:
                    finishActivity();
                    break;
            }
        }
    };

    private FilterView.FilterViewListener filterListener = new FilterView.FilterViewListener() {
        @Override
        public void onRetry() {

        }

        @Override
        public void onFilterConfirmed(String filterId, String filterName) {
            // A null or empty id becomes "", so the model never receives a null key.
            filterKey = TextUtils.isEmpty(filterId) ? "" : filterId;
            LiveCoursesModel.getInstance().setFilterKey(filterKey);
            refreshCourses();
        }
    };

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_live_livecourselistfragment, null);

        headBar = (HeadBar) contentView.findViewById(R.id.header_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);

        filterButton = contentView.findViewById(R.id.header_filter_btn);
        filterButtonContainer = contentView.findViewById(R.id.header_filter_btn_container);

        filterButton.setOnClickListener(this);
        filterButtonContainer.setOnClickListener(this);

        // LiveCoursesModel is a singleton, so the key is reset here to keep a filter from an
        // earlier screen instance from carrying into this one.
        LiveCoursesModel.getInstance().setFilterKey("");

        // The network filter result arrives later through onEvent. Until then the popup shows the
        // cached or default sections built below.
        loadFilterIfNeeded();

        filterView = new FilterView(getActivity());
        filterView.setOnFilterListener(filterListener);

        LiveCourseFilter filter = readCachedFilter();

        // The default is used only when nothing has been cached yet. A cached filter is written by
        // saveFilter after a successful network load.
        if (filter != null) {
            buildFilterSections(filter);
            filterView.setData(filterSections);
        } else {
            // default filter
            buildFilterSections(createDefaultFilter());
            filterView.setData(filterSections);
        }

        return contentView;
    }

    @Override
    protected void onRetry() {
        // The filter fetch is retried together with the list, so an offline first launch can still
        // pick up the server filter once the network returns.
        loadFilterIfNeeded();
        super.onRetry();
    }

    @Override
    protected int getListViewId() {
        return R.id.livecourse_listview;
    }

    @Override
    protected void initData() {
        // The adapter is created once and kept, so initData can run again without losing the
        // loaded courses.
        if (adapter == null) {
            adapter = new LiveCourseAdapter(getHostActivity());
        }

        listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_live_courses_label),
                getHostActivity().getString(R.string.pull_refresh_live_courses_label));

        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<LiveCoursesData> getModel() {
        return LiveCoursesModel.getInstance();
    }

    @Override
    protected void initViews() {
        // The singleton model's event key is set to this fragment's key, so its load events pass
        // the key check in onEvent.
        LiveCoursesModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        // The list is always fetched from the network rather than read from the model cache.
        return false;
    }

    @Override
    protected String getEventKey() {
        return LiveCourseListFragment.class.getSimpleName();
    }

    @Override
    public boolean handleBackKey() {
        // Any open filter popup is hidden first, and then the whole activity is closed. Returning
        // true marks the back key as consumed.
        hideFilterPopup();
        finishActivity();

        return true;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return getCourseAdapter();
    }

    protected DataAdapter<LiveCourse> getCourseAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_container:
                finishActivity();
                break;
            case R.id.header_filter_btn_container:
            case R.id.header_filter_btn:
                toggleFilterPopup();
                break;
        }
    }

    public void onEvent(PayInfo event) {

        // Only live-course purchases are handled. The extra carries the purchased course's product
        // id as a decimal string.
        if (event == null || !"productLive".equals(event.getProductId()) || event.getExtra() == null) {
            return;
        }

        try {

            // A non-numeric extra throws NumberFormatException here, and the catch below swallows
            // it, so the event is silently ignored.
            int productId = Integer.valueOf(event.getExtra());

            // Nothing to update when no list has been loaded or the loaded list is empty.
            if (getModel().getResult() == null || ((LiveCoursesData) getModel().getResult()).getLives() == null || !(((LiveCoursesData) getModel().getResult()).getLives().size() > 0)) {
                return;
            }

            List<LiveCourse> lives = ((LiveCoursesData) getModel().getResult()).getLives();

            for (int i = 0; i < lives.size(); i++) {
                LiveCourse item = lives.get(i);

                if (item != null) {
                    // Example: with extra "12", the first course whose product_id is 12 is marked
                    // bought and the list redraws. Any later duplicates are left as they are.
                    if (item.product_id == productId) {
                        item.has_bought = true;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        } catch (Exception ex) {

        }
    }

    public void onEvent(RefreshDataEvent event) {
        // Only refresh events addressed to this fragment's event key cause a reload.
        if (event != null && getEventKey().equals(event.getEventKey())) {
            refreshCourses();
        }
    }
    
    public void onEvent(RefreshOrderListEvent event) {
	if (event != null) {
	    refreshCourses();
	 }
    }

    public void onEvent(SignInEvent event) {
        if (event != null) {
            refreshCourses();
        }
    }

    /**
     * Signing out leaves the list unchanged.
     */
    public void onEvent(SignOutEvent event) {
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        // The filter key is checked first, because both models post the same event type and differ
        // only by key.
        if (event != null && getFilterEventKey().equals(event.getEventKey())) {
            handleFilterLoaded(event);
        } else if (event != null && getEventKey().equals(event.getEventKey())) {
            // When CommonResponseHandler returns true for the response status and error info, the
            // list is not updated and the network error view is shown instead.
            if (getModel() != null && getModel().getResult() != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), ((LiveCoursesData) getModel().getResult()).getStatus(), ((LiveCoursesData) getModel().getResult()).getErrorInfo())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                return;
            }
            switch (event.getType()) {
                case LoadMore:
                    // Tells the list footer whether another page exists: 1 if the model reports
                    // more, 0 if not.
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    break;
                case Refresh:
                    listView.resetFooterText();
                    // A refresh that returns no courses shows the NoData view. The adapter is not
                    // cleared, because setCourses below runs only for a non-empty list.
                    if (getModel().getResult() == null || !(((LiveCoursesData) getModel().getResult()).getLives() != null && ((LiveCoursesData) getModel().getResult()).getLives().size() > 0)) {
                        showError(BaseErrorView.ErrorType.NoData);
                    } else {
                        hideError();
                    }
                    break;
            }
            if (getModel().getResult() != null && (((LiveCoursesData) getModel().getResult()).getLives() != null && ((LiveCoursesData) getModel().getResult()).getLives().size() > 0)) {
                adapter.setCourses(((LiveCoursesData) getModel().getResult()).getLives());
            }
            // clear the new flag of the live entry
            if(EntryCacheHelper.getInstance().getEntryData() != null){
                List<EntryItem> entryItemList = EntryCacheHelper.getInstance().getEntryData().getEntries();
                if(entryItemList != null){
                    for(EntryItem entryItem : entryItemList){
                        // Only the first entry whose forward string matches is updated, because of
                        // the break below.
                        if("lexuegaokao://live".equals(entryItem.getForward())){
                            entryItem.setHasNew(false);
                            EventBus.getDefault().post(LoadEntryCompletedEvent.build(true, LoadDataType.LoadFromCache, EntryCacheHelper.getInstance().getEntryData()));
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        if (event != null && getFilterEventKey().equals(event.getEventKey())) {
            handleFilterError(event);
        } else if (event != null && event.getEventKey().equals(getEventKey())) {
            switch (event.getType()) {
                case Refresh:
                    listView.resetFooterText();
                    // If an earlier refresh already filled the model, the list stays visible after
                    // the failed refresh. The network error view is shown only when the device is
                    // offline.
                    if (getModel() != null && getModel().getResult() != null && !getModel().isEmpty()) {
                        hideError();
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                    } else {
                        // With nothing loaded, the error view tells being offline apart from any
                        // other failure.
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                        } else {
                            showError(BaseErrorView.ErrorType.Error);
                        }
                    }
                    break;
                case LoadMore:
                    // On a failed next-page load, the footer's has-more state is updated, and a
                    // toast is shown only when the failure coincides with being offline.
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, not the field, so the lookup uses the
        // position the list view itself reports.
        Object item = parent.getAdapter().getItem(position);
        CourserApplication.getAppDelegate().onEvent("LiveList");
        if (item != null && item instanceof LiveCourse) {
            // Status 4 opens the recorded video by video_id. Every other status opens the live
            // detail page. The two checks are mutually exclusive.
            if(((LiveCourse) item).live_status != 4 ) {
                ActivityNavigator.openLiveDetail(getHostActivity(), (LiveCourse) item);
            }
            if(((LiveCourse) item).live_status == 4) {
                ActivityNavigator.openCourseByVideoId(getHostActivity(), ((LiveCourse) item).video_id);
            }
        }
    }

    private LiveCourseFilter readCachedFilter() {
        // An empty or missing preference yields null, which makes the caller use the default
        // filter. Malformed JSON makes Gson throw here.
        String json = CommonPrefs.getInstance(getHostActivity()).getLiveCourseFilter();

        LiveCourseFilter filter = null;
        if (!TextUtils.isEmpty(json)) {
            filter = new Gson().fromJson(json, LiveCourseFilter.class);
        }

        return filter;
    }

    private LiveCourseFilter createDefaultFilter() {
        // Both lists are attached to the filter before they are filled, because the filter holds
        // the same list objects that are added to below.
        List<LiveCourseSubject> liveCourseSubjects = new ArrayList<LiveCourseSubject>();
        List<LiveCourseStatus> liveCourseStatus = new ArrayList<LiveCourseStatus>();

        LiveCourseFilter filter = new LiveCourseFilter();
        filter.setSubjectList(liveCourseSubjects);
        filter.setStatusList(liveCourseStatus);

        LiveCourseSubject allSubject = new LiveCourseSubject();
        // Id 0 is the catch-all entry. buildFilterSections preselects id 0 in each section.
        allSubject.setSubjectId(0);
        allSubject.setSubjectName("全部");
        liveCourseSubjects.add(allSubject);

        LiveCourseSubject mathSubject = new LiveCourseSubject();
        mathSubject.setSubjectId(1);
        mathSubject.setSubjectName("数学");
        liveCourseSubjects.add(mathSubject);

        LiveCourseSubject chemSubject = new LiveCourseSubject();
        chemSubject.setSubjectId(2);
        chemSubject.setSubjectName("化学");
        liveCourseSubjects.add(chemSubject);

        LiveCourseSubject phySubject = new LiveCourseSubject();
        phySubject.setSubjectId(3);
        phySubject.setSubjectName("物理");
        liveCourseSubjects.add(phySubject);

        LiveCourseSubject bioSubject = new LiveCourseSubject();
        bioSubject.setSubjectId(4);
        bioSubject.setSubjectName("生物");
        liveCourseSubjects.add(bioSubject);

        LiveCourseStatus allStatus = new LiveCourseStatus();
        // Status ids run from 0 to 4. Status 4 matches the live_status value that onItemClick
        // routes to video playback.
        allStatus.setStatusId(0);
        allStatus.setStatusName("全部");
        liveCourseStatus.add(allStatus);

        LiveCourseStatus bmzStatus = new LiveCourseStatus();
        bmzStatus.setStatusId(1);
        bmzStatus.setStatusName("报名中");
        liveCourseStatus.add(bmzStatus);

        LiveCourseStatus zbzStatus = new LiveCourseStatus();
        zbzStatus.setStatusId(2);
        zbzStatus.setStatusName("直播中");
        liveCourseStatus.add(zbzStatus);

        LiveCourseStatus jieshuStatus = new LiveCourseStatus();
        jieshuStatus.setStatusId(3);
        jieshuStatus.setStatusName("已结束");
        liveCourseStatus.add(jieshuStatus);

        LiveCourseStatus zblxStatus = new LiveCourseStatus();
        zblxStatus.setStatusId(4);
        zblxStatus.setStatusName("直播录像");
        liveCourseStatus.add(zblxStatus);

        return filter;
    }

    /**
     * Shows the loading view, then after 3000 ms on the main handler fills the adapter with four
     * sample courses, one for each status 1 to 4.
     */
    private void loadDemoCourses() {
        try {
            showError(BaseErrorView.ErrorType.Loading);
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<LiveCourse> courses = new ArrayList<LiveCourse>();
                    // 测试
                    LiveCourse liveCourseA = new LiveCourse();
                    liveCourseA.live_id = 10001;
                    liveCourseA.live_name = "liveA";
                    liveCourseA.live_cover = new ImageInfo();
                    liveCourseA.live_cover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";
                    liveCourseA.live_status = 1;
                    liveCourseA.live_date = "11.30";
                    liveCourseA.live_start = "10:00";
                    liveCourseA.live_end = "11:30";
                    liveCourseA.left_head = 99;
                    courses.add(liveCourseA);
                    LiveCourse liveCourseB = new LiveCourse();
                    liveCourseB.live_id = 10002;
                    liveCourseB.live_name = "liveB";
                    liveCourseB.live_cover = new ImageInfo();
                    liveCourseB.live_cover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";
                    liveCourseB.live_status = 2;
                    liveCourseB.live_date = "11.30";
                    liveCourseB.live_start = "10:00";
                    liveCourseB.live_end = "11:30";
                    liveCourseB.left_head = 90;
                    courses.add(liveCourseB);
                    LiveCourse liveCourseC = new LiveCourse();
                    liveCourseC.live_id = 10003;
                    liveCourseC.live_name = "liveC";
                    liveCourseC.live_cover = new ImageInfo();
                    liveCourseC.live_cover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";

                    liveCourseC.live_status = 3;
                    liveCourseC.live_date = "11.30";
                    liveCourseC.live_start = "10:00";
                    liveCourseC.live_end = "11:30";
                    liveCourseC.left_head = 91;
                    courses.add(liveCourseC);
                    LiveCourse liveCourseD = new LiveCourse();
                    liveCourseD.live_id = 10004;
                    liveCourseD.live_name = "liveC";
                    liveCourseD.live_cover = new ImageInfo();
                    liveCourseD.live_cover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";
                    liveCourseD.live_status = 4;
                    liveCourseD.live_date = "11.30";
                    liveCourseD.live_start = "10:00";
                    liveCourseD.live_end = "11:30";
                    liveCourseD.left_head = 92;
                    courses.add(liveCourseD);

                    listView.resetFooterText();
                    LiveCourseListFragment.this.hideError();
                    adapter.setCourses(courses);
                }
            }, 3000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createPopupWindow(View anchor) {
        if (popupWindow == null) {
            // The popup is created once, sized to the full screen width in pixels and wrapped to
            // its content's height.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            popupWindow = new PopupWindow(null, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable lets the popup take key and touch input while it is open.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    private void handleFilterLoaded(LoadDataCompletedEvent event) {
        switch (event.getType()) {
            // Only a Refresh completion applies the filter. Other load types of the filter model
            // are ignored.
            case Refresh:
                applyCachedFilter();
                break;
        }
    }

    private void handleFilterError(LoadDataErrorEvent event) {
        // Clearing the flag lets the next onRetry or refresh request the filter again.
        resetFilterRequested();
    }

    private void buildFilterSections(LiveCourseFilter filter) {
        // A null filter leaves the previous filterSections untouched.
        if (filter != null) {
            filterSections = new ArrayList<FilterSection>();

            FilterSection sub_classSection = new FilterSection();
            // Each section's filter key names the request parameter, and each element id is the
            // numeric id written as a string. For example, subject id 3 becomes element id "3".
            sub_classSection.setFilterKey("subject_id");
            sub_classSection.setFilterName("科目");

            List<FilterElement> subjectSectionElement = new ArrayList<FilterElement>();
            if (filter.getSubjectList() != null) {
                for (int i = 0; i < filter.getSubjectList().size(); i++) {
                    LiveCourseSubject item = filter.getSubjectList().get(i);
                    FilterElement filterElement = new FilterElement();
                    filterElement.setElementName(item.getSubjectName());
                    filterElement.setElementId("" + item.getSubjectId());
                    filterElement.setItemSelected(false);
                    // Every element starts unselected, and only the id 0 entry is selected. A
                    // reload therefore resets the popup to the unfiltered choice.
                    if (item.getSubjectId() == 0)
                        filterElement.setItemSelected(true);
                    subjectSectionElement.add(filterElement);
                }
            }
            sub_classSection.setFilterElements(subjectSectionElement);

            filterSections.add(sub_classSection);

            FilterSection statusSection = new FilterSection();
            statusSection.setFilterKey("status");
            statusSection.setFilterName("状态");

            List<FilterElement> statusSectionElement = new ArrayList<FilterElement>();

            if (filter.getStatusList() != null) {
                for (int i = 0; i < filter.getStatusList().size(); i++) {
                    LiveCourseStatus item = filter.getStatusList().get(i);
                    FilterElement statusElement = new FilterElement();
                    statusElement.setElementName(item.getStatusName());
                    statusElement.setElementId("" + item.getStatusId());
                    statusElement.setItemSelected(false);
                    statusSectionElement.add(statusElement);
                    // Setting the selection after the element is added still takes effect, because
                    // the list holds the same object.
                    if (item.getStatusId() == 0)
                        statusElement.setItemSelected(true);
                }
            }

            statusSection.setFilterElements(statusSectionElement);

            filterSections.add(statusSection);
        }
    }

    private void showFilterPopup(View anchor) {
        if (filterView == null) {
            filterView = new FilterView(getActivity());
            filterView.setOnFilterListener(filterListener);
        }
        createPopupWindow(anchor);

        // The popup is handed to the filter view before it is shown. The same window is reused, so
        // its content view is reset on every open.
        filterView.popupWindow = popupWindow;
        popupWindow.setContentView(filterView);
        // Anchored to the window's decor view from toggleFilterPopup, the popup appears at the
        // bottom of the screen.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        filterView.show();
        filterView.setFocusable(true);
        filterView.setFocusableInTouchMode(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void saveFilter(LiveCourseFilter filter) {
        if (filter != null) {
            // The whole filter is stored as JSON in CommonPrefs. readCachedFilter parses it back
            // when the view is next created.
            String json = new Gson().toJson(filter);
            CommonPrefs.getInstance(getHostActivity()).setLiveCourseFilter(json);
        }
    }

    private void refreshCourses() {
        // The loading view is shown before the request starts, so the old list is covered while
        // the reload runs.
        showError(BaseErrorView.ErrorType.Loading);
        // The event key is set again because the model is a shared singleton, and the completion
        // event must route back to this fragment.
        LiveCoursesModel.getInstance().setEventKey(getEventKey());
        // Goes through this class's onRetry, so a filter fetch is also attempted when one is still
        // needed, before the base class retry.
        onRetry();
    }

    private void finishActivity() {
        getActivity().finish();
    }

    private void toggleFilterPopup() {
        // Each tap opens the popup. Despite the method's name, no branch here closes it.
        showFilterPopup(getActivity().getWindow().getDecorView());
    }

    private void hideFilterPopup() {
        // The popup is hidden only when both the window and the filter view report that they are
        // showing.
        if (popupWindow != null && popupWindow.isShowing() &&
                filterView != null && filterView.isShowing()) {
            filterView.hide();
        }
    }

    private String getFilterEventKey() {
        // This yields "LiveCourseListFragmentfilter", which is distinct from getEventKey. The two
        // models' events can then pass through the same handlers and still be told apart.
        return LiveCourseListFragment.class.getSimpleName() + "filter";
    }

    private void loadFilterIfNeeded() {
        // The filter is skipped when it was already applied or the device is offline. Offline
        // attempts are simply retried on the next onRetry.
        if (!filterRequested && NetworkUtil.isNetworkAvailable(getActivity())) {
            // register event
            LiveCourseFilterModel.getInstance().setEventKey(getFilterEventKey());

            // load filter; the result arrives through the event bus
            LiveCourseFilterModel.getInstance().loadData();
        }
    }

    private void resetFilterRequested() {
        filterRequested = false;
    }

    private void applyCachedFilter() {
        // A null model result changes nothing, so filterRequested stays false and a later retry
        // fetches the filter again.
        if (LiveCourseFilterModel.getInstance().getResult() != null) {
            filterRequested = true;
            // The server filter rebuilds the popup sections and is then cached, so the next launch
            // starts from it instead of the default.
            buildFilterSections(LiveCourseFilterModel.getInstance().getResult());
            filterView.setData(filterSections);
            saveFilter(LiveCourseFilterModel.getInstance().getResult());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
