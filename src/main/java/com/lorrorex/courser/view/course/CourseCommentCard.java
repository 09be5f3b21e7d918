/*
 * Shows one course comment as a list row. setData fills the avatar, the name (falling back to a
 * default string), the content, a grade label and the date. It also passes the comment's replies
 * to a CourseReplyCommentAdapter in an ExpandListView, and hides the list when there are no
 * replies. The reply-input area is shown only to teachers. Tapping it posts a
 * ControlReplyViewEvent with this comment's id on the default EventBus. initViews runs from
 * onFinishInflate and creates the views and adapter that setData later uses, so inflation must
 * come first.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.adapter.course.CourseReplyCommentAdapter;
import com.lorrorex.courser.bean.ControlReplyViewEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.CommentData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.ExpandListView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

/**
 * 课程评论的组件
 */
public class CourseCommentCard extends LinearLayout implements View.OnClickListener {

    private CircularImage avatar;// 头像
    private TextView dateText;// 日期
    private TextView nameText;// 名字
    private TextView contentText;// 内容
    private TextView typeText;// 评价等级

    private View replyInputView;//回复视图
    private ExpandListView replyList;//回复列表
    private CourseReplyCommentAdapter replyAdapter;//回复列表适配器
    /**
     * Keeps the last non-null comment passed to setData. onClick reads its comment_id.
     */
    private CommentData comment;// 评论


    public CourseCommentCard(Context context) {
        super(context);
    }

    public CourseCommentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseCommentCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These are the only texts gradeLabel can return.
     */
    public static final String POSITIVE_TEXT = "好评";
    public static final String NEUTRAL_TEXT = "中评";
    public static final String NEGATIVE_TEXT = "差评";

    /**
     * 初始化  控件中包含的控件
     */
    private void initViews() {
        avatar = (CircularImage) findViewById(R.id.course_comment_card_comment_avatar);
        dateText = (TextView) findViewById(R.id.course_comment_card_date);
        nameText = (TextView) findViewById(R.id.course_comment_card_name);
        contentText = (TextView) findViewById(R.id.course_comment_card_content);
        typeText = (TextView) findViewById(R.id.course_comment_card_comment_type);
        replyInputView = findViewById(R.id.teacher_server_input_ll);
        replyList = (ExpandListView) findViewById(R.id.view_teacher_reply_list);
        // Clicks on the input area go to onClick, which matches them by view id.
        replyInputView.setOnClickListener(this);

        // 回复的列表
        // 创建回复列表数据适配器
        replyAdapter = new CourseReplyCommentAdapter(getContext());
        // The adapter is created even when the list view is missing from the layout, so setData
        // can still call setReplies on it.
        if (replyList != null) {
            // 绑定适配器
            replyList.setAdapter(replyAdapter);
        }
    }

    /**
     * 获取评价的文字
     *
     * @param grade 评分
     * @return 评论
     */
    public String gradeLabel(int grade) {
        // Grades 0 and 1 map to negative, 2 and 3 to neutral, and 4 and 5 to positive; for
        // example, 3 gives "中评". Any other value, including negatives and numbers above 5, falls
        // to the default and reads as positive.
        switch (grade) {
            case 0:
            case 1:
                return NEGATIVE_TEXT;
            case 2:
            case 3:
                return NEUTRAL_TEXT;
            case 4:
            case 5:
                return POSITIVE_TEXT;
            default:
                return POSITIVE_TEXT;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // build receives true together with this row's comment id, so listeners can tell which
            // comment's reply view to show.
            case R.id.teacher_server_input_ll:
                // 通知显示当前评论的回复视图
                EventBus.getDefault().post(ControlReplyViewEvent.build(true, comment.comment_id));
                break;
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化 View
        initViews();
    }

    /**
     * 设置数据
     *
     * @param comment 评论数据
     */
    public void setData(CommentData comment) {
        // With a null comment the content views keep their old values, but the teacher check below
        // still runs.
        if (comment != null) {
            this.comment = comment;
            // 设置用户头像
            ImageLoaderHelper.getInstance().displayImage(avatar, comment.user_icon == null ? null : comment.user_icon.url,
                    CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(comment.user_gender));
            // 名称 空名称会设置默认名称
            nameText.setText(TextUtils.isEmpty(comment.user_name) ? getResources().getString(R.string.defult_user_name) : comment.user_name);
            contentText.setText(comment.comment_content); // 评论内容
            typeText.setText(gradeLabel(comment.grade)); // 评价等级
            // The 1000L literal makes the product a long, so a value such as 1,500,000,000 scales
            // to 1,500,000,000,000 without int overflow before formatting.
            dateText.setText(DateUtils.formatDate(Long.valueOf(comment.comment_time * 1000L))); // 评价时间
            // 刷新数据
            replyAdapter.setReplies(comment.replys);
            // Both a null list and an empty list hide the reply list, after the adapter has been
            // given the same value.
            if (comment.replys != null && comment.replys.size() > 0) {
                replyList.setVisibility(VISIBLE);
            } else {
                replyList.setVisibility(GONE);
            }
        }
        // The input area is shown or hidden on each setData call, based on the signed-in user
        // being a teacher.
        if (SignInUser.getInstance().isTeacher()) {
            replyInputView.setVisibility(View.VISIBLE);
        } else {
            replyInputView.setVisibility(View.GONE);
        }
    }
}
