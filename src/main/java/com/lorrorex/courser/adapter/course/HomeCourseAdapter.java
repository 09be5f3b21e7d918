/*
 * Feeds the home screen list, whose rows are, in order: a banner and entry header at position 0, a
 * study-info row at 1, and from position 2 either one error/loading row when there are no courses
 * or a run of titled sections. setCourses stores four course lists, and rebuildSections lays them
 * out as consecutive sections (new, live, suggest, hot). Each section is one title row followed by
 * rows holding two courses apiece. getCount, getItemViewType and the position lookups all read the
 * same sections list, so it is rebuilt before every refresh. The header, study-info and error
 * views are kept in fields after binding, so later setters can update them without a full refresh.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.model.contact.StudyInfoSummaryData;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.view.course.HomeCourseCardItem;
import com.lorrorex.courser.view.course.HomeCourseSection;
import com.lorrorex.courser.view.course.HomeLiveCourseCardItem;
import com.lorrorex.courser.view.main.HomeHeaderView;
import com.lorrorex.courser.view.main.UserStudyInfoView;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页课程列表Adapter的实现
 */
public class HomeCourseAdapter extends DataAdapter<Course> {

    /**
     * View type ids. HEADER (0) and STUDY_INFO (1) also equal the list positions of those rows,
     * and getItemViewType compares positions against them directly. The ids run 0 to 5, and
     * VIEW_TYPE_COUNT (6) is what getViewTypeCount reports, so a new type must be inserted before
     * it.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_STUDY_INFO = VIEW_TYPE_HEADER + 1;
    private static final int VIEW_TYPE_COURSE = VIEW_TYPE_STUDY_INFO + 1;
    private static final int VIEW_TYPE_SECTION = VIEW_TYPE_COURSE + 1;
    private static final int VIEW_TYPE_ERROR = VIEW_TYPE_SECTION + 1;
    private static final int VIEW_TYPE_LIVE = VIEW_TYPE_ERROR + 1;
    private static final int VIEW_TYPE_COUNT = VIEW_TYPE_LIVE + 1;
    /**
     * First position available to sections and to the error row, since positions 0 and 1 hold the
     * header and the study info.
     */
    private static final int DEFAULT_ROW_INDEX = 2; // 从第二行开始（从0开始）
    /**
     * Start position of the first section in rebuildSections, and the fixed number of leading rows
     * that getCount adds.
     */
    private int startPosition = DEFAULT_ROW_INDEX; // Adapter渲染的起始位置，默认第二行（从0开始）

    private List<Course> newCourses; // 最新课程
    private List<LiveCourse> liveCourses; // 直播课程

    private List<Course> suggestCourses; // 推荐老师
    private List<Course> hotCourses;
    /**
     * Replaced by rebuildSections. It is null until the first setCourses or clearCourses, and
     * hasNoCourses and the lookups treat that as having no sections.
     */
    private List<CourseSection> sections;
    private List<Banner> banners;
    private List<EntryItem> entryItems;
    /**
     * Set when row 0 is bound. Until then, the banner and entry setters fall back to
     * notifyDataSetChanged, and the banner scroll methods do nothing.
     */
    private HomeHeaderView headerView;
    private Context context;
    private BaseErrorView.ErrorListener errorListener;
    /**
     * Last error row that was bound, kept so setErrorType and setErrorListener can update it in
     * place.
     */
    private DefaultErrorView errorView;

    private StudyInfoSummaryData studyInfo;
    /**
     * Both views are captured from the study-info row when it is bound, and visibility changes are
     * skipped while the container is null.
     */
    private UserStudyInfoView studyInfoView;
    private View studyInfoContainer;

    /**
     * True only when study info is enabled and data has been supplied; having data alone is not
     * enough.
     */
    public boolean isStudyInfoShown() {
        return studyInfoEnabled && studyInfo != null;
    }

    private boolean studyInfoEnabled = false;
    /**
     * Defaults to Loading, so the row at position 2 shows a loading state until courses or another
     * error type arrive.
     */
    private BaseErrorView.ErrorType errorType = BaseErrorView.ErrorType.Loading;

    public HomeCourseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    private void showStudyInfoContainer() {
        if (studyInfoContainer != null) {
            studyInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideStudyInfoContainer() {
        if (studyInfoContainer != null) {
            studyInfoContainer.setVisibility(View.GONE);
        }
    }

    public void startBanner() {
        if (headerView != null) {
            headerView.startAutoScroll();
        }
    }

    public void stopBanner() {
        if (headerView != null) {
            headerView.stopAutoScroll();
        }
    }

    public void releaseBanner() {
        if (headerView != null) {
            headerView.stopAndReset();
        }
    }

    public void setErrorListener(BaseErrorView.ErrorListener listener) {
        errorListener = listener;
        if (errorView != null) {
            errorView.setErrorListener(errorListener);
        }
    }

    /**
     * Stores the type for the next bind, then refreshes so the row at position 2 is bound again
     * with it.
     */
    public void setErrorType(BaseErrorView.ErrorType type) {
        errorType = type;
        if (errorView != null) {
            errorView.setErrorType(errorType);
        }
        notifyDataSetChanged();
    }

    /**
     * The container is shown whenever study info is enabled, even if the new value is null, and
     * hidden when it is disabled. No refresh is requested, so nothing changes on screen until the
     * study-info row has been bound once.
     */
    public void setStudyInfo(StudyInfoSummaryData studyInfo) {
        this.studyInfo = studyInfo;
        if (studyInfoEnabled) {
            showStudyInfoContainer();
        } else {
            hideStudyInfoContainer();
        }
        if (studyInfoView != null) {
            studyInfoView.setData(this.studyInfo);
        }
    }


    /**
     * Builds four LiveCourse entries with ids 10001 to 10004, fixed date and times, live_status 1
     * to 4 and differing left_head values.
     */
    private List<LiveCourse> createSampleLiveCourses() {
        List<LiveCourse> list = new ArrayList<LiveCourse>();
        LiveCourse liveCourse = new LiveCourse();
        liveCourse.live_id = 10001;
        liveCourse.live_name = "liveA";
        ImageInfo liveCover = new ImageInfo();
        liveCover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";
        liveCourse.live_cover = liveCover;
        liveCourse.live_status = 1;
        liveCourse.live_date = "11.30";
        liveCourse.live_start = "10:00";
        liveCourse.live_end = "11:30";
        liveCourse.left_head = 99;
        list.add(liveCourse);

        liveCourse = new LiveCourse();
        liveCourse.live_id = 10002;
        liveCourse.live_name = "liveB";
        liveCover = new ImageInfo();
        liveCover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";
        liveCourse.live_cover = liveCover;
        liveCourse.live_status = 2;
        liveCourse.live_date = "11.30";
        liveCourse.live_start = "10:00";
        liveCourse.live_end = "11:30";
        liveCourse.left_head = 90;
        list.add(liveCourse);

        liveCourse = new LiveCourse();
        liveCourse.live_id = 10003;
        liveCourse.live_name = "liveC";
        liveCover = new ImageInfo();
        liveCover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";
        liveCourse.live_cover = liveCover;
        liveCourse.live_status = 3;
        liveCourse.live_date = "11.30";
        liveCourse.live_start = "10:00";
        liveCourse.live_end = "11:30";
        liveCourse.left_head = 91;
        list.add(liveCourse);

        liveCourse = new LiveCourse();
        liveCourse.live_id = 10004;
        liveCourse.live_name = "liveC";
        liveCover = new ImageInfo();
        liveCover.url = "http://203.0.113.10/file/T14tJTBbKT1RCvBVdK.png";
        liveCourse.live_cover = liveCover;
        liveCourse.live_status = 4;
        liveCourse.live_date = "11.30";
        liveCourse.live_start = "10:00";
        liveCourse.live_end = "11:30";
        liveCourse.left_head = 92;
        list.add(liveCourse);
        return list;
    }

    /**
     * 添加分组
     *
     * @param category      分组类型
     * @param courses       对应的课程信息列表
     * @param startPosition 起始位置
     */
    private CourseSection addCourseSection(SectionCategory category, List<Course> courses, int startPosition) {
        // A null or empty list adds nothing and returns null, so the caller keeps its current
        // start position. The sections list must already exist, which rebuildSections ensures
        // first.
        CourseSection section = null;
        if (courses != null && courses.size() > 0) {
            section = new CourseSection(category);
            section.setCourses(courses);
            section.setTitle(getSectionTitle(category));
            section.startPosition = startPosition;
            sections.add(section);
        }
        return section;
    }

    /**
     * Maps each of the four categories to its display title; any other value leaves the empty
     * string.
     */
    private String getSectionTitle(SectionCategory category) {
        String title = "";
        switch (category) {
            case CourseCategoryHot:
                title = "热门播放";
                break;
            case CourseCategoryNew:
                title = "最新视频";
                break;
            case CourseCategorySuggest:
                title = "老师推荐";
                break;

            case CourseCategoryLive:
                title = "直播推荐";
                break;
        }
        return title;
    }


    /**
     * 添加分组,此方法仅仅用于直播分组
     *
     * @param category      分组类型
     * @param courses       对应的课程信息列表
     * @param startPosition 起始位置
     */
    private CourseSection addLiveSection(SectionCategory category, List<LiveCourse> courses, int startPosition) {
        // Same rule as addCourseSection, but it fills the live list, which getLeftLiveCourse and
        // getRightLiveCourse read instead of getCourses.
        CourseSection section = null;
        if (courses != null && courses.size() > 0) {
            section = new CourseSection(category);
            section.setLiveCourses(courses);
            section.setTitle(getSectionTitle(category));
            section.startPosition = startPosition;
            sections.add(section);
        }
        return section;
    }

    public Course getCourse(int position) {
        Course retCourse = null;
        return retCourse;
    }

    private Course getLeftCourse(int position) {
        Course course = null;
        CourseSection section = findSection(position);
        //如果是直播的分组，默认返回空
        if (section != null && section.getCategory() != SectionCategory.CourseCategoryLive) {
            // Row index inside the section, found by skipping the title row. Example: a section
            // starting at 2 with 5 courses spans positions 2 to 5. Position 4 gives 4-2-1=1, so
            // the left card is course 2 and the right card is course 3.
            int index = position - section.startPosition - 1;
            List<Course> courses = section.getCourses();
            // Even element of the pair. Live sections leave courses unset, which is why they are
            // excluded above.
            if (index * 2 < courses.size()) {
                course = courses.get(index * 2);
            }
        }
        return course;
    }

    private Course getRightCourse(int position) {
        Course course = null;
        CourseSection section = findSection(position);
        //如果是直播的分组，默认返回空
        if (section != null && section.getCategory() != SectionCategory.CourseCategoryLive) {
            int index = position - section.startPosition - 1;
            List<Course> courses = section.getCourses();
            // Odd element of the pair. On the last row of an odd-sized list, for example index 2
            // of 5 courses, 5 is not below 5, so the right card is null.
            if (index * 2 + 1 < courses.size()) {
                course = courses.get(index * 2 + 1);
            }
        }
        return course;
    }


    /**
     * 左侧的直播课程
     */
    private LiveCourse getLeftLiveCourse(int position) {
        LiveCourse liveCourse = null;
        CourseSection section = findSection(position);
        //判断是否为直播的分组
        if (section != null && section.getCategory() == SectionCategory.CourseCategoryLive) {
            // Same pairing as getLeftCourse, applied to the live list.
            int index = position - section.startPosition - 1;
            List<LiveCourse> courses = section.getLiveCourses();
            if (index * 2 < courses.size()) {
                liveCourse = courses.get(index * 2);
            }
        }
        return liveCourse;
    }

    /**
     * 右侧的直播课程
     */
    private LiveCourse getRightLiveCourse(int position) {
        LiveCourse liveCourse = null;
        CourseSection section = findSection(position);

        //判断是否为直播的分组,在直播分组时进行左右展示
        if (section != null && section.getCategory() == SectionCategory.CourseCategoryLive) {
            // Odd element of the live pair, so it is null on the last row of an odd-sized live
            // list.
            int index = position - section.startPosition - 1;
            List<LiveCourse> courses = section.getLiveCourses();
            if (index * 2 + 1 < courses.size()) {
                liveCourse = courses.get(index * 2 + 1);
            }
        }
        return liveCourse;
    }

    /**
     * A position is a title row when it equals the startPosition of a section that has rows.
     */
    private boolean isSectionHeaderPosition(int position) {
        if (sections != null && sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                CourseSection section = sections.get(i);
                if (section != null && section.getRowCount() > 0 && section.startPosition == position) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 当前位置是否为直播分组的位置
     */
    private boolean isLiveSectionPosition(int position) {
        if (sections != null && sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                CourseSection section = sections.get(i);
                // The check is strictly after startPosition, so the live title row is excluded;
                // getItemViewType also tests for title rows before this.
                if (section != null && section.getCategory() == SectionCategory.CourseCategoryLive && section.getRowCount() > 0 && (position > section.startPosition && position < section.getEndPosition())) {
                    return true;
                }
            }
        }
        return false;
    }

    private CourseSection findSection(int position) {
        if (sections != null && sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                CourseSection section = sections.get(i);
                // The range is [startPosition, getEndPosition()), covering the title row and its
                // item rows. Sections are laid out back to back, so at most one matches.
                if (section != null && section.getRowCount() > 0 && (position >= section.startPosition && position < section.getEndPosition())) {
                    return section;
                }
            }
        }
        return null;
    }

    //在课程信息列表变更时，更新分组信息
    private void rebuildSections() {
        // Each added section begins at the previous one's end position, so the order here (new,
        // live, suggest, hot) is the on-screen order. Example: 5 new courses (3 rows) span 2 to 5
        // and end at 6; 3 live courses (2 rows) then span 6 to 8 and end at 9.
        int sectionStartPosition = startPosition;
        if (sections == null) {
            sections = new ArrayList<CourseSection>();
        }
        sections.clear();
        CourseSection newSection = addCourseSection(SectionCategory.CourseCategoryNew, newCourses, sectionStartPosition);
        if (newSection != null) {
            sectionStartPosition = newSection.getEndPosition();
        }
        CourseSection liveSection = addLiveSection(SectionCategory.CourseCategoryLive, liveCourses, sectionStartPosition);
        //设置下一个分组的起始位置
        if (liveSection != null) {
            sectionStartPosition = liveSection.getEndPosition();
        }
        CourseSection suggestSection = addCourseSection(SectionCategory.CourseCategorySuggest, suggestCourses, sectionStartPosition);
        //设置下一个分组的起始位置
        if (suggestSection != null) {
            sectionStartPosition = suggestSection.getEndPosition();
        }
        CourseSection hotSection = addCourseSection(SectionCategory.CourseCategoryHot, hotCourses, sectionStartPosition);
        //设置下一个分组的起始位置
        if (hotSection != null) {
            // When any section exists, the final end position equals getCount().
            sectionStartPosition = hotSection.getEndPosition();
        }
    }

    /**
     * Pushes the list straight into a bound header. Otherwise it refreshes, so createHeaderView
     * picks up the list when row 0 is built.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        if (headerView != null) {
            headerView.setBanners(this.banners);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Sections are rebuilt before the refresh because getCount and getItemViewType read them.
     */
    public void setCourses(List<Course> hotCourses, List<Course> newCourses, List<Course> suggestCourses, List<LiveCourse> liveCourses) {
        this.hotCourses = hotCourses;
        this.newCourses = newCourses;
        this.suggestCourses = suggestCourses;
        this.liveCourses = liveCourses;
        rebuildSections();
        notifyDataSetChanged();
    }

    /**
     * Leaves an empty sections list, so hasNoCourses becomes true and position 2 turns into the
     * error row.
     */
    public void clearCourses() {
        this.hotCourses = null;
        this.newCourses = null;
        this.suggestCourses = null;
        this.liveCourses = null;
        rebuildSections();
        notifyDataSetChanged();
    }

    /**
     * Enabling does not show the container by itself. It becomes visible on the next setStudyInfo
     * call, or when the row is bound while study info is present.
     */
    public void setStudyInfoEnabled(boolean enabled) {
        this.studyInfoEnabled = enabled;
        if (!this.studyInfoEnabled) {
            hideStudyInfoContainer();
        }
    }

    /**
     * True when sections is null or empty, or when every section has zero rows. rebuildSections
     * never adds empty sections, so this means no course list had items.
     */
    public boolean hasNoCourses() {
        if (sections != null && sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                CourseSection section = sections.get(i);
                if (section != null && section.getRowCount() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isBannersEmpty() {
        return !(banners != null && banners.size() > 0);
    }

    public boolean hasNoStudyInfo() {
        return studyInfo == null;
    }

    public boolean isEntryItemsEmpty() {
        return !(entryItems != null && entryItems.size() > 0);
    }

    @Override
    public int getCount() {
        // With no courses the count is the header, the study info and one error row, which makes
        // 3. Otherwise it is 2 plus one title row and its item rows for each section; for example,
        // 5 new and 3 live courses give 2 + (1+3) + (1+2) = 9.
        int itemCount = 0;
        if (hasNoCourses()) {
            itemCount = startPosition + 1;
        } else {
            itemCount = startPosition;
            if (sections != null && sections.size() > 0) {
                for (int i = 0; i < sections.size(); i++) {
                    CourseSection section = sections.get(i);
                    if (section != null && section.getRowCount() > 0) {
                        itemCount++;
                        itemCount += section.getRowCount();
                    }
                }
            }
        }
        return itemCount;
    }

    @Override
    public Object getItem(int i) {
        return getCourse(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: the fixed rows first, then the error row only when there are no
        // courses, then title rows before live rows. Any remaining position is a regular
        // two-course row.
        int viewType;
        if (position == VIEW_TYPE_HEADER) {
            viewType = VIEW_TYPE_HEADER;
        } else if (position == VIEW_TYPE_STUDY_INFO) {
            viewType = VIEW_TYPE_STUDY_INFO;
        } else if (position == DEFAULT_ROW_INDEX && hasNoCourses()) {
            viewType = VIEW_TYPE_ERROR;
        } else if (isSectionHeaderPosition(position)) {
            viewType = VIEW_TYPE_SECTION;
        } else if (isLiveSectionPosition(position)) {
            viewType = VIEW_TYPE_LIVE;
        } else {
            viewType = VIEW_TYPE_COURSE;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;

        // Because getViewTypeCount is reported, the list hands back only a recycled view of the
        // same type. createStudyInfoView relies on this, since it does not check the view's class.
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_HEADER) {
            itemView = createHeaderView(view);
        } else if (viewType == VIEW_TYPE_STUDY_INFO) {
            itemView = createStudyInfoView(view);
        } else if (viewType == VIEW_TYPE_SECTION) {
            itemView = createSectionView(position, view);
        } else if (viewType == VIEW_TYPE_ERROR) {
            itemView = createErrorView(view);
        } else if (viewType == VIEW_TYPE_LIVE) {
            itemView = createLiveCourseView(position, view);
        } else {
            itemView = createCourseView(position, view);
        }


        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }


    /**
     * Same update path as setBanners: push to a bound header, otherwise refresh.
     */
    public void setEntryItems(List<EntryItem> entryItems) {
        this.entryItems = entryItems;
        if (headerView != null) {
            headerView.setEntryItems(this.entryItems);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Banners and entry items are applied again on every bind, because a reused header may still
     * hold earlier data.
     */
    protected View createHeaderView(View convertView) {
        if (convertView != null && (convertView instanceof HomeHeaderView)) {
            headerView = (HomeHeaderView) convertView;
        } else {
            headerView = (HomeHeaderView) View.inflate(context, R.layout.view_home_homeheaderview, null);
        }
        headerView.setBanners(banners);
        headerView.setEntryItems(entryItems);
        return headerView;
    }

    protected View createStudyInfoView(View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_home_studyinfo_item, null);
        }
        studyInfoView = (UserStudyInfoView) convertView.findViewById(R.id.homefragment_user_study_infoview);
        studyInfoContainer = convertView.findViewById(R.id.homefragment_user_study_info_container);
        // Applies the stored data again, which also sets the container's visibility from
        // studyInfoEnabled.
        if (studyInfo != null) {
            setStudyInfo(studyInfo);
        }
        return convertView;
    }

    protected View createCourseView(int position, View view) {
        HomeCourseCardItem itemView;
        if (view != null && view instanceof HomeCourseCardItem) {
            itemView = (HomeCourseCardItem) view;
        } else {
            itemView = (HomeCourseCardItem) View.inflate(context, R.layout.view_course_homecoursecarditem, null);
        }
        // Either side may be null; the right card is null on the last row of an odd-sized list.
        itemView.bindCourses(getLeftCourse(position), getRightCourse(position));
        int count = getCount();
        // getCount is recomputed here, and only the very last list row gets the divider flag, so
        // it can be true only in the last section.
        itemView.setDivider(position == count - 1);
        return itemView;
    }

    protected View createErrorView(View convertView) {
        if (convertView != null && (convertView instanceof DefaultErrorView)) {
            errorView = (DefaultErrorView) convertView;
        } else {
            errorView = new DefaultErrorView(context);
        }
        // Gives the error row a fixed height of DensityUtil.dip2px(context, 250) within the list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 250));
        errorView.setLayoutParams(layoutParams);
        errorView.setErrorType(errorType);
        errorView.setErrorListener(errorListener);
        return errorView;
    }

    protected View createSectionView(int position, View view) {
        HomeCourseSection sectionView;
        if (view != null && view instanceof HomeCourseSection) {
            sectionView = (HomeCourseSection) view;
        } else {
            sectionView = (HomeCourseSection) View.inflate(context, R.layout.view_course_homecoursesection, null);
        }
        CourseSection section = findSection(position);
        // Passes a null title when no section covers the position.
        sectionView.setData(section != null ? section.getTitle() : null);
        return sectionView;
    }

    protected View createLiveCourseView(int position, View view) {
        HomeLiveCourseCardItem itemView;
        if (view != null && view instanceof HomeLiveCourseCardItem) {
            itemView = (HomeLiveCourseCardItem) view;
        } else {
            itemView = (HomeLiveCourseCardItem) View.inflate(context, R.layout.view_course_homelivecoursecarditem, null);
        }
        itemView.setCourses(getLeftLiveCourse(position), getRightLiveCourse(position));
        int count = getCount();
        // Divider flag follows the same last-row rule as createCourseView.
        itemView.setDivider(position == count - 1);
        return itemView;
    }

    public enum SectionCategory {
        CourseCategoryHot,
        CourseCategoryNew,
        CourseCategorySuggest,

        CourseCategoryLive //直播分组
    }

    /**
     * One block of rows: a title at startPosition followed by rowCount rows of two items. The
     * outer adapter sets startPosition directly.
     */
    private class CourseSection {

        private String title;
        private SectionCategory category;
        private int startPosition;
        private int rowCount;
        private List<Course> courses;
        private List<LiveCourse> liveCourses;

        public CourseSection() {
        }

        public CourseSection(SectionCategory category) {
            this.category = category;
        }

        public SectionCategory getCategory() {
            return category;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public void setCategory(SectionCategory category) {
            this.category = category;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCourses(List<Course> courses) {
            this.courses = courses;
            this.rowCount = 0;
            if (this.courses != null) {
                // Rounds up at two courses per row, so 5 courses need 3 rows and 4 courses need 2.
                rowCount = this.courses.size() % 2 == 0 ? this.courses.size() / 2 : this.courses.size() / 2 + 1;
            }
        }

        public List<Course> getCourses() {
            return courses;
        }

        /**
         * 设置直播课程
         */
        public void setLiveCourses(List<LiveCourse> liveCourses) {
            this.liveCourses = liveCourses;
            this.rowCount = 0;
            if (this.liveCourses != null) {
                // Same rounding for live courses. Setting either list resets rowCount, so the last
                // call decides it.
                rowCount = this.liveCourses.size() % 2 == 0 ? this.liveCourses.size() / 2 : this.liveCourses.size() / 2 + 1;
            }
        }

        /**
         * 直播课程列表
         */
        public List<LiveCourse> getLiveCourses() {
            return liveCourses;
        }

        public String getTitle() {
            return title;
        }


        public int getStartPosition() {
            return startPosition;
        }

        public int getEndPosition() {
            // Exclusive end, one past the last item row; the next section starts here.
            return startPosition + rowCount + 1;//1代表标题
        }

        public int getRowCount() {
            return rowCount;
        }


    }


}
