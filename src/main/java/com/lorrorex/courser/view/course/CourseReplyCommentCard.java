/*
 * A card that shows a teacher's reply to a comment: an avatar, a name, the date, and the reply
 * text with the name prefix and the body in different colors. The child views are bound once XML
 * inflation finishes, so setData must come after that. The click handler currently matches no view
 * id.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.TeacherReplyCommentData;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class CourseReplyCommentCard extends LinearLayout implements View.OnClickListener {
    private TextView commentTypeText;
    private TextView dateText;
    private TextView nameText;
    private TextView contentText;
    private CircularImage avatarView;

    public CourseReplyCommentCard(Context context) {
        super(context);
    }

    public CourseReplyCommentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseReplyCommentCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews(){
        avatarView=(CircularImage) findViewById(R.id.course_reply_card_comment_avatar);
        dateText=(TextView) findViewById(R.id.course_reply_card_date);
        nameText=(TextView) findViewById(R.id.course_reply_card_name);
        contentText=(TextView) findViewById(R.id.course_reply_card_content);
        commentTypeText=(TextView) findViewById(R.id.course_comment_card_comment_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * A null reply leaves the card showing whatever it showed before. An empty user_name falls
     * back to the default-name string resource.
     */
    public void setData(TeacherReplyCommentData commentData){
        if (commentData == null){
            return;
        }
        nameText.setText(TextUtils.isEmpty(commentData.user_name) ? getResources().getString(R.string.defult_user_name) : commentData.user_name);
        // The prefix uses the name shown in nameText, including the default-name fallback.
        String prefixString=nameText.getText()+"老师: ";
        // Two spans split the text at the prefix length. For a two-character name, the prefix is 6
        // characters (name plus 老师 plus a colon and a space), so [0,6) gets the username color and
        // [6,end) gets the content color.
        String finalString=prefixString+commentData.reply_content;
        SpannableStringBuilder ss = new SpannableStringBuilder(finalString);

        // 老师名前缀与回复内容使用不同颜色
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.post_card_username_normal_color));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.myorder_header_bar_titl_text_color));

        ss.setSpan(span, 0, prefixString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(span2, prefixString.length(), finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setText(ss);

        // reply_time is in seconds and is scaled to milliseconds. The long literal keeps the
        // multiplication in long arithmetic.
        dateText.setText(DateUtils.formatDate(commentData.reply_time * 1000L));
    }
}
