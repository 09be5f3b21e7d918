/*
 * Single row for a sub-video. Its views are found in onFinishInflate, and setData fills the title
 * and toggles the new badge. A null sub-video clears both, so a reused row shows nothing left over
 * from earlier data.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.CourseSubVideo;
import com.lorrorex.xshchkt.R;

/**
 * 课程子视频卡片
 */
public class CourseCardSubVideoItem extends LinearLayout {
    // 标题
    private TextView titleView;
    private ImageView newIcon;

    public CourseCardSubVideoItem(Context context) {
        super(context);
    }

    public CourseCardSubVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        newIcon = (ImageView) findViewById(R.id.view_course_coursecard_sub_video_new_icon);
        titleView = (TextView) findViewById(R.id.view_course_coursecard_sub_video_title);
    }

    private void reset() {
        newIcon.setVisibility(View.GONE);
        titleView.setText("");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    public void setData(CourseSubVideo subVideo) {
        if (subVideo == null) {
            reset();
        } else {
            // A null or empty title becomes an empty string, so the row does not keep a previous
            // title.
            titleView.setText(TextUtils.isEmpty(subVideo.sub_video_title) ? "" : subVideo.sub_video_title);
            newIcon.setVisibility(subVideo.isNew() ? View.VISIBLE : View.GONE);

            // New sub-videos also get a different title size. The dimension resource is already in
            // pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(subVideo
                    .isNew()
                    ? R.dimen.course_card_sub_video_new_title_size
                    : R.dimen.course_card_sub_video_title_size));

        }
    }
}
