/*
 * Lists followed teachers read from the inherited data's teachers list. Count and lookup both
 * treat a null data object or a null teachers list as empty. Each row is a FollowTeachersItemView,
 * inflated or recycled, and is given its teacher plus a flag saying whether it is the last row.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherData;
import com.lorrorex.courser.view.mylexue.FollowTeachersItemView;
import com.lorrorex.xshchkt.R;

/**
 * 我关注的老师列表(A)
 * <p/>
 */
public class FollowTeachersAdapter extends DataAdapter<TeacherData> {
    public FollowTeachersAdapter(Context context) {
        super(context);
    }

    public Teacher getTeacher(int position) {
        if (data != null && data.teachers != null) {
            // Only nulls are guarded; an out-of-range position throws.
            return data.teachers.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        if (data != null && data.teachers != null) {
            return data.teachers.size();
        } else {
            return 0;
        }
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
        FollowTeachersItemView view;

        if (convertView == null) {
            view = (FollowTeachersItemView) View.inflate(context,
                    R.layout.view_course_user_followteacherlist, null);
        } else {
            view = (FollowTeachersItemView) convertView;
        }

        // With 3 teachers, only position 2 is passed true.
        view.setTeacher(getTeacher(position), position == getCount() - 1);
        return view;
    }

}
