/*
 * Lists courses as CourseCards from the list held in the inherited data field, with
 * getCourseOffset giving a row's pixel offset as position times the fixed item height.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.view.course.CourseCard;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CourseCardAdapter extends DataAdapter<List<Course>> {
    public CourseCardAdapter(Context context) {
        super(context);
    }

    public Course getCourse(int position) {
        // Returns null for positions at or past the end and while no list is held.
        return data != null && position < data.size() ?
                data.get(position) : null;
    }

    public int getCourseOffset(int position) {
        // Every row is taken to be the same height, so position 4 with a 100 px item height gives
        // 400.
        return context.getResources().getDimensionPixelSize(R.dimen.course_item_view_height) * position;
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
        CourseCard courseCard;
        if (convertView != null) {
            courseCard = (CourseCard) convertView;
        } else {
            courseCard = (CourseCard) View.inflate(context, R.layout.view_course_coursecard, null);
        }

        // Both display flags are set on every bind, so a recycled card gets the same settings as a
        // new one.
        courseCard.setNeedSpecialDislay(false);
        courseCard.setDisplayBoutFlag(true);
        Course course = getCourse(position);
        if (course != null) {
            courseCard.setData(course);
            // Only the last row gets true, for example position 9 of 10 courses.
            courseCard.setDivider(getCount() == position + 1);
        }

        return courseCard;
    }
}
