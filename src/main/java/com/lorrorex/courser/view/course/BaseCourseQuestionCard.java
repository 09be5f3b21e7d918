/*
 * Abstract card for a choice question. Construction inflates a fixed layout, passes its ViewStub
 * to the subclass through initStub, and wires the content image so that a tap opens the question's
 * image through ActivityNavigator. bind stores the question and refreshes the image. The tap
 * handler reads that same stored question, so taps before any bind do nothing. setStubVisibility
 * shows or hides whatever the subclass put in the stub.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

/**
 * 视频课程问题卡（选择题）
 */
public abstract class BaseCourseQuestionCard extends LinearLayout {

    public static final String OPTION_A = "A";
    public static final String OPTION_B = "B";
    public static final String OPTION_C = "C";
    public static final String OPTION_D = "D";

    protected ViewStub stub;
    protected QuestionInfo question;

    private DynamicHeightImageView contentImage;

    public BaseCourseQuestionCard(Context context) {
        super(context);
        init(context);
    }

    public BaseCourseQuestionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_course_basecoursequestioncard, this);
        // initStub runs before contentImage is looked up, so a subclass cannot use contentImage
        // there. It also runs inside the superclass constructor, before the subclass's own field
        // initializers.
        stub = (ViewStub) findViewById(R.id.coursetestchoicecard_viewstub);
        initStub(stub);

        contentImage = (DynamicHeightImageView) findViewById(R.id.coursetestchoicecard_content_imageview);
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        contentImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a bound question whose content image has a non-empty url; any other state
                // ignores the tap.
                if (question != null && question.content_image != null && !TextUtils.isEmpty(question.content_image.url)) {
                    ActivityNavigator.openImageBrowseDefault(getContext(), question.content_image.url);
                }
            }
        });
    }

    protected void updateContentImage() {
        // With an image url, the view height follows the image's width and height through
        // setImageHeightRatio, with 0.4f also passed, and the image is loaded with a white
        // placeholder. Without a url, a fixed 0.4 ratio and a black fill replace whatever image a
        // reused card showed before. With no bound question, nothing changes.
        if (question != null) {// 设置内容图片尺寸
            if (question.content_image != null && !TextUtils.isEmpty(question.content_image.url)) {
                CourserUtils.setImageHeightRatio(contentImage, question.content_image == null ? 0 : question.content_image.width,
                        question.content_image == null ? 0 : question.content_image.height, 0.4f);
                ImageLoaderHelper.getInstance().displayImage(contentImage, question.content_image == null ? null : question.content_image.url, R.color.white);
            } else {
                contentImage.setHeightRatio(0.4f);
                contentImage.setImageResource(R.color.black);
            }
        }
    }

    abstract protected void initStub(ViewStub stub);

    public void bind(QuestionInfo question, int alreadyPosition) {
        this.question = question;
        updateContentImage();
    }

    /**
     * If initStub inflated the stub, the platform ViewStub applies this visibility to the inflated
     * view. If not, VISIBLE or INVISIBLE inflates the stub first.
     */
    public void setStubVisibility(int visibility) {
        if (stub != null) {
            stub.setVisibility(visibility);
        }
    }
}
