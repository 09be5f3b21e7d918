/*
 * Hosts a two-page ViewPager, purchased courses at index 0 and downloading tasks at index 1, with
 * a PageTitleBar kept in step in both directions, a storage-space label and a subject filter popup
 * whose button shows only on page 0. Filter sections come from the Gson JSON saved in CommonPrefs,
 * or from four built-in subjects when none is saved. They are replaced and saved again when
 * HomeCoursesModel reports loaded subjects through a LoadSubjectCompletedEvent. Confirming a
 * filter stores its key in MyCoursesModel and reloads the course page. Storage figures are
 * computed on a single-thread executor and posted to the main handler, and EventBus registration
 * lasts from onCreateView to onDestroyView.
 */
package com.lorrorex.courser.fragment.download;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.bean.DownloadEvent;
import com.lorrorex.courser.bean.LoadSubjectCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.fragment.course.MyCourseFragment;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.MyCoursesModel;
import com.lorrorex.courser.model.contact.CourseFilter;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.filter.FilterView;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载页
 *
 */
public class DownloadFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 滑动的标题
     */
    private PageTitleBar titleBar;
    /**
     * 展示Fragment的ViewPager控件
     */
    private ViewPager viewPager;

    /**
     * Fragment适配器
     */
    private CommonFragmentPagerAdapter pagerAdapter;

    /**
     * Bound to the thread that constructs the fragment; storageUpdater uses it to move setText off
     * the executor thread, and refreshRunnable is posted through it.
     */
    private Handler handler = new Handler();
    /**
     * 内存卡空间文案
     */
    private TextView storageSpaceText;
    /**
     * 文案格式
     */
    private String storageSpaceFormat;

    /**
     * Position in this list equals tab position and ViewPager page, so onTitleSelected indexes it
     * directly.
     */
    private List<Fragment> fragments;

    /**
     * A new executor is made in each onCreateView and shut down in onDestroyView; onEvent checks
     * isShutdown before submitting.
     */
    private ExecutorService executor;

    private MyCourseFragment myCourseFragment;
    /**
     * Public so DownloadedFragment can read it; only title taps update it, and swipes handled in
     * onPageSelected do not.
     */
    public int selectedTab = 0;

    private View filterButton;

    private View filterButtonContainer;

    private FilterView filterView;

    private PopupWindow popupWindow;

    /**
     * Holds the last confirmed key, with a null or empty key stored as "".
     */
    private String filterKey;

    /**
     * Replaced on each buildFilterSections call with a non-null filter; a null filter leaves the
     * previous list in place.
     */
    private List<FilterSection> filterSections;

    /**
     * 获取当前剩余和总的内存空间大小
     */
    private Runnable storageUpdater = new Runnable() {
        @Override
        public void run() {
            // Both size queries run on the executor thread, and only the text update is posted
            // back to the handler.
            final String available = FileUtils.getAvailableSpace(StoragePaths
                    .getRootPath());
            final long total = DeviceUtils.getTotalStorageSize();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // available is already a formatted string, while total is a raw byte count
                    // formatted here before both fill storageSpaceFormat.
                    storageSpaceText.setText(String.format(
                            storageSpaceFormat, available, FileUtils.formatSize(total)));
                }
            });
        }
    };

    /**
     * 刷新页面
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Jumps to page 0 without animation and shows the filter button, since page 0 is the
            // only page that filters.
            viewPager.setCurrentItem(0, false);
            setFilterButtonVisible(true);
        }
    };

    private void initPopupWindow(View parent) {
        // Built once and reused, as wide as the display in pixels and as tall as its content.
        if (popupWindow == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            popupWindow = new PopupWindow(null, metrics.widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable so the popup takes input focus, and outside-touchable so touches outside
            // it are also delivered to it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * Builds one section keyed "subject_id": a preselected "全部" element with an empty id first,
     * then one element per subject that passes the id check, so four qualifying subjects give five
     * elements.
     */
    private void buildFilterSections(CourseFilter filter) {
        if (filter != null) {
            filterSections = new ArrayList<FilterSection>();
            FilterSection subjectSection = new FilterSection();
            subjectSection.setFilterKey("subject_id");
            subjectSection.setFilterName("科目");
            List<FilterElement> subjectElements = new ArrayList<FilterElement>();
            FilterElement allSubjectElement = new FilterElement();
            allSubjectElement.setElementName("全部");
            allSubjectElement.setElementId("");
            allSubjectElement.setItemSelected(true);
            subjectElements.add(allSubjectElement);
            if (filter.getSubjectList() != null) {
                for (int i = 0; i < filter.getSubjectList().size(); i++) {
                    Subject subject = filter.getSubjectList().get(i);
                    // 跳过id为100及无效id的科目
                    if (subject.video_subject_id != Subject.RECOMMEND_ID && subject.video_subject_id>0) {
                        FilterElement subjectElement = new FilterElement();
                        subjectElement.setElementName(subject.getSubjectName());
                        // The numeric id becomes a string through concatenation, e.g. 5 becomes
                        // "5".
                        subjectElement.setElementId(subject.getSubjectId() + "");
                        subjectElement.setItemSelected(false);
                        // A subject with id HIGH_SCHOOL_ALL is also marked selected, next to "全部".
                        if (subject.getSubjectId() == Subject.HIGH_SCHOOL_ALL) {
                            subjectElement.setItemSelected(true);
                        }
                        subjectElements.add(subjectElement);
                    }
                }
            }
            subjectSection.setFilterElements(subjectElements);
            filterSections.add(subjectSection);
        }
    }

    private void setFilterButtonVisible(boolean isVisible) {
        if (filterButtonContainer != null) {
            filterButtonContainer.setVisibility(isVisible ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * 筛选面板回调监听
     **/
    private FilterView.FilterViewListener filterListener = new FilterView.FilterViewListener() {
        @Override
        public void onRetry() {

        }

        @Override
        public void onFilterConfirmed(String key, String value) {
            // Normalizes the key so MyCoursesModel never gets null from here.
            filterKey = TextUtils.isEmpty(key) ? "" : key;
            MyCoursesModel.getInstance().setFilterKey(filterKey);
            // Reloads only if the course page is visible.
            refreshMyCourses();
        }
    };

    private void showFilterPopup(View parent) {
        // Created lazily only as a fallback, because onCreateView normally creates it first.
        if (filterView == null) {
            filterView = new FilterView(getActivity());
            filterView.setOnFilterListener(filterListener);
        }

        initPopupWindow(parent);
        // FilterView gets the shared popup before it becomes the popup's content.
        filterView.popupWindow = popupWindow;
        popupWindow.setContentView(filterView);

        // Anchored to the bottom of the given view with zero offsets; update() then applies the
        // current size and flags.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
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

    /**
     * Serializes the filter to JSON in CommonPrefs, which loadSavedFilter reads back on the next
     * view creation; a null filter saves nothing.
     */
    private void saveFilter(CourseFilter filter) {
        if (filter != null) {
            Gson gson = new Gson();
            String content = gson.toJson(filter);
            CommonPrefs.getInstance(getHostActivity()).setCourseFilter(content);
        }
    }

    /**
     * Makes a new page list on each call and records page 0 for refreshMyCourses. The order must
     * match getTabTitles.
     */
    private List<Fragment> createFragments() {
        fragments = new ArrayList<>();
        Fragment myCourseFragment = new MyCourseFragment();
        Fragment downloadingFragment = new DownloadingFragment();
        fragments.add(myCourseFragment);
        fragments.add(downloadingFragment);
        /**
         * 记录MyCourseFragment 对象，方便在筛选后调用该类中的刷新方法
         */
        this.myCourseFragment = (MyCourseFragment) fragments.get(0);
        return fragments;
    }


    private String[] getTabTitles() {
        // Two titles in the same order as createFragments.
        return new String[]{getResources().getString(R.string.my_course_bought_tip), getResources().getString(R.string.my_downloaded_course_title)};
    }

    private void refreshMyCourses() {
        // Skips the reload when the course page is not visible.
        if (myCourseFragment != null && myCourseFragment.isVisible()) {
            myCourseFragment.reloadCourses();
        }
    }

    private void showFilterPopupAtDecor() {
        showFilterPopup(getActivity().getWindow().getDecorView());
    }

    private void hideFilterPopup() {
        // Hides only when both the popup and the filter view report that they are showing.
        if (popupWindow != null && popupWindow.isShowing()
                && filterView != null && filterView.isShowing()) {
            filterView.hide();
        }
    }

    /**
     * Becomes true only when applySubjects gets a non-empty list; a failure event resets it so a
     * later loadSubjectsIfNeeded can request again.
     */
    private boolean subjectsLoaded = false;

    private void loadSubjectsIfNeeded() {
        // Skipped when subjects are already applied or the network is down; the result arrives
        // later as a LoadSubjectCompletedEvent.
        if (!subjectsLoaded && NetworkUtil.isNetworkAvailable(getActivity())) {
            HomeCoursesModel.getInstance().loadSubjectData();
        }
    }

    private void resetSubjectsLoaded() {
        subjectsLoaded = false;
    }

    /**
     * A null or empty subject list leaves the flag false and the current sections untouched;
     * otherwise the sections are rebuilt, pushed to filterView and saved for the next view
     * creation.
     */
    private void applySubjects() {
        List<Subject> subjects = HomeCoursesModel.getInstance().getSubjects();
        if (subjects != null && subjects.size() > 0) {
            subjectsLoaded = true;
            CourseFilter filter = new CourseFilter();
            filter.setSubjectList(subjects);
            buildFilterSections(filter);
            filterView.setData(filterSections);
            saveFilter(filter);
        }
    }

    /**
     * Returns null when nothing is stored; a malformed JSON string is not caught here.
     */
    private CourseFilter loadSavedFilter() {
        String content = CommonPrefs.getInstance(getHostActivity()).getCourseFilter();
        Gson gson = new Gson();
        CourseFilter filter = null;
        if (!TextUtils.isEmpty(content)) {
            filter = gson.fromJson(content, CourseFilter.class);
        }
        return filter;
    }

    /**
     * Fallback used by onCreateView only when no filter has been saved, holding four subjects in a
     * fixed order.
     */
    private CourseFilter createDefaultFilter() {
        List<Subject> subjectList = new ArrayList<>();
        CourseFilter filter = new CourseFilter();
        filter.setSubjectList(subjectList);

        Subject subject1 = new Subject();
        subject1.setSubjectId(Subject.HIGH_SCHOOL_MATHS);
        subject1.setSubjectName("数学");
        subjectList.add(subject1);

        Subject subject2 = new Subject();
        subject2.setSubjectId(Subject.HIGH_SCHOOL_CHEMISTRY);
        subject2.setSubjectName("化学");
        subjectList.add(subject2);

        Subject subject3 = new Subject();
        subject3.setSubjectId(Subject.HIGH_SCHOOL_PHYSICS);
        subject3.setSubjectName("物理");
        subjectList.add(subject3);

        Subject subject4 = new Subject();
        subject4.setSubjectId(Subject.HIGH_SCHOOL_BIOLOGY);
        subject4.setSubjectName("生物");
        subjectList.add(subject4);
        return filter;
    }

    @Override
    public void onClick(View v) {
        // The container and the button inside it both open the same popup.
        switch (v.getId()) {
            case R.id.header_filter_btn_container:
            case R.id.header_filter_btn:
                showFilterPopupAtDecor();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_downloadfragment,
                null);
        titleBar = (PageTitleBar) v
                .findViewById(R.id.downloadfragment_pagetitlebar);
        viewPager = (ViewPager) v.findViewById(R.id.downloadfragment_viewpager);
        storageSpaceText = (TextView) v
                .findViewById(R.id.downloadfragment_storage_space_textview);

        /** 设置页面标题 **/
        titleBar.setTitles(getTabTitles(), 0);

        /**
         * 添加顶部标签点击监听
         */
        titleBar.setOnTitleClickListener(new PageTitleBar.OnTitleClickListener() {
            @Override
            public void onTitleSelected(int position) {
                // The filter button is hidden first and shown again only when the tapped page is
                // the course page.
                selectedTab = position;
                Fragment f = fragments.get(position);
                setFilterButtonVisible(false);
                if (f instanceof DownloadedFragment) {
                    ((DownloadedFragment) f).refresh();
                } else if (f instanceof DownloadingFragment) {
                    CourserApplication.getAppDelegate().onEvent("Download");
                    ((DownloadingFragment) f).reload();
                } else if (f instanceof MyCourseFragment) {
                    setFilterButtonVisible(true);
                    CourserApplication.getAppDelegate().onEvent("Purchased");
                }
                // Switching without animation also triggers onPageSelected, which selects the
                // title and sets the button again.
                viewPager.setCurrentItem(position, false);
            }
        });

        /**
         * 设置ViewPager事件监听
         */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title bar in step with swipes; the filter button shows only on page 0.
                titleBar.selectTitle(position);
                if (position == 0) {
                    setFilterButtonVisible(true);
                } else {
                    setFilterButtonVisible(false);
                }
            }
        });
        filterButton = v.findViewById(R.id.header_filter_btn);
        filterButtonContainer = v.findViewById(R.id.header_filter_btn_container);
        // Both views route to onClick, which opens the filter popup.
        filterButton.setOnClickListener(this);
        filterButtonContainer.setOnClickListener(this);

        // Uses the child fragment manager so the pages are nested in this fragment.
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(),
                createFragments());
        viewPager.setAdapter(pagerAdapter);

        storageSpaceFormat = getResources().getString(
                R.string.download_course_storage_space_title);
        // Registers only after the views and fragments exist, because the handlers touch them.
        EventBus.getDefault().register(this);
        // The GlobalData flag asks to open directly on the downloading page; onDestroy clears it.
        if (GlobalData.getInstance().isToDownload()) {
            // 跳到下载中页面
            viewPager.setCurrentItem(1);
            /** 刷新下载中页面 **/
            ((DownloadingFragment) fragments.get(1)).reload();
            setFilterButtonVisible(false);
        }
        // Each view creation resets the model's key to unfiltered, while the filterKey field keeps
        // its old value.
        MyCoursesModel.getInstance().setFilterKey("");
        loadSubjectsIfNeeded();
        // A new filter view is made for each view creation, and showFilterPopup reuses it.
        filterView = new FilterView(getActivity());
        filterView.setOnFilterListener(filterListener);
        // Saved subjects are preferred over the defaults; a pending subject load may later replace
        // either through applySubjects.
        CourseFilter savedFilter = loadSavedFilter();
        if (savedFilter != null) {
            buildFilterSections(savedFilter);
            filterView.setData(filterSections);
        } else {
            CourseFilter defaultFilter = createDefaultFilter();
            buildFilterSections(defaultFilter);
            filterView.setData(filterSections);
        }
        // A fresh executor is needed because the previous one was shut down in onDestroyView.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(storageUpdater);
        return v;
    }

    @Override
    public void onDestroy() {
        // Clears the flag so the next creation does not jump to the downloading page again.
        GlobalData.getInstance().setToDownload(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration and executor setup from onCreateView; shutdown lets a storage
        // update that is already running finish.
        EventBus.getDefault().unregister(this);
        executor.shutdown();
        super.onDestroyView();
    }

    /**
     * 下载影响内存空间大小进行重新刷新
     **/
    public void onEvent(DownloadEvent event) {
        if (event != null
                && DownloadManagerService.class.getSimpleName().equals(
                event.getEventKey())) {
            // Per the case comment, only status 8 changes free space, so only it recomputes the
            // storage text.
            switch (event.getStatus()) {
                // 删除下载后发出的状态
                case 8:
                    // An executor that has been shut down would reject the task with
                    // RejectedExecutionException.
                    if (!executor.isShutdown()) {
                        executor.execute(storageUpdater);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onEvent(LoadSubjectCompletedEvent event) {
        // Success applies the loaded subjects, and failure clears the flag so the load can be
        // retried.
        if (event != null) {
            if (event.isSuccess) {
                applySubjects();
            } else {
                resetSubjectsLoaded();
            }
        }
    }

    public void onEvent(RefreshDataEvent event) {
        if (event != null && DownloadFragment.class.getSimpleName().equals(event.getEventKey())) {
            // Removing a pending post first means a burst of events queues only one refresh.
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

}
