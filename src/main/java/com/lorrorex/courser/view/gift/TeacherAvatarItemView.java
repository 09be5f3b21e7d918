/*
 * Shows one teacher as a circular avatar with a selection marker. Tapping the view shows the
 * marker and posts a GiftTeacherEvent carrying the bound teacher on the default EventBus. setData
 * binds the teacher and loads its icon, and setSelectSignView lets outside code show or hide the
 * marker directly.
 */
package com.lorrorex.courser.view.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorex.courser.bean.GiftTeacherEvent;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class TeacherAvatarItemView extends LinearLayout {

    private Teacher teacher;
    private CircularImage avatar;
    private View selectedContainer;

    public TeacherAvatarItemView(Context context) {
        super(context);
        initView();
    }

    public TeacherAvatarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TeacherAvatarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_gift_teacher_avater_view, this);
        avatar = (CircularImage) findViewById(R.id.teacheritemview_teacher_avatar);
        selectedContainer = findViewById(R.id.teacheritemview_teacher_selected_container);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherAvatarItemView.this.selectTeacher();
            }
        });
    }

    public void selectTeacher() {
        // Only an unmarked item reacts, so repeated taps post the event once until the marker is
        // hidden again through setSelectSignView. If setData was never called, the event carries a
        // null teacher.
        if (selectedContainer.getVisibility() == GONE || selectedContainer.getVisibility() == INVISIBLE) {
            selectedContainer.setVisibility(VISIBLE);
            // 通知老师选择结果
            EventBus.getDefault().post(new GiftTeacherEvent(this.teacher));
        }
    }

    public Teacher getTeacher() {
        return teacher != null ? teacher : null;
    }

    public void setData(Teacher teacher) {
        // A null teacher is ignored, so the previously bound teacher and avatar stay in place.
        if (teacher != null) {
            this.teacher = teacher;
            // A teacher without an icon passes a null URL to the loader, with the transparent
            // color resource as the last argument.
            ImageLoaderHelper.getInstance().displayImage(avatar, teacher.teacher_icon == null ? null : teacher.teacher_icon
                    .url, R.color.transparent);
        }
    }
    
    /**
     * 设置该选中还是不选中
     */
    public void setSelectSignView(int visibility){
        // selectedContainer is looked up in initView from every constructor, so this check only
        // matters for a layout lacking that id.
        if(selectedContainer != null){
            selectedContainer.setVisibility(visibility);
        }
    }
}
