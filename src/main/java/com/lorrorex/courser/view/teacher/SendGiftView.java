/*
 * Shows a paged gift picker with a quantity stepper and an optional row of teacher avatars, and
 * sends the chosen gift to a teacher. setProductInfoData builds one GiftView page per slice of
 * gifts in a ViewPager, and those pages report the user's choice back through the inner handler,
 * which fixes the count and the enabled look of the stepper. When the user presses send,
 * diamond-priced gifts open a pay screen whose result comes back as EventBus events. Other gifts
 * go through two Volley POSTs, buyProduct then finishPayment, ending in onGiftSent, which updates
 * balances and notifies the host handler and EventBus. The canSubmit flag blocks a second send
 * until the current attempt ends or is handed to the pay screen.
 */
package com.lorrorex.courser.view.teacher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.pay.PayItem;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.adapter.imageadapter.RecyclingPagerAdapter;
import com.lorrorex.courser.bean.ChatRoomRefreshGiftEvent;
import com.lorrorex.courser.bean.GiftTeacherEvent;
import com.lorrorex.courser.bean.RefreshGiftEvent;
import com.lorrorex.courser.bean.SendGiftFailedEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.model.contact.PayBuyData;
import com.lorrorex.courser.model.contact.PayFinishData;
import com.lorrorex.courser.model.contact.ProductInfo;
import com.lorrorex.courser.model.contact.SendFreeGiftInfo;
import com.lorrorex.courser.model.contact.SendGiftData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.chat.GiftItemView;
import com.lorrorex.courser.view.gift.TeacherAvatarItemView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

public class SendGiftView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * price_type value checked in giveGift, buyProduct, onGiftSent and showLackBalanceDialog; any
	 * other value takes the buy-and-finish request path and the task page instead of the pay
	 * screen.
	 */
	public final static int PRICE_TYPE_DIAMOND = 1; // 钻石类型

	/**
	 * The "what" of the message sent to callbackHandler after a successful send; its obj is the
	 * shared sendGiftData.
	 */
	public final static int MSG_REFRESH_GIFT = 10;

	/**
	 * Gifts per ViewPager page, chosen by the vertical flag when pages are built; for example 20
	 * gifts in vertical mode become pages of 8, 8 and 4.
	 */
	public static final int GIFTS_PER_PAGE_VERTICAL = 8;
	public static final int GIFTS_PER_PAGE_LANDSCAPE = 7;

	/**
	 * Recipient of the gift; set by setLiveTeacher and by GiftTeacherEvent, and replaced by
	 * liveTeacher in giveGift whenever a live teacher exists.
	 */
	private Teacher selectedTeacher;

	private TextView giftNumText;

	private ImageView addButton, minusButton;

	private ProductInfo productInfo;

	private GiftData selectedGift;

	private Button giveGiftButton;

	private ViewPager giftPager;

	private RadioGroup pageIndicator;

	private View handleContainer, countContainer;

	private List<View> giftViews;

	/**
	 * Snapshot of the count text taken at the start of onClick, so each branch works from the
	 * value shown before it changes it.
	 */
	private String currentCountText;

	/**
	 * Host-supplied handler that receives MSG_REFRESH_GIFT; when it is null, the host is simply
	 * not notified.
	 */
	private Handler callbackHandler;

	/**
	 * Count parsed in giveGift and kept so that onEvent(PayInfo) can report it after the pay
	 * screen returns.
	 */
	private int giftCount;
	/**
	 * One instance reused for every notification, so a later send overwrites the fields of the
	 * object handed out earlier.
	 */
	private SendGiftData sendGiftData;

	/**
	 * Cleared in onClick just before giveGift runs, and set back on every failure path, in
	 * onGiftSent, and right after the pay screen opens.
	 */
	private boolean canSubmit = true; // 是否可以提交送礼物

	/**
	 * Defaults to false, so the success toast in onGiftSent is off unless the host enables it.
	 */
	private boolean showSendGiftTip;

	/**
	 * Read only while pages and pager height are being built, so setOrientation has to be called
	 * before setProductInfoData.
	 */
	private boolean vertical = true;

	private LinearLayout teacherContainer;
	private HorizontalScrollView teacherScrollView;

	/**
	 * -1 means no live id; the requests add live_id only when the value is zero or more.
	 */
	private int liveId = -1;

	/**
	 * Scratch flag for the upsert loop in onGiftSent; it is true once an existing record has been
	 * replaced.
	 */
	private boolean freeGiftUpdated;

	/**
	 * Holds the list returned by GlobalData; onGiftSent replaces or appends records in that list.
	 */
	private List<SendFreeGiftInfo> freeGiftInfos;

	/**
	 * Dismissed after any click handled by onClick.
	 */
	private Dialog parentDialog;

	private Teacher liveTeacher; // 直播间的Teacher

	/**
	 * Last gift item view reported by a GiftView page; onGiftSent records a free gift only when
	 * this view, or its fallback, is set.
	 */
	private GiftItemView selectedItemView; // 记录选择的gift item view

	/**
	 * Passed to every GiftView page through setHandler; message 1 carries the chosen GiftData and
	 * message 2 the tapped GiftItemView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					// Count rule: price_type 2 or an empty field resets the count to 1; otherwise
					// the count is capped at max_buy_count, so a count of 5 with a maximum of 3
					// becomes 3.
					selectedGift = (GiftData) msg.obj;

					if (selectedGift.price_type == 2
							|| TextUtils.isEmpty(giftNumText.getText().toString())) {
						giftNumText.setText("1");
					} else {
						if (!TextUtils.isEmpty(giftNumText.getText().toString())
								&& Integer.parseInt(giftNumText.getText().toString()) > selectedGift.max_buy_count) { // 如果数量大于最大购买数
							giftNumText.setText(String.valueOf(selectedGift.max_buy_count));
						}
					}

					// INVISIBLE rather than GONE keeps the stepper's space in the layout, so the
					// layout does not shift when the selection changes.
					if (selectedGift.price_type == 2) {
						handleContainer.setVisibility(View.INVISIBLE);
						countContainer.setVisibility(View.INVISIBLE);
					} else {
						handleContainer.setVisibility(View.VISIBLE);
						countContainer.setVisibility(View.VISIBLE);
					}

					// 最大购买数为1且price_type不为2时，显示为灰色
					if (selectedGift.max_buy_count == 1 && selectedGift.price_type != 2) {
						giftNumText.setBackgroundResource(R.drawable.gift_number_content_disabled);
					} else {
						giftNumText.setBackgroundResource(R.drawable.gift_number_content_normal);
						giftNumText.setTextColor(getResources().getColor(R.color.sendgift_gift_number_content_normal));
					}

					// 数量为1,按钮为灰色
					if (!TextUtils.isEmpty(giftNumText.getText().toString())
							&& Integer.parseInt(giftNumText.getText().toString()) > 1) {
						// Minus looks enabled only when the count is above 1.
						minusButton.setImageResource(R.drawable.gift_number_cut_selector);
					} else {
						minusButton.setImageResource(R.drawable.gift_number_cut_disabled);
					}

					// Plus looks enabled only for a priced gift whose count is below the maximum;
					// for example, a count of 3 with a maximum of 3 disables it, and a gift with
					// real_gift_price 0 always shows it disabled.
					if (!TextUtils.isEmpty(giftNumText.getText().toString())
							&& selectedGift.real_gift_price != 0
							&& selectedGift.max_buy_count > Integer.parseInt(giftNumText.getText().toString())) {
						addButton.setImageResource(R.drawable.gift_number_add_selector);
					} else {
						addButton.setImageResource(R.drawable.gift_number_add_disabled);
					}
				}
				break;
			case 2:
				// Records which item view is selected; onGiftSent uses it to decide whether to
				// keep a free-gift record.
				if (msg.obj != null && msg.obj instanceof GiftItemView) {
					selectedItemView = (GiftItemView) msg.obj;
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * All three constructors inflate the layout through initViews, so the view works from XML or
	 * from code.
	 */
	public SendGiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public SendGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SendGiftView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Rebuilds giftViews from scratch, sizes the page indicator, then simulates a tap on the first
	 * page so a default gift is reported through the handler. It is reached only after
	 * setProductInfoData has checked that the gift list is non-empty, so index 0 exists.
	 */
	private List<View> createGiftViews(ProductInfo productInfo) {
		giftViews = new ArrayList<View>();
		if (productInfo != null) {
			final List<GiftData> gifts = productInfo.getGifts();
			if (vertical) {
				addGiftPages(gifts, GIFTS_PER_PAGE_VERTICAL);
			} else {
				addGiftPages(gifts, GIFTS_PER_PAGE_LANDSCAPE);
			}
		}
		updatePageIndicator(giftViews.size());

		// 默认第一个点击
		GiftView giftView = (GiftView) giftViews.get(0);
		giftView.setFirstClick(0);
		return giftViews;
	}

	/**
	 * Inflates the layout into this view and starts both stepper buttons with the disabled look
	 * until a gift is selected; sendGiftData is created once here and reused.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_teacher_sendgiftview, this);
		handleContainer = findViewById(R.id.sendgiftview_handle_container);
		countContainer = findViewById(R.id.sendgiftview_count);
		giveGiftButton = (Button) findViewById(R.id.sendgiftview_givegift);
		giftNumText = (TextView) findViewById(R.id.sendgiftview_giftnum);
		addButton = (ImageView) findViewById(R.id.sendgiftview_add_gift);
		minusButton = (ImageView) findViewById(R.id.sendgiftview_minus_gift);

		minusButton.setOnClickListener(this);
		giveGiftButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		giftPager = (ViewPager) findViewById(R.id.viewpager_gift);
		pageIndicator = (RadioGroup) findViewById(R.id.radioGroup_gift);
		addButton.setImageResource(R.drawable.gift_number_add_disabled);
		minusButton.setImageResource(R.drawable.gift_number_cut_disabled);
		sendGiftData = new SendGiftData();
		giveGiftButton.setBackgroundResource(R.drawable.send_gift_selector);

		teacherContainer = (LinearLayout) findViewById(R.id.sendgiftview_teacher_container);
		teacherScrollView = (HorizontalScrollView) findViewById(R.id.sendgiftview_teacher_scorllview);
	}

	/**
	 * Closes the loading dialog shown by the balance dialog's Ok button, then opens the recharge
	 * screen for diamonds or the task screen for any other price type.
	 */
	private void showRechargeOrTaskPage(int shouldGoNumType) {

		DialogManager.getInstance(getContext()).dismissLoading();

		if (shouldGoNumType == PRICE_TYPE_DIAMOND) {
			ActivityNavigator.openPay(getContext());
		} else {
			ActivityNavigator.openMyTaskLogin(getContext());
		}
	}

	/**
	 * First step of a non-diamond send. On success it posts ChatRoomRefreshGiftEvent and hands the
	 * server trade number to finishPayment, leaving canSubmit false until that step ends. A low
	 * balance stores the returned diamond balance and shows the recharge dialog. canNotBuy shows
	 * the server status plus an interval toast, and anything else shows a network toast; each of
	 * these re-enables sending.
	 */
	private void buyProduct(final int productId, final int teacherId, final int num) {
		Response.Listener<PayBuyData> listener = new Response.Listener<PayBuyData>() {
			@Override
			public void onResponse(PayBuyData data) {

				if (data != null && data.isSeccuss()) {
					EventBus.getDefault().post(new ChatRoomRefreshGiftEvent());
					finishPayment(data.getServerTradeNO(), num);
				} else if (data != null && data.isLackCNY()) {
					// 更新SignInUser
					SignInUser.getInstance().setUserDiamondBalance(data.getDiamondBalance());

					// Passes the diamond balance or the coin balance, depending on the selected
					// gift's price type.
					showLackBalanceDialog(selectedGift.price_type,
							selectedGift.price_type == PRICE_TYPE_DIAMOND ? data.getDiamondBalance() : data
									.getCoinGold(), selectedGift.real_gift_price);
					canSubmit = true;
				} else if (data != null && data.canNotBuy()) {
					CommonResponseHandler.handleCommonStatus(getContext(), data.getStatus(), data.getErrorInfo());
					ToastUtil.getInstance()
							.show(getContext(), "送免费礼物需间隔60秒哦", ToastUtil.ToastType.ATTENTION);
					canSubmit = true;
				} else {
					if (data != null) {
						CommonResponseHandler.handleCommonStatus(getContext(), data.getStatus(), data.getErrorInfo());
					}
					ToastUtil.getInstance().show(getContext(), "网络不给力",
							ToastUtil.ToastType.ERROR);
					canSubmit = true;
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				ToastUtil.getInstance().show(getContext(),
						"网络不给力", ToastUtil.ToastType.ERROR);
				canSubmit = true;
			}
		};

		// Form fields for the buy request; live_id is added only when a live id was set, and
		// OEMTag is the channel id turned into a string by the empty-string concatenation.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", SignInUser.getInstance().getSessionId());
		params.put("product_id", String.valueOf(productId));// 商品id
		params.put("num", String.valueOf(num)); // 购买数量
		params.put("teacher_id", String.valueOf(teacherId)); // 老师id
		if (liveId >= 0) {
			params.put("live_id", String.valueOf(liveId));
		}
		params.put("OEMTag", "" + CourserUtils.getChannelId(CourserApplication.getAppContext()));

		String url = ApiUrls.payBuyUrl;

		GsonRequest<PayBuyData> request = new GsonRequest<PayBuyData>(
				Request.Method.POST, url, PayBuyData.class, params, listener,
				errorListener);
		// The request is queued with this view as its tag.
		RequestManager.add(request, this);

	}

	/**
	 * Reads the count from the text field, lets a live teacher override any avatar choice, then
	 * sends. Diamond gifts open the pay screen with product id, name, count, icon url (null when
	 * there is no icon) and teacher id. canSubmit is reset at once, because the result arrives
	 * later through onEvent. Any other price type goes to buyProduct.
	 */
	private void giveGift(GiftData selectedGift) {
		giftCount = Integer.parseInt(giftNumText.getText().toString());
		if (giftCount > 0) {

			if (liveTeacher != null) {
				selectedTeacher = liveTeacher;
			}

			if (selectedTeacher != null) {

				if (selectedGift.price_type == PRICE_TYPE_DIAMOND) {

					ActivityNavigator.openGiftProductPay(getContext(), String.valueOf(selectedGift.product_id),
							selectedGift.gift_name, giftCount, selectedGift.gift_icon == null ? null
									: selectedGift.gift_icon.url, selectedTeacher.teacher_id);
					canSubmit = true;
				} else {
					buyProduct(selectedGift.product_id, selectedTeacher.teacher_id, giftCount);
				}
			} else {
				canSubmit = true;
				ToastUtil
						.getInstance()
						.show(getContext(), "请选择老师", ToastUtil.ToastType.ATTENTION);
			}
		} else {
			// Reached only with a count of zero or less; it shows the pick-a-gift toast and
			// re-enables sending.
			if (giftCount <= 0) {
				canSubmit = true;
				ToastUtil
						.getInstance()
						.show(getContext(), "请选择礼物", ToastUtil.ToastType.ATTENTION);
			} else {
				canSubmit = true;
				ToastUtil
						.getInstance()
						.show(getContext(), "请选择老师", ToastUtil.ToastType.ATTENTION);
			}

		}

	}

	/**
	 * Second step: confirms the trade returned by buyProduct. On success, onGiftSent runs on the
	 * application's main handler 100 ms later with the returned diamond and coin balances; on any
	 * failure it shows a toast and re-enables sending.
	 */
	private void finishPayment(final String serverTradeNO, final int num) { // 完成支付
		Response.Listener<PayFinishData> listener = new Response.Listener<PayFinishData>() {
			@Override
			public void onResponse(final PayFinishData data) {
				if (data != null && data.isSeccuss()) {
					CourserApplication.getMainHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (data != null) {
								onGiftSent(data.getDiamondBalance(), data.getCoinGold(), num);
							}
						}
					}, 100);
				} else {
					if (data != null) {
						CommonResponseHandler.handleCommonStatus(getContext(), data.getStatus(), data.getErrorInfo());
					}
					ToastUtil.getInstance().show(getContext(), "网络不给力",
							ToastUtil.ToastType.ERROR);
					canSubmit = true;
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				ToastUtil.getInstance().show(getContext(),
						"网络不给力", ToastUtil.ToastType.ERROR);
				canSubmit = true;
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", SignInUser.getInstance().getSessionId());
		params.put("server_trade_no", serverTradeNO);
		if (liveId >= 0) {
			params.put("live_id", String.valueOf(liveId));
		}

		// The finish URL is a format string filled with the application channel.
		String url = String.format(ApiUrls.payFinishUrl, CourserApplication.getChannel());

		GsonRequest<PayFinishData> request = new GsonRequest<PayFinishData>(
				Request.Method.POST, url, PayFinishData.class, params,
				listener, errorListener);
		RequestManager.add(request, this);
	}

	@Override
	public void destroyDrawingCache() {
		super.destroyDrawingCache();
	}

	/**
	 * Splits gifts into pages of at most num items; an empty list adds no page. For example, with
	 * num 8, 17 gifts give sublists 0–8, 8–16 and 16–17, and exactly 16 gifts give 0–8 and 8–16.
	 * Every page gets the shared handler and, when present, the live teacher.
	 */
	private void addGiftPages(List<GiftData> gifts, int num) {
		if (gifts.size() > 0 && gifts.size() <= num) {
			GiftView giftView = new GiftView(getContext());
			// Six columns are set only when the whole list fits on one page and holds exactly six
			// gifts.
			if (gifts.size() == 6) {
				giftView.setGridViewNumColumns(6);
			}
			giftView.setHandler(handler);
			giftView.setGifts(gifts, vertical);
			if (liveTeacher != null) {
				giftView.setTeacher(liveTeacher);
			}
			giftViews.add(giftView);
		} else if (gifts.size() > num) {
			for (int i = 0; i < gifts.size(); i += num) {
				if (i + num < gifts.size()) {
					List<GiftData> list = gifts.subList(i, i + num);
					GiftView giftView = new GiftView(getContext());
					giftView.setHandler(handler);
					giftView.setGifts(list, vertical);
					if (liveTeacher != null) {
						giftView.setTeacher(liveTeacher);
					}
					giftViews.add(giftView);
				} else {
					List<GiftData> list = gifts.subList(i, gifts.size());
					GiftView giftView = new GiftView(getContext());
					giftView.setHandler(handler);
					giftView.setGifts(list, vertical);
					if (liveTeacher != null) {
						giftView.setTeacher(liveTeacher);
					}
					giftViews.add(giftView);

				}
			}
		}

	}

	/**
	 * One page hides the indicator; more pages rebuild one radio button per page with the first
	 * marked selected; zero pages leave it unchanged.
	 */
	private void updatePageIndicator(int pageCount) {
		if (pageCount == 1) {
			pageIndicator.setVisibility(View.GONE);
		} else if (pageCount > 1) {
			pageIndicator.removeAllViews();
			for (int i = 0; i < pageCount; i++) {
				RadioButton radioButton = new RadioButton(getContext());
				radioButton.setTextColor(Color.BLACK);
				if (i == 0) {
					radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.test_pagecontrol_selected));
				} else {
					radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.test_pagecontrol_normal));
				}
				// Raw pixel padding that spaces the dots horizontally.
				radioButton.setPadding(25, 0, 25, 0);

				pageIndicator.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}

	}

	/**
	 * Affects only pages and pager height built afterwards.
	 */
	public void setOrientation(boolean vertical) {
		this.vertical = vertical;
	}

	/**
	 * Registration is tied to window attachment, so the onEvent methods receive events only while
	 * this view is attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		EventBus.getDefault().register(this);
		super.onAttachedToWindow();

	}

	/**
	 * Handles send, minus and plus, each based on the snapshot count; whatever was clicked, the
	 * parent dialog is then dismissed.
	 */
	@Override
	public void onClick(View v) {

		currentCountText = giftNumText.getText().toString();

		switch (v.getId()) {
		case R.id.sendgiftview_givegift:
			if (canSubmit) {
				if (selectedGift != null) {
					canSubmit = false;
					giveGift(selectedGift);
				} else {
					ToastUtil.getInstance().show(getContext(),
							"请选择送给老师的礼物", ToastUtil.ToastType.ATTENTION);
				}
			}
			break;
		case R.id.sendgiftview_minus_gift:
			// For example, "2" becomes "1": plus turns enabled again and minus turns disabled,
			// because the new count is 1.
			if (selectedGift != null && !TextUtils.isEmpty(currentCountText) && Integer.parseInt(currentCountText) > 1) {
				giftNumText.setText(String.valueOf(Integer.parseInt(currentCountText) - 1));

				addButton.setImageResource(R.drawable.gift_number_add_selector);
				if (Integer.parseInt(currentCountText) - 1 == 1) {
					minusButton.setImageResource(R.drawable.gift_number_cut_disabled);
				}
			}
			break;
		case R.id.sendgiftview_add_gift:
			// Allowed only below max_buy_count and for a priced gift; for example, "2" with a
			// maximum of 3 becomes "3" and plus turns disabled.
			if (selectedGift != null && !TextUtils.isEmpty(currentCountText) && Integer.parseInt(currentCountText) < selectedGift.max_buy_count
					&& selectedGift.real_gift_price > 0) {
				giftNumText.setText(String.valueOf(Integer.parseInt(currentCountText) + 1));

				minusButton.setImageResource(R.drawable.gift_number_cut_selector);
				if (Integer.parseInt(currentCountText) + 1 == selectedGift.max_buy_count) {
					addButton.setImageResource(R.drawable.gift_number_add_disabled);
				}
			}
			break;
		default:
			break;
		}
		if (parentDialog != null && parentDialog.isShowing()) {
			parentDialog.dismiss();
		}
	}

	public void setHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public void setParentDialog(Dialog parentDialog) {
		this.parentDialog = parentDialog;
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Pay-screen result for a gift that was not sent: the productName field holds the gift's
	 * product id as text, and a failure is reported only when it matches the gift still selected.
	 */
	public void onEvent(PayItem payItem) {
		if (payItem != null && "productGift".equals(payItem.productId)) { // productId为标识,productName为礼物的id
			if (selectedGift != null && selectedGift.product_id == Integer.parseInt(payItem.productName)) {
				ToastUtil.getInstance().show(getContext(), "送礼物失败，请稍后重试",
						ToastUtil.ToastType.ERROR);
				EventBus.getDefault().post(new SendGiftFailedEvent());
			}
		}
	}

	/**
	 * Pay-screen success for a gift: notifies the host with the stored giftCount and posts the
	 * same refresh events as onGiftSent, without changing stored balances or canSubmit.
	 */
	public void onEvent(PayInfo payInfo) {
		if (payInfo != null && payInfo.getProductId().equals("productGift")) {

			if (callbackHandler != null) {
				Message message = callbackHandler.obtainMessage();
				message.what = MSG_REFRESH_GIFT;
				sendGiftData.setGiftData(selectedGift);
				sendGiftData.setSendGiftNum(giftCount);
				if (selectedTeacher != null) {
					sendGiftData.setTeacherName(selectedTeacher.teacher_name);
				}
				message.obj = sendGiftData;
				callbackHandler.sendMessage(message);
			}
			EventBus.getDefault().post(new UserProfileEvent());
			EventBus.getDefault().post(new RefreshGiftEvent());
		}
	}

	/**
	 * Applies a teacher choice, including the one showTeachers posts for the first avatar. It
	 * hides the selection mark on every other avatar, then passes the teacher to every gift page,
	 * clearing it first with null.
	 */
	public void onEvent(GiftTeacherEvent giftTeacherEvent) {
		selectedTeacher = giftTeacherEvent.getTeacher();
		for (int i = 0; i < teacherContainer.getChildCount(); i++) {
			TeacherAvatarItemView teacherAvatarItemView = (TeacherAvatarItemView) teacherContainer
					.getChildAt(i);
			Teacher teacher = teacherAvatarItemView.getTeacher();
			if (teacher != null && teacher.teacher_id != giftTeacherEvent.getTeacher().teacher_id) {
				teacherAvatarItemView.setSelectSignView(View.GONE);
			}
		}

		if (giftViews != null && giftViews.size() > 0) {
			for (View view : giftViews) {
				GiftView giftView = (GiftView) view;
				giftView.setTeacher(null);
				giftView.setTeacher(selectedTeacher);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Does nothing unless there is at least one gift. It selects the first gift, builds the pager,
	 * then either hides the teacher row when a live teacher is set, sizing the pager by
	 * orientation, or shows the row and always uses the vertical height.
	 */
	public void setProductInfoData(ProductInfo productInfo) {
		this.productInfo = productInfo;

		if (this.productInfo != null && this.productInfo.getGifts() != null && this.productInfo.getGifts().size() > 0) {
			selectedGift = this.productInfo.getGifts().get(0);
			setupGiftPager(this.productInfo);

			if (liveTeacher != null) {
				teacherScrollView.setVisibility(View.GONE);
				if (vertical) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelOffset(R.dimen.gift_viewpager_vertical_height));
					giftPager.setLayoutParams(layoutParams);
				} else {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelOffset(R.dimen.gift_viewpager_landscape_height));
					giftPager.setLayoutParams(layoutParams);
				}

			} else {
				teacherScrollView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelOffset(R.dimen.gift_viewpager_vertical_height));
				giftPager.setLayoutParams(layoutParams);

				showTeachers(productInfo);
			}
		}
	}

	/**
	 * Rebuilds the avatar row, marks the first teacher, and posts a GiftTeacherEvent for it, which
	 * this view receives while attached to set selectedTeacher.
	 */
	private void showTeachers(ProductInfo pd) {
		if (pd.teachers != null && pd.teachers.size() > 0) {
			teacherContainer.removeAllViews();
			for (int i = 0; i < pd.teachers.size(); i++) {
				final TeacherAvatarItemView view = new TeacherAvatarItemView(getContext());
				view.setData(pd.teachers.get(i));
				teacherContainer.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				if (i == 0) {
					view.selectTeacher();
				}
			}
			EventBus.getDefault().post(new GiftTeacherEvent(pd.teachers.get(0)));
		}
	}

	/**
	 * Final step of a completed send. It closes loading, stores the balance that matches the price
	 * type, notifies the host and EventBus, records free-gift sends, optionally shows the tip, and
	 * re-enables sending.
	 */
	private void onGiftSent(int diamond, int coin, int num) {
		DialogManager.getInstance(getContext()).dismissLoading();
		if (selectedGift.price_type == PRICE_TYPE_DIAMOND) {
			SignInUser.getInstance().setUserDiamondBalance(diamond); // 钻石余额
		} else {
			SignInUser.getInstance().setUserCoinGold(coin); // 金币余额
		}
		if (callbackHandler != null) {
			Message message = callbackHandler.obtainMessage();
			message.what = SendGiftView.MSG_REFRESH_GIFT;
			sendGiftData.setGiftData(selectedGift);
			sendGiftData.setSendGiftNum(num);
			if (selectedTeacher != null) {
				sendGiftData.setTeacherName(selectedTeacher.teacher_name);
			}
			message.obj = sendGiftData;
			callbackHandler.sendMessage(message);
		}

		EventBus.getDefault().post(new UserProfileEvent());

		EventBus.getDefault().post(new RefreshGiftEvent());

		// Falls back to the first item of the first page when no item view has been reported yet.
		if (selectedItemView == null && giftViews != null && giftViews.size() > 0) {
			GiftView giftView = (GiftView) giftViews.get(0);
			GiftItemView itemView = (GiftItemView) giftView.getFirstItemView();
			selectedItemView = itemView;
		}

		// Free gifts only: the send time is stored per product id and teacher id pair; when the
		// teacher is null the teacher id is left at whatever default SendFreeGiftInfo has.
		if (selectedGift != null && selectedGift.real_gift_price == 0 && selectedItemView != null) {
			SendFreeGiftInfo info = new SendFreeGiftInfo();
			info.setSendFreeGiftTime(System.currentTimeMillis());
			if (selectedTeacher != null) {
				info.setTeacherId(selectedTeacher.teacher_id);
			}
			info.setProductId(selectedGift.product_id);
			freeGiftInfos = GlobalData.getInstance().getSendFreeGiftInfo();
			// Upsert: a record with the same product id and teacher id is replaced with the new
			// time, otherwise the record is appended; a null list records nothing.
			if (freeGiftInfos != null) {
				if (freeGiftInfos.size() > 0) {
					freeGiftUpdated = false;
					for (int i = 0; i < freeGiftInfos.size(); i++) {
						if (freeGiftInfos.get(i).getProductId() == info.getProductId()
								&& freeGiftInfos.get(i).getTeacherId() == info.getTeacherId()) {
							freeGiftInfos.set(i, info);
							freeGiftUpdated = true;
							break;
						}
					}
					if (!freeGiftUpdated) {
						freeGiftInfos.add(info);
					}
				} else {
					freeGiftInfos.add(info);
				}
			}
		}

		// The tip string is formatted with the count and the gift name.
		if (showSendGiftTip) {
			ToastUtil.getInstance().show(getContext(),
					String.format(getResources().getString(R.string.show_send_gift_tip), num,
							selectedGift.gift_name), ToastUtil.ToastType.DONE);
		}
		canSubmit = true;

	}

	/**
	 * Must be called before setProductInfoData for the teacher row to be hidden and the teacher to
	 * reach the pages; giveGift then always uses this teacher.
	 */
	public void setLiveTeacher(Teacher liveTeacher) {
		this.selectedTeacher = liveTeacher;
		this.liveTeacher = liveTeacher; // 设置直播间的老师

	}

	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}

	/**
	 * 是否在送礼物后显示tips，默认不显示。
	 * 
	 * @param showSendGiftTip
	 *            true : 显示在送礼物后的tips
	 */
	public void setShowSendGiftTip(boolean showSendGiftTip) {
		this.showSendGiftTip = showSendGiftTip;
	}

	/**
	 * ViewPager的适配器
	 */
	public class GiftViewPagerAdapter extends RecyclingPagerAdapter {

		/**
		 * Pages are built in advance by createGiftViews, not inflated by the adapter.
		 */
		private List<View> pageViews;

		public GiftViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		/**
		 * Returns the prebuilt page and ignores convertView, so each position keeps its own view.
		 */
		@Override
		public View getPageView(int position, View convertView, ViewGroup container) {
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews == null ? 0 : pageViews.size();
		}
	}

	/**
	 * Installs the prebuilt pages and jumps to page 0 without animation. Whenever a page is
	 * selected, the listener moves the indicator dot and calls setFirstClick on that page, so
	 * changing pages also changes the selected gift.
	 */
	private void setupGiftPager(ProductInfo productInfo) {
		GiftViewPagerAdapter adapter = new GiftViewPagerAdapter(createGiftViews(productInfo));
		giftPager.setAdapter(adapter);
		giftPager.setCurrentItem(0, false);
		giftPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int currentPage, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int currentPage) {
				// Children that are not radio buttons are skipped, and only the dot whose index
				// equals the page number is drawn as selected.
				for (int i = 0, size = pageIndicator.getChildCount(); i < size; i++) {
					View view = pageIndicator.getChildAt(i);
					if (view == null || !(view instanceof RadioButton)) {
						continue;
					}
					RadioButton radioButton = (RadioButton) view;
					if (i == currentPage) {
						radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.test_pagecontrol_selected));
					} else {
						radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.test_pagecontrol_normal));
					}
				}
				if (giftViews != null && giftViews.size() > 0) {
					GiftView giftView = (GiftView) giftViews.get(currentPage);
					giftView.setFirstClick(currentPage);
				}
			}
		});
	}

	/**
	 * Chooses the button and message text by price type. Ok shows a loading dialog and then opens
	 * the recharge or task page, which closes the loading dialog; any other button does nothing.
	 */
	private void showLackBalanceDialog(final int numType, int balanceNum, int giftPrice) {

		String cancelText = getResources().getString(R.string.sendgiftview_dialog_next_time);
		String okText;
		String content;
		if (numType == PRICE_TYPE_DIAMOND) {
			okText = getResources().getString(R.string.sendgiftview_dialog_recharge_money);
			content = getResources().getString(R.string.sendgiftview_dialog_not_have_more_diamond);
		} else {
			okText = getResources().getString(R.string.sendgiftview_dialog_do_task);
			content = getResources().getString(R.string.sendgiftview_dialog_not_have_more_coin);
		}
		String tip = getResources().getString(R.string.sendgiftview_you_lack_of_balance);
		DialogUtils.showCustomAlertWithFourTexts(getContext(), tip, content, okText, cancelText, new ConfirmDialog.OnDialogButtonListener() {
			@Override
			public void onButtonClick(ConfirmDialog.DialogButton dialogButton) {
				switch (dialogButton) {
				case Ok: {
					DialogManager.getInstance(getContext()).showLoading(true,
							getResources().getString(R.string.dialog_loading_info));
					showRechargeOrTaskPage(numType);
					break;
				}
				default: {
				}
				}
			}
		});
	}
}
