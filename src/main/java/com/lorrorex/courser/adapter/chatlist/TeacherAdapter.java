/*
 * Holds a list of Teacher and a selected position, and exposes the list through the adapter's
 * count and item methods. setTeachers and setSelectedPosition each replace their value and then
 * call notifyDataSetChanged.
 */
package com.lorrorex.courser.adapter.chatlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.model.contact.Teacher;

import java.util.List;

public class TeacherAdapter extends BaseAdapter {

    private Context context;
    private List<Teacher> teachers;
    private int selectedPosition;

    public TeacherAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list has been set; otherwise the position goes straight to List.get,
     * which throws IndexOutOfBoundsException for positions outside the list.
     */
    public Teacher getTeacher(int position) {
        return teachers == null ? null : teachers.get(position);
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return getTeacher(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
