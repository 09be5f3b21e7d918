/*
 * Renders a chat row for a gift the local user sent, decoded from a TextMessage's JSON extra:
 * avatar, a count label and the gift picture, with no name or badges. initViews runs from
 * onFinishInflate, which must happen before updateContent writes to the child views; the message
 * field is inherited from NewMessageView.
 */
package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.util.AttributeSet;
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
 * 发起的礼物消息.
 */
public class GiftMessageSentView extends NewMessageView {

	/** The gift image. */
	private SimpleDraweeView giftImage;

	/** The gift number. */
	private TextView giftNumber;

	/** The avatar. */
	private CircularImage avatar;


	/**
	 * Instantiates a new gift message sent view.
	 * 
	 * @param context
	 *            the context
	 */
	public GiftMessageSentView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new gift message sent view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public GiftMessageSentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		giftImage = (SimpleDraweeView) findViewById(R.id.gift_imageview);
		giftNumber = (TextView) findViewById(R.id.gift_number);
		avatar = (CircularImage) findViewById(R.id.messageitemview_avatar);
		avatar.setEnableTouch(false);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lorrorex.courser.chat.view.NewMessageView#updateContent()
	 */
	@Override
	protected void updateContent() {
		if (message != null) {
			if (message.getContent() instanceof TextMessage) {
				TextMessage messageInfo = (TextMessage) message.getContent();
				String data = messageInfo.getExtra();
				// Gson decodes the extra into ChatExtraMsgGift; gift.user is used without a null
				// check, so the extra must include a user.
				ChatExtraMsgGift gift = new Gson().fromJson(data, ChatExtraMsgGift.class);
				ChatUserProfileInfo user = gift.user;
				String giftUrl = gift.giftUrl;
				int giftCount = gift.giftCount;

				// A null icon becomes an empty URL before the image loader is called.
				String iconUrl = user.icon == null ? "" : user.icon.url;

				//头像

				ImageLoaderHelper.getInstance().displayImage(avatar, iconUrl, CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(user.sex));

				// The label is the same in both branches: a count of 1 or less gives "已送出", a
				// count of 5 gives "X5，已送出".
				if(!GlobalData.getInstance().isLiving) {
					giftNumber.setText(giftCount <= 1 ? "已送出" : "X" + giftCount + "，已送出");
				} else {
					giftNumber.setText(giftCount <= 1 ? "已送出" : "X" + giftCount + "，已送出");
				}
				// Without a gift URL the previous picture stays in place.
				if(giftUrl != null) {
					new FrescoImageLoader.Builder(getContext(), giftImage, giftUrl).setAutoRetry(true).build();
				}

			}
			// Repeated after every bind, even for content that is not a TextMessage.
			avatar.setEnableTouch(false);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

}
