/*
 * Shows followed courses, one MyFoucsCourseView per row, with lookup, insert-or-replace and
 * removal all keyed on video_id. Edits change the held list in place, which is the list last
 * passed to setCourses, and each edit refreshes the list.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.view.course.MyFoucsCourseView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我关注的课程的Adapter定义
 */
public class MyFocusCourseAdapter extends DataAdapter<Course> {

    private List<Course> courses;
    private Context context;

    public MyFocusCourseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public Course getCourseByVideoId(int videoId) {
        // Expects setCourses to have supplied a list. Returns the first course whose video_id
        // matches, or null.
        Iterator<Course> iter = courses.iterator();
        while (iter.hasNext()) {
            Course course = iter.next();
            if (course.video_id == videoId) {
                return course;
            }
        }
        return null;
    }

    public Course getCourseAt(int position) {
        // Positions at or past the end give null instead of throwing.
        if (courses != null && courses.size() > position) {
            return courses.get(position);
        }
        return null;
    }

    /**
     * Replaces a video_id match at its own index, keeping order; otherwise it appends. A missing
     * list is created first.
     */
    public void addOrUpdateCourse(Course course) {
        if (courses == null) {
            courses = new ArrayList<Course>();
        }
        int index = -1;
        for (int i = 0; i < courses.size(); i++) {
            Course temp = courses.get(i);
            if (course.video_id == temp.video_id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            courses.remove(index);
            courses.add(index, course);
        } else {
            courses.add(course);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first video_id match is removed, and the list refreshes either way.
     */
    public void removeCourse(Course course) {
        if (courses == null) {
            courses = new ArrayList<Course>();
        }
        int index = -1;
        for (int i = 0; i < courses.size(); i++) {
            Course temp = courses.get(i);
            if (course.video_id == temp.video_id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            courses.remove(index);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int i) {
        return getCourseAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyFoucsCourseView itemView;
        // Cast without a type check, since this adapter only produces MyFoucsCourseView rows.
        if (convertView != null) {
            itemView = (MyFoucsCourseView) convertView;
        } else {
            itemView = new MyFoucsCourseView(context);
        }
        itemView.setData(getCourseAt(position));
        // The divider flag is true only on the last row.
        itemView.setDivider(getCount() == position + 1);
        return itemView;
    }
}
