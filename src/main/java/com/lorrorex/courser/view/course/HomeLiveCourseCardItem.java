/*
 * Lays out two live course cards side by side above a bottom divider, remembers which course each
 * card shows, and opens a screen when a card is tapped. Children are bound in onFinishInflate, so
 * setCourses and setDivider need the item to be inflated from a layout with those ids first. Taps
 * on both cards go through one shared listener, which tells them apart by view id.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

public class HomeLiveCourseCardItem extends RelativeLayout {
    private HomeLiveCourseCard leftCard;
    private HomeLiveCourseCard rightCard;
    private View divider;
    private LiveCourse leftCourse;
    private LiveCourse rightCourse;

    public HomeLiveCourseCardItem(Context context) {
        super(context);
    }

    public HomeLiveCourseCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        leftCard = (HomeLiveCourseCard) findViewById(R.id.view_course_homecoursecard_left);
        rightCard = (HomeLiveCourseCard) findViewById(R.id.view_course_homecoursecard_right);
        divider = findViewById(R.id.view_course_homecoursecard_bottom_line);
        leftCard.setOnClickListener(clickListener);
        rightCard.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before any constructor body, so this listener already exists when
     * onFinishInflate attaches it to both cards. The analytics event is sent on every tap, even
     * when the tapped side has no course.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CourserApplication.getAppDelegate().onEvent("LiveRecommend");

            switch (v.getId()) {
                case R.id.view_course_homecoursecard_left:
                    openCourse(leftCourse);
                    break;

                case R.id.view_course_homecoursecard_right:
                    openCourse(rightCourse);
                    break;
            }
        }
    };

    /**
     * Status 4 opens the recorded video by video_id with no sign-in check. Any other status needs
     * sign-in; a signed-out user is sent to the login screen instead of the live detail.
     */
    private void openCourse(LiveCourse course) {
        if (course == null) {
            return;
        }

        // 4: 直播录像
        if (course.live_status == 4) {
            ActivityNavigator.openCourseByVideoId(getContext(), course.video_id);
        } else {
            if (SignInUser.getInstance().isSignIn()) {
                ActivityNavigator.openLiveDetail(getContext(), course);
            } else {
                ActivityNavigator.openLoginHome(getContext());
            }
        }
    }

    /**
     * A null course hides its card with INVISIBLE rather than GONE, so the other card keeps its
     * half of the row. The stored null also makes a later tap on that side do nothing.
     */
    public void setCourses(LiveCourse leftCourse, LiveCourse rightCourse) {
        this.leftCourse = leftCourse;
        this.rightCourse = rightCourse;

        if (leftCourse == null) {
            leftCard.setVisibility(INVISIBLE);
        } else {
            leftCard.setVisibility(VISIBLE);
            leftCard.setData(leftCourse);
        }

        if (rightCourse == null) {
            rightCard.setVisibility(INVISIBLE);
        } else {
            rightCard.setVisibility(VISIBLE);
            rightCard.setData(rightCourse);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setDivider(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }
}
