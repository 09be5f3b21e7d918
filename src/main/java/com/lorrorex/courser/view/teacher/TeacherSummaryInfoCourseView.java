/*
 * Shows a teacher's course count and a grid holding at most the first three of that teacher's
 * courses; a tap on the section or on any course opens the teacher's video list. The constructors
 * inflate the layout, read the globally selected teacher and attach an adapter to a course list
 * that is created once and refilled in place. setData replaces the teacher, copies the first
 * courses into that list and calls refreshViews. refreshViews sets the grid's height to fit its
 * rows and writes the count.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrorex.courser.adapter.teacher.TeacherCourseAdapter;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherSummaryInfoCourseView extends LinearLayout implements AdapterView.OnItemClickListener {
    private Teacher teacher;
    private TeacherCourseAdapter courseAdapter;
    private TextView courseCountView;
    private View containerView;
    private TextView pageTitleView;

    private List<Course> courses;
    private GridView courseGridView;
    /**
     * Cap on how many of the teacher's courses setData copies into the grid.
     */
    private int maxDisplayCount = 3;

    public TeacherSummaryInfoCourseView(Context context) {
        super(context);
        initViews();
    }

    public TeacherSummaryInfoCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TeacherSummaryInfoCourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void refreshViews() {
        setGridViewHeightBasedOnChildren(courseGridView);
        if (teacher != null) {
            // The count comes from teacher.video_count, not from the grid list, so it does not
            // depend on how many items the grid shows.
            courseCountView.setText(teacher.video_count + "");
        }
    }

    private void initViews() {
        GlobalData globalData = GlobalData.getInstance();
        courses = new ArrayList<>();
        courseAdapter = new TeacherCourseAdapter(getContext());
        // The adapter receives this list object; setData clears and refills it rather than
        // assigning a new list.
        courseAdapter.setData(courses);
        teacher = globalData.getSelectedTeacher();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_teacher_summaryinfo_course_view, this);
        containerView= view.findViewById(R.id.teacher_all_course_content_container);
        courseCountView = (TextView) view.findViewById(R.id.teacher_all_course_num);
        pageTitleView = (TextView) view.findViewById(R.id.teacher_page_info_title);
        courseGridView = (GridView) view.findViewById(R.id.all_course_gridview);
        courseGridView.setFocusable(false);
        courseGridView.setFocusableInTouchMode(false);
        courseGridView.setAdapter(courseAdapter);

        // A tap on the root container, and a tap on any course through onItemClick, both lead to
        // openCourseList.
        view.findViewById(R.id.teacher_all_course_root_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    openCourseList();
            }
        });
        courseGridView.setOnItemClickListener(this);
    }

    private void openCourseList() {
        if (teacher != null) {
            // The teacher is checked for null, but only the context is passed to the navigator.
            ActivityNavigator.openTeacherVideoList(getContext());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation from XML, so the teacher read from GlobalData in the constructor is
        // shown before any setData call.
        refreshViews();
    }

    /**
     * 课程item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openCourseList();
    }

    /**
     * Set data.
     *
     * @param teacher The teacher to set.
     */
    public void setData(Teacher teacher) {
        this.teacher = teacher;
        // Clearing first means a null teacher or a null course list leaves the grid empty instead
        // of keeping the previous teacher's courses.
        courses.clear();

        if (teacher != null) {
            List<Course> allTeacherCourse = teacher.getTeacherCourse();
            if (allTeacherCourse != null) {
                // Takes the smaller of the list size and maxDisplayCount: 5 courses copy 3, 2 copy
                // 2, and an empty list copies none.
                int divisible = allTeacherCourse.size() > maxDisplayCount ? maxDisplayCount : allTeacherCourse.size();
                for (int i = 0; i < divisible; i++) {
                    courses.add(allTeacherCourse.get(i));
                }
            }
        }
        courseAdapter.setData(courses);
        refreshViews();
    }

    /**
     * Set gridView height base on children.
     *
     * @param gridView The gridView to set.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        // Only items 0, 3, 6 and so on are measured, and each one's height counts as one row of
        // three. With 7 items that is items 0, 3 and 6, so three rows. A null adapter leaves the
        // height unchanged; an empty one sets it to 0.
        int totalHeight = 0;

        // listAdapter.getCount()返回数据项的数目
        for (int i = 0; i < listAdapter.getCount(); i+=3) {
            // 计算子项View 的宽高
            View listItem = listAdapter.getView(i, null, gridView);
            // measure(0, 0) passes unspecified measure specs, so each item reports its natural
            // height whatever the grid's width.
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;

        // 设置GridView布局参数
        gridView.setLayoutParams(params);
    }

    public void setPageInfoTitle(String pageTitle) {
        if (pageTitleView != null) {
            pageTitleView.setText(pageTitle);
        }
    }
}
