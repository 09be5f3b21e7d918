/*
 * Shows a teacher's region, subject, horoscope and introduction, and hides each field whose value
 * is null or empty. The teacher is read from GlobalData in the constructors and can be replaced
 * through setData. Each time, refreshInfo applies all four fields again. onFinishInflate runs it
 * once after XML inflation, so the global selection appears without a setData call.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.view.widget.ExpandableTextView;
import com.lorrorex.xshchkt.R;

public class TeacherSummaryInfoPersonalView extends LinearLayout {
    private Teacher teacher;
    private TextView constellationView;
    private TextView subjectView;
    private TextView regionView;
    private ExpandableTextView introductionView;
    private TextView pageTitleView;

    public TeacherSummaryInfoPersonalView(Context context) {
        super(context);
        initViews();
    }

    public TeacherSummaryInfoPersonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TeacherSummaryInfoPersonalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    private void refreshInfo() {
        // With a null teacher nothing changes, so every field keeps the text and visibility it
        // already had.
        if (teacher != null) {
            //地区
            if (!TextUtils.isEmpty(teacher.teacher_area)) {
                regionView.setVisibility(VISIBLE);
                regionView.setText(teacher.teacher_area);
            } else {
                regionView.setVisibility(GONE);
            }

            // 科目
            if (!TextUtils.isEmpty(teacher.teacher_subject_name)) {
                subjectView.setVisibility(VISIBLE);
                subjectView.setText(teacher.teacher_subject_name);
            } else {
                subjectView.setVisibility(GONE);
            }

            //星座
            if (!TextUtils.isEmpty(teacher.horoscope)) {
                constellationView.setVisibility(VISIBLE);
                constellationView.setText(teacher.horoscope);
            } else {
                constellationView.setVisibility(GONE);
            }

            // 简介
            if (!TextUtils.isEmpty(teacher.teacher_description)) {
                introductionView.setVisibility(VISIBLE);
                // The description passes through StringUtils.toHalfWidth before it is set on the
                // expandable view.
                introductionView.setText(StringUtils.toHalfWidth(teacher.teacher_description));
            } else {
                introductionView.setVisibility(GONE);
            }
        }
    }

    private void initViews() {
        GlobalData globalData = GlobalData.getInstance();
        teacher = globalData.getSelectedTeacher();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_teacher_summaryinfo_personal_view, this);
        regionView = (TextView) view.findViewById(R.id.teacher_info_region);
        subjectView = (TextView) view.findViewById(R.id.teacher_info_subject);
        constellationView = (TextView) view.findViewById(R.id.teacher_info_constellation);
        introductionView = (ExpandableTextView) view.findViewById(R.id.teacher_info_introduction);
        // If the layout has no title view, findViewById returns null and setPageInfoTitle then
        // does nothing.
        pageTitleView = (TextView) view.findViewById(R.id.teacher_page_info_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshInfo();
    }

    /**
     * Set data.
     *
     * @param teacher The teacher to set.
     */
    public void setData(Teacher teacher) {
        this.teacher = teacher;
        // Passing null stores null, but refreshInfo returns early, so the displayed fields stay as
        // they were.
        refreshInfo();
    }

    public void setPageInfoTitle(String pageTitle) {
        if (pageTitleView != null) {
            pageTitleView.setText(pageTitle);
        }
    }

}
