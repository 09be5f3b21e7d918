/*
 * Feeds a list of live courses into list rows. setCourses stores the list and triggers a refresh,
 * and getCount, getItem and getView all read that stored list through getCourse, so the rows
 * always reflect the list that was last set.
 */
package com.lorrorex.courser.adapter.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.view.videolive.LiveCourseListItemView;

import java.util.List;

public class LiveCourseAdapter extends DataAdapter<LiveCourse> {
    private List<LiveCourse> courses;
    private Context context;

    public LiveCourseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns null when no list has been set or the index is past its end, e.g. index 5 on a
     * 5-item list.
     */
    public LiveCourse getCourse(int index) {
        if (courses != null && courses.size() > index) {
            return courses.get(index);
        }
        return null;
    }

    public void setCourses(List<LiveCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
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
        LiveCourseListItemView view = null;
        // A recycled row is cast directly, so the list is expected to hold only this adapter's
        // item views.
        if (convertView != null) {
            view = (LiveCourseListItemView) convertView;
        } else {
            view = new LiveCourseListItemView(context);
        }

        LiveCourse course = getCourse(position);
        view.setData(course);
        // Only the last row gets true, e.g. position 4 of 5 rows.
        view.setDivider(position == getCount() - 1);
        return view;
    }
}
