/*
 * An empty LinearLayout subclass for the question submit view, with no behavior beyond its two
 * constructors.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <p>
 * 描述: 课程测试问题，提交视图
 */
public class CourseQuestionSubmitView extends LinearLayout {

    public CourseQuestionSubmitView(Context context) {
        super(context);
    }

    public CourseQuestionSubmitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
