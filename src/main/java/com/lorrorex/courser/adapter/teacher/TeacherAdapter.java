/*
 * Shows teachers as TeacherItemViews in an Android list, taking the list through setTeachers,
 * which stores it and redraws.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.view.teacher.TeacherItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class TeacherAdapter extends DataAdapter<Teacher> {
    private Context context;
    private List<Teacher> teachers;

    public TeacherAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public Teacher getTeacher(int position) {
        // Null for a missing list or a position at or past its size.
        return teachers != null && teachers.size() > position ? teachers.get(position) : null;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return getTeacher(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherItemView teacherView;

        if (convertView != null) {
            // Reused rows are cast straight to TeacherItemView, which holds because getView
            // returns only that type.
            teacherView = (TeacherItemView) convertView;
        } else {
            teacherView = (TeacherItemView) View.inflate(context,
                    R.layout.view_teacher_teacheritemview, null);
        }

        Teacher teacher = getTeacher(position);
        // Every row, recycled or new, is rebound with the teacher at its position.
        teacherView.setData(teacher);

        return teacherView;
    }
}
