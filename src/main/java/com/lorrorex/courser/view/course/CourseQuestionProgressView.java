/*
 * A LinearLayout that binds a large image and a progress tip from its inflated children and keeps
 * the TestStatus passed to setData. setData only stores the status and sets none of the bound
 * views.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.TestStatus;
import com.lorrorex.xshchkt.R;

/**
 * <p>
 * 描述: 课程测试模块，答题进度视图
 */
public class CourseQuestionProgressView extends LinearLayout {
    private ImageView bigImageView; //大图显示
    private TextView progressTipText; //进度显示文本
    private TestStatus testStatus;

    public CourseQuestionProgressView(Context context) {
        super(context);
    }

    public CourseQuestionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseQuestionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews(){
        bigImageView = (ImageView) findViewById(R.id.coursetestfragment_big_imageview);
        progressTipText = (TextView) findViewById(R.id.coursetestfragment_progress_tip);
    }

    /**
     * The children exist only after XML inflation, so they are bound here. A view built only
     * through a constructor leaves both fields null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setData(TestStatus status){
        this.testStatus = status;
        if (this.testStatus == null){
            return;
        }
    }
}
