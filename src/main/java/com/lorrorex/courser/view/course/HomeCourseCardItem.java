/*
 * One home-screen row holding two HomeCourseCards side by side. After inflation it finds both
 * cards and the bottom line, and gives both cards one shared click listener. bindCourses stores
 * the two courses for that listener and fills or hides each card.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

public class HomeCourseCardItem extends RelativeLayout {

    private HomeCourseCard leftCard;
    private HomeCourseCard rightCard;
    private View bottomLine;

    private Course leftCourse;
    private Course rightCourse;

    public HomeCourseCardItem(Context context) {
        super(context);
    }

    public HomeCourseCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        leftCard = (HomeCourseCard) findViewById(R.id.view_course_homecoursecard_left);
        rightCard = (HomeCourseCard) findViewById(R.id.view_course_homecoursecard_right);
        bottomLine = findViewById(R.id.view_course_homecoursecard_bottom_line);

        leftCard.setOnClickListener(cardClickListener);
        rightCard.setOnClickListener(cardClickListener);
    }

    /**
     * Tells the two cards apart by view id and opens the stored course with 1 as the extra
     * argument. A tap on a card whose course is null does nothing.
     */
    private OnClickListener cardClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.view_course_homecoursecard_left:
                    if (leftCourse != null) {
                        ActivityNavigator.openCourseMain(getContext(), leftCourse, 1);
                    }
                    break;
                case R.id.view_course_homecoursecard_right:
                    if (rightCourse != null) {
                        ActivityNavigator.openCourseMain(getContext(), rightCourse, 1);
                    }
                    break;
            }
        }
    };


    public void bindCourses(Course left, Course right) {
        leftCourse = left;
        rightCourse = right;
        // A null course makes its card INVISIBLE rather than GONE, so the card still takes its
        // half of the row and the other card keeps its position.
        if (left == null) {
            leftCard.setVisibility(INVISIBLE);
        } else {
            leftCard.setVisibility(VISIBLE);
            leftCard.setData(left);
        }

        if (right == null) {
            rightCard.setVisibility(INVISIBLE);
        } else {
            rightCard.setVisibility(VISIBLE);
            rightCard.setData(right);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * True shows the row's bottom line; false removes it from the layout.
     */
    public void setDivider(boolean left) {
        bottomLine.setVisibility(left ? VISIBLE : GONE);
    }

}
