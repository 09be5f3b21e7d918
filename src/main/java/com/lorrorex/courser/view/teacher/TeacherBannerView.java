/*
 * Header banner for one teacher, showing avatar, name, signature, and sex and subject icons, plus
 * a cover mask whose opacity the caller sets. onFinishInflate looks up the child views; setData
 * stores the Teacher and bindTeacher pushes it into them. Only when the view's context is a
 * TeacherMainActivity does an avatar tap write the URL and teacher name into GlobalData and open a
 * titled photo preview. setCoverAlpha fades the mask and the content container in opposite
 * directions.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.teacher.TeacherMainActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class TeacherBannerView extends RelativeLayout {
    private Teacher teacher;
    private CircularImage avatarView;
    private TextView nameView;
    private ImageView sexIcon;
    private ImageView subjectIcon;
    private TextView moodView;

    private View coverMask;
    private LinearLayout contentContainer;

    public TeacherBannerView(Context context) {
        super(context);
    }

    public TeacherBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeacherBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setData never passes null, and clearData does nothing, so a null teacher just leaves the
     * views as they are.
     */
    private void bindTeacher() {
        if (teacher == null) {
            clearData();
            return;
        }

        String avatarUrl = null;
        if (teacher.teacher_icon != null) {
            avatarUrl = teacher.teacher_icon.url;
        }

        ImageLoaderHelper.getInstance().displayImage(avatarView, avatarUrl, 0);
        nameView.setText(teacher.teacher_name);
        // An empty signature leaves moodView's previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(teacher.sign)) {
            moodView.setText(teacher.sign);
        }
        // Only sex 1 gets the woman icon. 0 and any other value show the man icon.
        switch (teacher.teacher_sex) {
            case 0:
                sexIcon.setImageResource(R.drawable.teacher_detail_man_icon);
                break;
            case 1:
                sexIcon.setImageResource(R.drawable.teacher_detail_woman_icon);
                break;
            default:
                sexIcon.setImageResource(R.drawable.teacher_detail_man_icon);
                break;
        }
        // Subjects 1 to 6 map to their own icons; any other value keeps the volunteer icon.
        int iconId = R.drawable.teacher_volunteer_icon;
        switch (teacher.teacher_subject) {
            case 1:
                iconId = R.drawable.teacher_math_icon;
                break;
            case 2:
                iconId = R.drawable.teacher_chemistry_icon;
                break;
            case 3:
                iconId = R.drawable.teacher_physics_icon;
                break;
            case 4:
                iconId = R.drawable.teacher_biology_icon;
                break;
            case 5:
                iconId = R.drawable.teacher_chinese_icon;
                break;
            case 6:
                iconId = R.drawable.teacher_english_icon;
                break;
        }
        subjectIcon.setImageResource(iconId);
    }

    /**
     * Writes three GlobalData values first, then opens the preview with a one-item list starting
     * at index 0, titled with the teacher's name.
     */
    private void showAvatarPreview(Context mContext, String imageUrl) {
        GlobalData.getInstance().setCanQuitChatroom(false);
        GlobalData.getInstance().setImageUrl(imageUrl);
        GlobalData.getInstance().setTeacherName(teacher.teacher_name);
        List<String> imgs = new ArrayList<String>();
        imgs.add(imageUrl);
        ActivityNavigator.openPhotoPreviewTitled(getContext(), imgs, null, 0, teacher.teacher_name);
    }


    private void clearData() {

    }

    private void initViews() {
        contentContainer = (LinearLayout) findViewById(R.id.teacher_banner_content_container);
        coverMask = findViewById(R.id.teacher_cover_alpha_mask);
        nameView = (TextView) findViewById(R.id.teacher_name);
        sexIcon = (ImageView) findViewById(R.id.teacher_sex_imageview);
        subjectIcon = (ImageView) findViewById(R.id.teacher_subject_icon);
        moodView = (TextView) findViewById(R.id.teacher_mood_description);
        avatarView = (CircularImage) findViewById(R.id.teacher_avator);
        //老师头像点击事件
        if (getContext() instanceof TeacherMainActivity) {
            avatarView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (teacher != null && teacher.teacher_icon != null) {
                        String imageUrl = teacher.teacher_icon.url;
                        if (!TextUtils.isEmpty(imageUrl)) {
                            showAvatarPreview(CourserApplication.getAppContext(), imageUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks the container up by id on every call; it is not a field cached in initViews.
     */
    public View getAvaterView() {
        return findViewById(R.id.teacher_avator_container);
    }

    public View getNameView() {
        return findViewById(R.id.rl_teacher_banner_name);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * 设置封面遮罩的透明度，内容区域的透明度随之反向变化
     *
     * @param alpha 遮罩透明度
     */
    public void setCoverAlpha(float alpha) {
        // Alpha is clamped to [0,1] and the content gets 1 minus that. 0.3 gives mask 0.3 and
        // content 0.7; -0.5 hides the mask and leaves content at 1; 1.4 gives mask 1 and content
        // 0.
        coverMask.setVisibility(alpha <= 0 ? GONE : VISIBLE);
        coverMask.setAlpha(alpha <= 0 ? 0 : alpha >= 1 ? 1.0F : alpha);
        contentContainer.setAlpha(alpha <= 0 ? 1.0F : alpha >= 1 ? 0.0F : 1.0F - alpha);
    }

    /**
     * A null teacher is ignored and the banner keeps its previous data.
     */
    public void setData(Teacher courseTeacher) {
        if (courseTeacher != null) {
            this.teacher = courseTeacher;
            bindTeacher();
        }
    }

    public interface TeacherSelectListener {
        void onTeacherSelected(Teacher teacher);
    }


}
