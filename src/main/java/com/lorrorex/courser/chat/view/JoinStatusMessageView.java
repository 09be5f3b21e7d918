/*
 * Shows system-style rows in the chat list for CommandMessage payloads: a "JoinChatRoom" command
 * becomes a join notice styled by the joiner's role, and a "SystemTips" command shows its data
 * text as a plain tip. setData stores the message and binds at once, so it needs onFinishInflate
 * to have run initViews first. Other message types and command names leave the text views
 * unchanged, while both side images are hidden for every CommandMessage.
 */
package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorex.courser.chat.data.ChatExtraMsg;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

/**
 * <br>
 * 系统消息显示
 * 
 */
public class JoinStatusMessageView extends RelativeLayout {
	
	/** The message. */
	protected Message message;

	/** The content text. */
	private TextView contentText;
	
	/** The status text. */
	private TextView statusText;
	
	/** The left image. */
	private View leftImage;
	
	/** The right image. */
	private View rightImage;
	
	/** The content container. */
	private View contentContainer;

	/**
	 * Tip text and its container; each branch of bindMessage shows either this container or
	 * contentContainer and hides the other.
	 */
	private TextView 	sysText;
	private View	 	sysContainer;

	/**
	 * Instantiates a new join status message view.
	 * 
	 * @param context
	 *            the context
	 */
	public JoinStatusMessageView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new join status message view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public JoinStatusMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		contentText = (TextView) findViewById(R.id.tv_chatcontent);
		statusText = (TextView) findViewById(R.id.tv_chatstatus);
		leftImage = findViewById(R.id.chat_teacher_join_left_img);
		rightImage = findViewById(R.id.chat_teacher_join_right_img);

		sysText			= (TextView)findViewById(R.id.tv_chatsys);
		sysContainer	= findViewById(R.id.tv_chatsys_container);

		contentContainer = findViewById(R.id.chatcontent_container);
	}

	/**
	 * Bind message.
	 */
	private void bindMessage() {
		// A null message or any content that is not a CommandMessage is skipped entirely.
		if (message != null && (message.getContent() instanceof CommandMessage)) {
			CommandMessage messageInfo = (CommandMessage) message.getContent();
			if ("JoinChatRoom".equals(messageInfo.getName())) {
				String data = messageInfo.getData();
				// Gson decodes the command data into ChatExtraMsg, and msg.user is read without a
				// check, so the payload must carry a user.
				ChatExtraMsg msg = new Gson().fromJson(data, ChatExtraMsg.class);
                ChatUserProfileInfo user = msg.user;

				// Role 1 uses the teacher background and teacher name format; an empty name skips
				// the format and shows the default name alone.
				if (user.role == 1) {
					contentContainer.setBackgroundResource(R.drawable.chatroom_teacherenter_bg);
					contentText.setText(TextUtils.isEmpty(user.name)? getContext().getString(R.string.defult_user_name): String.format(getResources().getString(R.string.classroom_main_teacher_format), user.name));
					statusText.setText(R.string.classroom_main_teacher_joined_room);
				} else {
					contentContainer.setBackgroundResource(R.drawable.message_prompt_bg);
					// Other roles get "等人" appended to a non-empty name, so a user named A shows
					// as "A等人".
					contentText.setText(TextUtils.isEmpty(user.name) ? getContext().getString(R.string.defult_user_name) : user.name+"等人");
					statusText.setText(R.string.classroom_main_joined_room);
				}
                // Switching to the join layout also hides the tip container, so a tip from an
                // earlier bind does not stay visible.
                contentContainer.setVisibility(View.VISIBLE);
				sysContainer.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);


			}
			else if("SystemTips".equals(messageInfo.getName())){
				// Empty tip data leaves both containers as they were.
				if(!TextUtils.isEmpty(messageInfo.getData())) {
					sysText.setText(messageInfo.getData());
					contentContainer.setVisibility(View.GONE);
					sysContainer.setVisibility(View.VISIBLE);
				}
			}
			// Hidden for every command name, including ones neither branch handles.
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);

		}
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

	/**
	 * Sets the data.
	 * 
	 * @param message
	 *            the new data
	 */
	public void setData(Message message) {
		// Binding is synchronous, so the child views found in onFinishInflate must already exist.
		this.message = message;
		bindMessage();
	}
}
