/*
 * Shows courses from the inherited data list as TeacherCourseSummryViews, built in code rather
 * than inflated.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.view.teacher.TeacherCourseSummryView;

import java.util.List;

public class TeacherCourseAdapter extends DataAdapter<List<Course>> {
    public TeacherCourseAdapter(Context context) {
        super(context);
    }

    public Course getCourse(int position) {
        // Bounds-checked, so positions at or past the end, or a missing list, give null.
        return data != null && position < data.size() ?
                data.get(position) : null;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The course is looked up before the view is chosen, so a null result is already known
        // when binding.
        Course course = getCourse(position);
        TeacherCourseSummryView summryView;

        if (convertView != null) {
            summryView = (TeacherCourseSummryView) convertView;
        } else {
            summryView = new TeacherCourseSummryView(context);
        }

        // A missing course skips setData, so the view is returned without being bound.
        if (course != null) {
            summryView.setData(course);
        }

        return summryView;
    }
}
