/*
 * Renders a chat row for a gift another user sent, read from the JSON extra of a TextMessage:
 * sender avatar, role-dependent name and badges, a count label and the gift picture.
 * onFinishInflate must run before updateContent, because initViews there finds every child view
 * that updateContent writes to. The message field comes from NewMessageView, and the role checks
 * also read GlobalData for the room's teacher list and its live flag.
 */
package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lantemex.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lorrorex.courser.chat.data.ChatExtraMsgGift;
import com.lorrorex.courser.chat.data.ChatUserProfileInfo;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import io.rong.message.TextMessage;

/**
 * 收到礼物消息VIEW.
 */
public class GiftMessageReceivedView extends NewMessageView {
	
	/** The gift image. */
	private SimpleDraweeView giftImage;
	
	/** The gift number. */
	private TextView giftNumber;
	
	/** The name view. */
	private TextView nameView;
	
	/** The avatar. */
	private CircularImage avatar; 
	
	/** The teacher badge. */
	private View teacherBadge;
	
	/** The admin badge. */
 	private View adminBadge;

	/**
	 * Instantiates a new gift message received view.
	 *
	 * @param context the context
	 */
	public GiftMessageReceivedView(Context context) {
		super(context);
	}


	/**
	 * Instantiates a new gift message received view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public GiftMessageReceivedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inits the views.
	 */
	private void initViews(){
		giftImage 	 = (SimpleDraweeView)findViewById(R.id.gift_imageview);
		giftNumber	 = (TextView)findViewById(R.id.gift_number);

		nameView = (TextView)findViewById(R.id.tv_chat_avator);
		avatar 		= (CircularImage)findViewById(R.id.messageitemview_avatar);
		adminBadge   = findViewById(R.id.tv_chat_role_admin);
		teacherBadge = findViewById(R.id.tv_chat_role_teacher);

		avatar.setEnableTouch(false);
	}
	
	/* (non-Javadoc)
	 * @see com.lorrorex.courser.chat.view.NewMessageView#updateContent()
	 */
	@Override
	protected void updateContent (){
		if (message != null) {
			if (message.getContent() instanceof TextMessage) {
				TextMessage messageInfo = (TextMessage) message.getContent();
				String data = messageInfo.getExtra();
				// Gson maps the extra string onto ChatExtraMsgGift; gift.user is then used without
				// a null check, so the extra must carry a user object.
				ChatExtraMsgGift gift = new Gson().fromJson(data, ChatExtraMsgGift.class);
				ChatUserProfileInfo user = gift.user;
				String giftUrl = gift.giftUrl;
				int giftCount = gift.giftCount;

				// A missing icon is turned into an empty URL instead of dereferencing null.
				String iconUrl = user.icon == null ? "" : user.icon.url;

				ImageLoaderHelper.getInstance().displayImage(avatar, iconUrl, CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(user.sex));
				//头像
				teacherBadge.setVisibility(View.GONE);
				// Both badges are hidden first so each bind starts clean and only the branches
				// below can show one.
				adminBadge.setVisibility(View.GONE);
				// Role 1 gets the teacher name format, teacher colour and badge; every other role
				// takes the plain-name branch.
				if(user.role == 1){
					nameView.setText(String.format(getContext().getString(R.string.classroom_main_teacher_format), user.name));
					nameView.setTextColor(getResources().getColor(R.color.chatroom_teacher_txt_color));
					teacherBadge.setVisibility(VISIBLE);
				} else {
					// Role 2 shows the admin badge only when its teacher_id is in the room's
					// teacher list and the room is not live; in all other cases no badge is shown.
					if(user.role == 2){
						if (CourserUtils.containsTeacher(GlobalData.getInstance().getChatroomTeacherList(), user.teacher_id)) {
							if(!GlobalData.getInstance().isLiving)	adminBadge.setVisibility(VISIBLE);
						}
					}
					// A null or empty name falls back to the default user name string.
					nameView.setText(TextUtils.isEmpty(user.name) ? getResources().getString(R.string.defult_user_name) : user.name);
					nameView.setTextColor(getResources().getColor(R.color.ltgray));

				}


				// Both branches build the same label: a count of 0 or 1 gives "已送出" alone, while a
				// count of 3 gives "X3，已送出".
				if(!GlobalData.getInstance().isLiving) {
					giftNumber.setText(giftCount <= 1 ? "已送出" : "X" + giftCount + "，已送出");
				} else {
					giftNumber.setText(giftCount <= 1 ? "已送出" : "X" + giftCount + "，已送出");
				}
				// With no gift URL the image view keeps whatever it showed before.
				if(giftUrl != null) {
					new FrescoImageLoader.Builder(getContext(), giftImage, giftUrl).setAutoRetry(true).build();
				}

			}
			// Runs for any non-null message, including content that is not a TextMessage, which
			// otherwise leaves the row untouched.
			avatar.setEnableTouch(false);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
