/*
 * Hosts the two lesson tabs in a ViewPager, with unfinished lessons at index 0 and finished
 * lessons at index 1, kept in step with a PageTitleBar. Tapping a title clears that tab's filter
 * key and reloads it; swiping selects the matching title. The subject filter, opened from the
 * header, is built in each onCreateView from filter JSON saved in CommonPrefs, or from a built-in
 * list of four subjects when nothing is saved. When HomeCoursesModel posts
 * LoadSubjectCompletedEvent with subjects, the filter is rebuilt and saved for next time.
 * Confirming a filter writes the chosen key into the current tab's model and reloads that tab.
 */
package com.lorrorex.courser.fragment.studycenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.bean.LoadSubjectCompletedEvent;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.MyCompletedLessonsModel;
import com.lorrorex.courser.model.MyLessonsModel;
import com.lorrorex.courser.model.contact.CourseFilter;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.filter.FilterView;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyStudyLessonsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Updated only by title taps; swiping between pages does not change it.
     */
    public int currentTab = 0;
    private ViewPager viewPager;
    private CommonFragmentPagerAdapter pagerAdapter;
    private PageTitleBar titleBar;
    private List<Fragment> fragments;
    private MyIncompleteLessonsFragment incompleteFragment;
    private View filterButton;
    private View downloadButton;
    private FilterView filterView;
    private PopupWindow filterPopup;
    /**
     * The last confirmed filter result, or "" when that result was null or empty.
     */
    private String filterKeyword;

    /**
     * Replaced on each successful buildFilterSections call; it always holds a single subject
     * section.
     */
    private List<FilterSection> filterSections;

    /**
     * Set once subjects have been applied, so loadSubjectsIfNeeded stops asking. A failed subject
     * load clears it.
     */
    private boolean subjectsLoaded = false;

    private void showFilterPopup(View anchor) {
        // The view is also created lazily here, though onCreateView normally builds it first.
        if (filterView == null) {
            filterView = new FilterView(getActivity());
            filterView.setOnFilterListener(filterListener);
        }
        ensurePopupWindow(anchor);
        // Gives the filter view a reference to the popup it is shown in.
        filterView.popupWindow = filterPopup;
        filterPopup.setContentView(filterView);
        // Shown at the bottom of the anchor's window with no offset; update applies the popup's
        // current settings.
        filterPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        filterPopup.update();
        filterView.show();
        filterView.setFocusable(true);
        filterView.setFocusableInTouchMode(true);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Serialises the whole filter to JSON with Gson and stores it, which is what loadSavedFilter
     * reads back in the next onCreateView. A null filter is neither saved nor reported.
     */
    private void saveFilter(CourseFilter filter) {
        if (filter != null) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(filter);
            CourserApplication.getAppDelegate().onEvent("MyVideoFilter");
            CommonPrefs.getInstance(getHostActivity()).setCourseFilter(jsonStr);
        }
    }

    private void ensurePopupWindow(View anchor) {
        if (filterPopup == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Full display width in pixels, with a height that wraps the content; the content view
            // is set later in showFilterPopup.
            filterPopup = new PopupWindow(null, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable and outside-touchable lets a tap outside the popup close it.
            filterPopup.setFocusable(true);
            filterPopup.setOutsideTouchable(true);
        }
    }

    /**
     * Builds one section keyed "subject_id" whose first element has an empty id and starts
     * selected. Each subject that passes the check below adds an unselected element with
     * getSubjectId() as its id, so three subjects, one of them the recommend subject, give three
     * elements. A null filter leaves filterSections unchanged.
     */
    private void buildFilterSections(CourseFilter filter) {
        if (filter != null) {
            filterSections = new ArrayList<>();
            FilterSection section = new FilterSection();
            section.setFilterKey("subject_id");
            section.setFilterName("科目");
            List<FilterElement> elements = new ArrayList<FilterElement>();
            FilterElement fe = new FilterElement();
            fe.setElementName("全部");
            fe.setElementId("");
            fe.setItemSelected(true);
            elements.add(fe);
            if (filter.getSubjectList() != null) {
                for (int i = 0; i < filter.getSubjectList().size(); i++) {
                    Subject s = filter.getSubjectList().get(i);
                    // The recommend subject and ids that are not positive get no filter entry.
                    if (s.video_subject_id == Subject.RECOMMEND_ID || s.video_subject_id <= 0) {
                        continue;
                    }
                    fe = new FilterElement();
                    fe.setElementName(s.getSubjectName());
                    fe.setElementId(s.getSubjectId() + "");
                    fe.setItemSelected(false);
                    // A subject whose getSubjectId() is 0 also starts selected, next to the
                    // leading element.
                    if (s.getSubjectId() == 0) {
                        fe.setItemSelected(true);
                    }
                    elements.add(fe);
                }
            }
            section.setFilterElements(elements);
            filterSections.add(section);
        }
    }

    private void loadSubjectsIfNeeded() {
        // Skipped when subjects have already been applied or the device is offline; the result
        // comes back as LoadSubjectCompletedEvent.
        if (!subjectsLoaded && NetworkUtil.isNetworkAvailable(getActivity())) {
            HomeCoursesModel.getInstance().loadSubjectData();
        }
    }

    /**
     * The fallback used in onCreateView when no filter JSON is saved: four subjects whose ids are
     * Subject constants.
     */
    private CourseFilter createSampleFilter() {
        List<Subject> subjectList = new ArrayList<>();
        CourseFilter courseFilter = new CourseFilter();
        courseFilter.setSubjectList(subjectList);
        Subject subject = new Subject();
        subject.setSubjectId(Subject.HIGH_SCHOOL_MATHS);
        subject.setSubjectName("数学");
        subjectList.add(subject);
        subject = new Subject();
        subject.setSubjectId(Subject.HIGH_SCHOOL_CHEMISTRY);
        subject.setSubjectName("化学");
        subjectList.add(subject);
        subject = new Subject();
        subject.setSubjectId(Subject.HIGH_SCHOOL_PHYSICS);
        subject.setSubjectName("物理");
        subjectList.add(subject);
        subject = new Subject();
        subject.setSubjectId(Subject.HIGH_SCHOOL_BIOLOGY);
        subject.setSubjectName("生物");
        subjectList.add(subject);
        return courseFilter;
    }

    private CourseFilter loadSavedFilter() {
        // A missing or empty string gives null, which makes onCreateView use the sample filter.
        String jsonStr = CommonPrefs.getInstance(getHostActivity()).getCourseFilter();
        CourseFilter filter = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            filter = gson.fromJson(jsonStr, CourseFilter.class);
        }
        return filter;
    }

    private void applySubjects() {
        List<Subject> subjects = HomeCoursesModel.getInstance().getSubjects();
        // An empty or null list leaves the current sections, the view and the saved filter
        // unchanged, and the flag stays false.
        if (subjects != null && subjects.size() > 0) {
            subjectsLoaded = true;
            CourseFilter filterTopCourses = new CourseFilter();
            filterTopCourses.setSubjectList(subjects);
            buildFilterSections(filterTopCourses);
            // Updates the view shown in the popup, then saves the subjects so the next
            // onCreateView starts from them instead of the sample list.
            filterView.setData(filterSections);
            saveFilter(filterTopCourses);
        }
    }

    private void clearSubjectsFlag() {
        subjectsLoaded = false;
    }

    private FilterView.FilterViewListener filterListener = new FilterView.FilterViewListener() {
        @Override
        public void onRetry() {
        }

        @Override
        public void onFilterConfirmed(String filterResult, String orderResult) {
            // Only the filter result is kept; the order result is ignored.
            filterKeyword = TextUtils.isEmpty(filterResult) ? "" : filterResult;
            applyFilterToCurrentTab();
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The container and the button both open the same popup, anchored to the window's
            // decor view.
            case R.id.header_filter_btn_container:
                onFilterClicked();
                break;
            case R.id.header_filter_btn:
                onFilterClicked();
                break;
            case R.id.header_course_download:
                ActivityNavigator.openDownloadCourse(getHostActivity());
                break;
        }
    }

    private void onFilterClicked() {
        showFilterPopup(getActivity().getWindow().getDecorView());
    }

    private void applyFilterToCurrentTab() {
        // Does nothing before createFragments has run.
        if (fragments != null && fragments.size() > 0) {
            // The pager's current item is always a valid index into fragments.
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment instanceof MyIncompleteLessonsFragment) {
                // The filter key is set before reloadData, so the reload requests with the new
                // key.
                MyLessonsModel.getInstance().setFilterKey(filterKeyword);
                ((MyIncompleteLessonsFragment) fragment).reloadData();
            } else if (fragment instanceof MyCompletedLessonsFragment) {
                MyCompletedLessonsModel.getInstance().setFilterKey(filterKeyword);
                ((MyCompletedLessonsFragment) fragment).reloadData();
            }
        }
    }

    private List<Fragment> createFragments() {
        // This order fixes the tab indexes, 0 unfinished and 1 finished, which title taps and
        // applyFilterToCurrentTab rely on.
        fragments = new ArrayList<>();
        fragments.add(new MyIncompleteLessonsFragment());
        fragments.add(new MyCompletedLessonsFragment());
        incompleteFragment = (MyIncompleteLessonsFragment) fragments.get(0);
        return fragments;
    }

    private String[] getTabTitles() {
        // The titles are given in tab-index order and match fragments by position.
        return new String[]{
                getResources().getString(R.string.my_study_lessons_finish_tip),
                getResources().getString(R.string.my_study_lessons_not_finish_tip)};
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null root, so the layout's root parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_study_lessons_fragment, null);
        titleBar = (PageTitleBar) view.findViewById(R.id.study_lessons_fragment_pagetitlebar);
        viewPager = (ViewPager) view.findViewById(R.id.study_lessons_fragment_viewpager);
        titleBar.setTitles(getTabTitles(), 0);
        titleBar.setOnTitleClickListener(new PageTitleBar.OnTitleClickListener() {
            @Override
            public void onTitleSelected(int index) {
                // The filter selection goes back to the first section and the tab's model key is
                // cleared before the reload, so switching tabs by title always shows an unfiltered
                // list.
                currentTab = index;
                Fragment currentFragment = fragments.get(index);
                if (currentFragment instanceof MyIncompleteLessonsFragment) {
                    if (filterView != null) {
                        filterView.selectFirstSection();
                    }
                    MyLessonsModel.getInstance().setFilterKey("");
                    ((MyIncompleteLessonsFragment) currentFragment).reloadData();
                } else if (currentFragment instanceof MyCompletedLessonsFragment) {
                    if (filterView != null) {
                        filterView.selectFirstSection();
                    }
                    MyCompletedLessonsModel.getInstance().setFilterKey("");
                    ((MyCompletedLessonsFragment) currentFragment).reloadData();
                }
                // Passing false skips the page animation; the pager's listener then calls
                // selectTitle with the same index.
                viewPager.setCurrentItem(index, false);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes only move the title highlight; they do not reset the filter or reload.
                titleBar.selectTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // createFragments also fills fragments and incompleteFragment, so both are set from this
        // point on.
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        filterButton = view.findViewById(R.id.header_filter_btn);
        downloadButton = view.findViewById(R.id.header_course_download);
        filterButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // Registered here and unregistered in onDestroyView, so subject events reach only a
        // fragment that has a view.
        EventBus.getDefault().register(this);

        // Both models are singletons whose filter keys outlive this fragment, so they are cleared
        // each time the view is built.
        MyLessonsModel.getInstance().setFilterKey("");
        MyCompletedLessonsModel.getInstance().setFilterKey("");
        loadSubjectsIfNeeded();
        filterView = new FilterView(getActivity());
        filterView.setOnFilterListener(filterListener);

        CourseFilter savedFilter = loadSavedFilter();
        // Either branch builds the sections and hands them to filterView, so the popup always has
        // data before its first use.
        if (savedFilter != null) {
            buildFilterSections(savedFilter);
            filterView.setData(filterSections);
        } else {
            CourseFilter sampleData = createSampleFilter();
            buildFilterSections(sampleData);
            filterView.setData(filterSections);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEvent(LoadSubjectCompletedEvent event) {
        if (event != null) {
            // On failure the flag is cleared, so that a later loadSubjectsIfNeeded call requests
            // the subjects again.
            if (event.isSuccess) {
                applySubjects();
            } else {
                clearSubjectsFlag();
            }
        }
    }
}
