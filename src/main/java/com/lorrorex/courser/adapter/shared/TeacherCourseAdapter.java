/*
 * Fills TeacherCourseView rows from a course list and leaves the header view to subclasses;
 * getItem and getItemView both read courses through getCourse, which shifts positions by two.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.View;

import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.view.course.TeacherCourseView;

import java.util.List;

public abstract class TeacherCourseAdapter extends PageTitleAdapter<List<Course>> {

  public TeacherCourseAdapter(Context context) {
    super(context);
  }

  /**
   * The index is position minus 2, so positions 0 and 1, a null list, or an index past the end
   * give null; with 3 courses, position 4 gives the third course and position 5 gives null.
   */
  public Course getCourse(int mPosition) {
    if (data != null && mPosition >= 2 && data.size() > mPosition - 2) {
      return data.get(mPosition - 2);
    }
    return null;
  }

  @Override
  public Object getItem(int position) {
    return getCourse(position);
  }

  @Override
  protected abstract View getHeaderView(View convertView);

  @Override
  protected int getDataCount() {
    return data == null ? 0 : data.size();
  }

  @Override
  protected View getItemView(int position, View convertView) {
    TeacherCourseView mView = null;
    if (convertView != null) {
      mView = (TeacherCourseView) convertView;
    } else {
      mView = new TeacherCourseView(context);
    }
    mView.setData(getCourse(position));
    // The divider flag is true only for the last position counted by getCount().
    mView.setDivider(getCount() == position + 1);
    return mView;
  }
}
