/*
 * Renders an incoming text message row. onFinishInflate caches the child views once, and
 * updateContent, reached through setMessage, sets the text and then decodes the extra JSON into a
 * sender profile. That profile decides the name, role badge, text color and avatar. Role 1 gets
 * the teacher name format and badge. Role 2 gets the admin badge only when its teacher_id is in
 * the global chatroom teacher list and isLiving is false.
 */
package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrorex.courser.chat.data.ChatExtraMsg;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import io.rong.message.TextMessage;

public class NewTextMessageReceivedView extends NewMessageView {
    private View privateChatAvatarContainer;
    private CircularImage avatarView;
    private TextView nameText;
    private TextView contentText;
    private View teacherRoleView, adminRoleView;

    public NewTextMessageReceivedView(Context context) {
        super(context);
    }

    public NewTextMessageReceivedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once after inflation. The layout must contain messageitemview_avatar, or the
     * setEnableTouch call fails with a null reference.
     */
    private void initViews() {
        contentText = (TextView) findViewById(R.id.tv_chatcontent);
        nameText = (TextView) findViewById(R.id.tv_chat_avator);
        avatarView = (CircularImage) findViewById(R.id.messageitemview_avatar);
        privateChatAvatarContainer = findViewById(R.id.private_chat_avator_container);
        adminRoleView = findViewById(R.id.tv_chat_role_admin);
        teacherRoleView = findViewById(R.id.tv_chat_role_teacher);
        avatarView.setEnableTouch(false);
    }

    @Override
    protected void updateContent() {
        if (message == null) {
            return;
        }
        Gson gson = new Gson();
        String text;
        String extra;
        // Non-text content shows a fixed notice instead of its body.
        if (message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            text = textMessage.getContent();
            extra = textMessage.getExtra();
        } else {
            text = "新消息类型，请更新版本查看！";
            // The whole content object is serialized as the extra, so a user field on it can still
            // fill the profile below.
            extra = gson.toJson(message.getContent());
        }
        contentText.setText(text);
        try {
            // Only malformed JSON is caught. It is just logged, so a reused row keeps the name,
            // badges and avatar it showed before.
            ChatExtraMsg msgExtra = gson.fromJson(extra, ChatExtraMsg.class);
            ChatUserProfileInfo curInfo = msgExtra == null ? null : msgExtra.user;
            // With no user profile only the message text is updated.
            if (curInfo != null) {
                // Both badges are reset first so that a badge shown for an earlier message does
                // not carry over.
                adminRoleView.setVisibility(View.GONE);
                teacherRoleView.setVisibility(View.GONE);
                if (curInfo.role == 1) {
                    // The teacher branch sets no name color, so the name keeps whatever color it
                    // already had.
                    nameText.setText(String.format(getContext().getString(
                            R.string.classroom_main_teacher_format), curInfo.name));
                    contentText
                            .setTextColor(getResources().getColor(R.color.chatroom_teacher_txt_color));
                    teacherRoleView.setVisibility(View.VISIBLE);
                } else {
                    // All three conditions must hold. For example, a role 2 sender whose
                    // teacher_id is in the list still gets no badge while isLiving is true.
                    if (curInfo.role == 2
                            && CourserUtils.containsTeacher(GlobalData.getInstance().getChatroomTeacherList(),
                            curInfo.teacher_id)
                            && !GlobalData.getInstance().isLiving) {
                        adminRoleView.setVisibility(View.VISIBLE);
                    }
                    // A null or empty name falls back to the default user name string.
                    nameText.setText(TextUtils.isEmpty(curInfo.name) ? getResources().getString(
                            R.string.defult_user_name) : curInfo.name);
                    nameText.setTextColor(getResources().getColor(R.color.ltgray));
                    contentText
                            .setTextColor(getResources().getColor(R.color.chatroom_student_txt_color));
                }
                privateChatAvatarContainer.setVisibility(View.GONE);
                contentText.setText(text);
                // With no icon an empty URL is passed, and the avatar resource chosen by sex is
                // passed along as the fallback.
                String avatar = curInfo.icon == null ? "" : curInfo.icon.url;
                ImageLoaderHelper.getInstance().displayImage(avatarView, avatar,
                        CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(curInfo.sex));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
