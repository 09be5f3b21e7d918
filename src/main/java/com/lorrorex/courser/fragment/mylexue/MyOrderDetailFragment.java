/*
 * Shows a single order's details and keeps a live payment countdown for unpaid orders. bindViews
 * wires the views and starts a load through the shared MyOrderDetailModel, keyed by the order id.
 * The completion event passes the loaded order to setOrder, which derives orderType from the first
 * product and fills the views through updateOrderInfo and updateStatusViews. After a load, a Timer
 * ticks every 500 ms and posts to timerHandler, whose updateCountdown subtracts whole elapsed
 * seconds from time_left and moves status 1 to 5 at zero. The timer stops in onPause and restarts
 * in onResume, and payment and sign-in events trigger a reload.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.activity.pay.PayItem;
import com.lorrorex.courser.adapter.mylexue.MyOrderProductAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshOrderListEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.MyOrderDetailModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.ExpressInfo;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.MerchandiseInfo;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.model.contact.MyOrderDetail;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.common.NoScrollListView;
import com.lorrorex.courser.view.mylexue.MyOrderAddressItemView;
import com.lorrorex.courser.view.mylexue.MyOrderExpressView;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyOrderDetailFragment extends ModelBaseFragment implements View.OnClickListener {

	public static final String ORDER_ID_KEY = "orderId";
	public static final String PRODUCT_ID_KEY = "productId";
	private static final int MSG_REFRESH_TIME = 1;
	/**
	 * This is half the one-second step that updateCountdown works in, so an elapsed second is
	 * applied at most about 500 ms late.
	 */
	private static final int REFRESH_INTERVAL_MS = 500;

	private String orderId;
	private String productId;
	private View headerBackContainer;
	private TextView orderStatusText;
	private TextView orderNumberText;
	private TextView payDateText;
	private TextView payTimeText;
	private TextView expireTipText;//付款剩余时间
	private View payTimeContainer;
	private View summaryInfoContainer;
	private NoScrollListView productList;
	private MyOrder order;
	private MyOrderExpressView expressInfoView;
	private View expressContainer;
	private TextView expressFeeText;
	private View expressFeeUnit;
	private ImageView expressFeeFreeImage;
	private View buyAnotherContainer;
	private View payConfirmContainer;
	private TextView totalMoneyText;
	private Timer countdownTimer;
	private MyOrderAddressItemView addressInfoView;
	private View expressFeeContainer;
	/**
	 * Taken from the first product's entity_type in setOrder; it selects which branch of
	 * updateOrderInfo and updateStatusViews applies.
	 */
	private int orderType;//商品类型，默认4

	/**
	 * Cleared when a request starts and set after an order is applied; startCountdown only creates
	 * a timer while it is true.
	 */
	private boolean dataLoaded;// 是否读完数据
	private long loadStartTime;// 读订单数据开始时间
	/**
	 * Wall-clock reference for updateCountdown; it advances only by whole seconds, so fractions of
	 * a second are not lost between ticks.
	 */
	private long lastUpdateTime;// 上一次刷新订单剩余支付时间的实际时间

	/**
	 * Formats epoch milliseconds as year-month-day in the device's default time zone, with a new
	 * formatter built on each call so no instance is shared.
	 */
	private String formatDate(long timeMilliSeconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(timeMilliSeconds);
		return sdf.format(date);
	}

	/**
	 * Looks up every view used later, so it must run before updateOrderInfo touches them. It also
	 * installs the retry hook and then either shows the offline error or starts the first request.
	 */
	@SuppressWarnings("ResourceType")
	private void bindViews(ViewGroup rootView) {
		headerBackContainer = rootView.findViewById(R.id.header_back_container);
		orderStatusText = (TextView) rootView.findViewById(R.id.order_status_text);
		expireTipText = (TextView) rootView.findViewById(R.id.order_expire_tip_text);

		orderNumberText = (TextView) rootView.findViewById(R.id.order_number_text);
		payDateText = (TextView) rootView.findViewById(R.id.order_pay_date_text);
		payTimeText = (TextView) rootView.findViewById(R.id.order_pay_time_text);
		payTimeContainer = rootView.findViewById(R.id.order_pay_time_container);

		summaryInfoContainer = rootView.findViewById(R.id.order_summary_info_container);
		addressInfoView = (MyOrderAddressItemView) rootView.findViewById(R.id.address_info_layout_container);
		productList = (NoScrollListView) rootView.findViewById(R.id.procuct_info_list);
		expressInfoView = (MyOrderExpressView) rootView.findViewById(R.id.express_info_layout_container);
		buyAnotherContainer = rootView.findViewById(R.id.order_buy_another_container);
		payConfirmContainer = rootView.findViewById(R.id.order_pay_confirm_container);

		expressContainer = rootView.findViewById(R.id.order_express_container);
		expressFeeContainer = rootView.findViewById(R.id.order_express_fee_text_container);
		expressFeeText = (TextView) rootView.findViewById(R.id.order_express_fee_text);
		expressFeeUnit = rootView.findViewById(R.id.order_express_fee_unit);
		expressFeeFreeImage = (ImageView) rootView.findViewById(R.id.order_express_fee_free_image);
		totalMoneyText = (TextView) rootView.findViewById(R.id.order_total_money_text);

		headerBackContainer.setOnClickListener(this);
		buyAnotherContainer.setOnClickListener(this);
		payConfirmContainer.setOnClickListener(this);

		initErrorView(rootView);

		modelErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
			@Override
			public void onRetry() {
				requestData();
			}
		});
		// The network check happens only here; a retry from the error view goes straight to
		// requestData.
		if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
			showError(BaseErrorView.ErrorType.NetworkNotAvailable);
		} else {
			requestData();
		}
	}

	private String formatTime(long timeMilliSeconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("");
		Date date = new Date(timeMilliSeconds);
		return sdf.format(date);
	}

	/**
	 * Skips the call when the model already reports a load in flight for this order id, so
	 * repeated retries or events do not start duplicate requests. The result arrives later through
	 * the LoadDataCompletedEvent or LoadDataErrorEvent handlers.
	 */
	private void requestData() {
		if (!MyOrderDetailModel.getInstance().isLoadingData(getOrderId())) {
			showError(BaseErrorView.ErrorType.Loading);
			MyOrderDetailModel.getInstance().loadData(getOrderId());
			// Prevents startCountdown, for example from onResume, from creating a timer while new
			// data is pending.
			dataLoaded = false;
		}
	}

	/**
	 * Reads the model's cached result for this order id; the null case is handled by the caller.
	 */
	private MyOrderDetail getOrderDetail() {
		return MyOrderDetailModel.getInstance().getData(getOrderId());
	}

	/**
	 * Does nothing until an order is set, which makes the call from onCreateView harmless before
	 * loading. Course orders hide the address, express, summary and both buttons and show only the
	 * status text. Live course, virtual coin, live ticket and year ticket orders hide the address
	 * and express and go through updateStatusViews. Every other type also fills the address card
	 * when one exists. Price and express fee are applied for all types afterwards.
	 */
	private void updateOrderInfo() {
		if (order != null) {
			if (orderType == MyOrder.ENTITY_TYPE_COURSE) {
				addressInfoView.setVisibility(View.GONE);
				expressInfoView.setVisibility(View.GONE);
				summaryInfoContainer.setVisibility(View.GONE);
				buyAnotherContainer.setVisibility(View.GONE);
				payConfirmContainer.setVisibility(View.GONE);
				orderStatusText.setText(getStatusText());
			} else if (orderType == MyOrder.ENTITY_TYPE_LIVE_COURSE || orderType == MyOrder.ENTITY_TYPE_VIRTUAL_COIN || orderType == MyOrder.ENTITY_TYPE_LIVE_COURSE_TICKET || orderType == MyOrder.ENTITY_TYPE_YEAR_TICKET) {
				addressInfoView.setVisibility(View.GONE);
				expressInfoView.setVisibility(View.GONE);
				orderNumberText.setText(order.order_id);
				updateStatusViews();
			} else {
				orderNumberText.setText(order.order_id);
				if (order.address != null) {
					addressInfoView.setData(order.address);
					addressInfoView.setShowDefaultTag(order.address.isDetault());
				}
				addressInfoView.setShowExpandTag(false);
				updateStatusViews();
			}
			totalMoneyText.setText("" + order.total_price);
			// A null express hides the whole express block. Otherwise the fee container is shown,
			// with the unit hidden and the text blank when the fee is zero or below.
			if (order.express != null) {
				if (order.express.express_price > 0) {
					expressFeeContainer.setVisibility(View.VISIBLE);
					expressFeeFreeImage.setVisibility(View.GONE);
					expressFeeUnit.setVisibility(View.VISIBLE);
					expressFeeText.setText("" + order.express.express_price);
				} else {
					expressFeeContainer.setVisibility(View.VISIBLE);
					expressFeeFreeImage.setVisibility(View.GONE);
					expressFeeUnit.setVisibility(View.GONE);
					expressFeeText.setText("");
				}
			} else {
				expressContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Resets pay time, both buttons and express info to hidden first, so each call starts from a
	 * known state and only the branch for the current order_status turns views back on.
	 * updateCountdown relies on this when it moves an order from status 1 to 5.
	 */
	private void updateStatusViews() {
		orderStatusText.setText(getStatusText());
		expireTipText.setText(getExpireText());
		payTimeContainer.setVisibility(View.GONE);
		buyAnotherContainer.setVisibility(View.GONE);
		payConfirmContainer.setVisibility(View.GONE);
		expressInfoView.setVisibility(View.GONE);
		switch (order.order_status) {
			case 1://待支付
				// The pay button appears only while payment time remains; at time_left 0 the
				// button stays hidden even before the status changes.
				if (order.time_left > 0) {
					payConfirmContainer.setVisibility(View.VISIBLE);
				} else if (orderType == MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT || orderType == MyOrder.ENTITY_TYPE_VIRTUAL_COIN || orderType == MyOrder.ENTITY_TYPE_LIVE_COURSE_TICKET) {
					buyAnotherContainer.setVisibility(View.GONE);
				}
				break;
			case 2://已支付待发货
			case 3:
			case 4:
				payTimeContainer.setVisibility(View.VISIBLE);
				if (orderType == MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT || orderType == MyOrder.ENTITY_TYPE_VIRTUAL_COIN || orderType == MyOrder.ENTITY_TYPE_LIVE_COURSE_TICKET) {
					buyAnotherContainer.setVisibility(View.GONE);//都隐藏
				}
				if (order != null) {
					// pay_time is in seconds. Multiplying by the long literal 1000L converts it to
					// milliseconds in long arithmetic; for example, 1,500,000,000 s becomes
					// 1,500,000,000,000 ms, which is beyond int range.
					payDateText.setText(formatDate(order.pay_time * 1000L));
					payTimeText.setText(formatTime(order.pay_time * 1000L));
				}
				break;
			case 5://未支付已过期
				if (orderType == MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT || orderType == MyOrder.ENTITY_TYPE_VIRTUAL_COIN || orderType == MyOrder.ENTITY_TYPE_LIVE_COURSE_TICKET) {
					buyAnotherContainer.setVisibility(View.GONE);//都隐藏
				}
				break;
			default:
				if (orderType == MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT || orderType == MyOrder.ENTITY_TYPE_VIRTUAL_COIN || orderType == MyOrder.ENTITY_TYPE_LIVE_COURSE_TICKET) {
					buyAnotherContainer.setVisibility(View.GONE);//都隐藏
				}
				break;
		}
		// Shipment tracking is shown only for shop-mall products in status 3 or 4, after the reset
		// above has hidden it.
		if (orderType == MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT) {
			switch (order.order_status) {
				case 3:
				case 4:
					expressInfoView.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	private void finishActivity() {
		getActivity().finish();
	}

	/**
	 * Opens the detail page of the first product only; nothing happens for an order without
	 * products.
	 */
	private void buyAnotherProduct() {
		if (order != null) {
			if (order.products != null && order.products.size() > 0) {
				MerchandiseInfo merchandiseInfo = order.products.get(0);
				ActivityNavigator.openProductDetail(getActivity(), merchandiseInfo.product_id, merchandiseInfo.product_cover.url);
			}
		}
	}

	/**
	 * The pay screen gets the order id, the first product's name (empty when there are no
	 * products), its cover url (null when missing), the productId from the fragment arguments and
	 * the order's live-ticket fields.
	 */
	private void confirmPay() {
		if (order != null) {
			String url = null;
			if (order.products != null && order.products.size() > 0) {
				if (order.products.get(0).product_cover != null) {
					url = order.products.get(0).product_cover.url;
				}
			}
			ActivityNavigator.openProductOrderLive(getActivity(), String.valueOf(order.order_id), (order.products != null && order.products.size() > 0) ? order.products.get(0).product_name : "", url, productId, order.accept_live_ticket, order.live_ticket_name, order.live_ticket_price);
		}
	}

	/**
	 * Status 1 yields the expired text once time_left is 0 or below. Status 2 yields text only for
	 * shop-mall products, and status 5 always yields the expired text. All other statuses give an
	 * empty string.
	 */
	private String getStatusText() {
		String str = "";
		switch (order.order_status) {
			case 1://待支付
				if (order.time_left <= 0) {
					str = "未支付已过期";
				}
				break;
			case 2://已支付待发货
				if (orderType == MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT) {
					str = "已支付待发货";
				}
				break;
			case 3:
				break;
			case 4:
				break;
			case 5://未支付已过期
				str = "未支付已过期";
				break;
		}
		return str;
	}

	/**
	 * Non-empty only for status 1 with time left; the remaining seconds are rendered by
	 * DateUtils.formatClock.
	 */
	private String getExpireText() {
		String str = "";
		switch (order.order_status) {
			case 1://待支付
				if (order.time_left > 0) {
					str += DateUtils.formatClock(order.time_left);
				}
				break;
		}
		return str;
	}

	/**
	 * Called through timerHandler on each tick. Measuring real elapsed time, rather than counting
	 * ticks, keeps time_left correct even when ticks arrive late or are skipped.
	 */
	private void updateCountdown() {//每隔一段时间，精确计算订单剩余时间
		if (order != null) {
			long curTime = System.currentTimeMillis();
			long interval = curTime - lastUpdateTime;

			//按实际经过的整秒数扣减剩余时间，不足一秒的部分留到下一次计算

			boolean update = false;
			int delta = (int) interval / 1000;
			if (delta >= 1) {
				if (order.order_status == 1) {//待支付
					order.time_left -= delta;
					if (order.time_left <= 0) {
						// Status 5 makes updateStatusViews hide the pay button and getStatusText
						// return the expired text. Later ticks leave the order unchanged, because
						// only status 1 is decremented.
						order.order_status = 5;//未支付已过期
					}
					update = true;
				}
				if (update) {
					updateStatusViews();
				}
				// Example: lastUpdateTime 10,000 and curTime 12,350 give an interval of 2,350 and
				// a delta of 2. time_left drops by 2 and lastUpdateTime becomes 12,000, so the
				// leftover 350 ms counts toward the next second. With a 500 ms tick, a delta of 0
				// leaves lastUpdateTime untouched, so the time keeps accumulating.
				lastUpdateTime = curTime - interval % 1000;
			}
		}
	}

	/**
	 * Cancels any existing timer first, so at most one runs, then schedules a new one only when
	 * data is loaded. It can be called from onResume and after each load without stacking timers.
	 */
	private void startCountdown() {//倒计时
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (dataLoaded) {
			countdownTimer = new Timer();
			countdownTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's own background thread, so it only posts a
					// message and leaves the view updates to timerHandler.
					Message msg = new Message();
					msg.what = MSG_REFRESH_TIME;
					timerHandler.sendMessage(msg);
				}
			}, 0, REFRESH_INTERVAL_MS);
		}
	}

	private void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the fragment,
	 * and that is where updateCountdown and its view changes run.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_TIME:
					updateCountdown();
					break;
				default:
					break;
			}
		}
	};

	private void loadMockOrder() {
		try {
			dataLoaded = false;
			showError(BaseErrorView.ErrorType.Loading);
			CourserApplication.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MyOrder mockOrder = new MyOrder();
					mockOrder.order_id = "";
					mockOrder.order_price = 100;
					mockOrder.order_status = 3;
					mockOrder.time_left = 60;
					mockOrder.pay_time = System.currentTimeMillis();
					mockOrder.total_price = 110;
					mockOrder.express = new ExpressInfo();
					mockOrder.express.company = "express A";
					mockOrder.express.express_out_id = "express001";
					mockOrder.express.express_price = 10;
					mockOrder.products = new ArrayList<MerchandiseInfo>();
					MerchandiseInfo merchandiseInfo = new MerchandiseInfo();
					merchandiseInfo.product_id = 1;
					merchandiseInfo.product_name = "";
					merchandiseInfo.product_cover = new ImageInfo();
					merchandiseInfo.product_cover.url = "";
					mockOrder.products.add(merchandiseInfo);
					mockOrder.address = new MyAddressInfo();
					mockOrder.address.address = "示例市示例区示例路1号示例大厦A座101室";
					mockOrder.address.name = "buyer A";
					mockOrder.address.mobile = "";
					mockOrder.address.province = "Beijing";
					mockOrder.address.city = "Haidian";
					mockOrder.address.area = "Zhongguancun";
					mockOrder.address.post_code = "10080";
					mockOrder.address.address_id = 1;

					order = mockOrder;
					setOrder(order);
					hideLoading();
					updateOrderInfo();
					dataLoaded = true;
					loadStartTime = System.currentTimeMillis();
					lastUpdateTime = loadStartTime;
					startCountdown();
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public and usable before the views exist: the adapter and express view are filled only if
	 * they are bound. A null order is ignored. orderType falls back to
	 * ENTITY_TYPE_SHOPMALL_PRODUCT when the order has no products and otherwise takes the first
	 * product's entity_type.
	 */
	public void setOrder(MyOrder order) {
		if (order != null) {
			orderType = MyOrder.ENTITY_TYPE_SHOPMALL_PRODUCT;
			if (order.products != null && order.products.size() > 0) {
				orderType = order.products.get(0).entity_type;
			}
			this.order = order;
			if (productList != null) {
				// A new adapter is built on each call, so a reload replaces the product rows
				// instead of adding to them.
				MyOrderProductAdapter adapter = new MyOrderProductAdapter(getActivity());
				adapter.setData(this.order);
				productList.setAdapter(adapter);
			}
			if (expressInfoView != null) {
				expressInfoView.setData(this.order);
			}
			updateOrderInfo();
		}
	}

	protected String getOrderId() {
		return orderId;
	}

	/**
	 * Always closes the host activity and returns true.
	 */
	@Override
	public boolean onBackPressed() {
		finishActivity();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back_container:
				finishActivity();
				break;
			case R.id.order_buy_another_container:
				buyAnotherProduct();
				break;
			case R.id.order_pay_confirm_container:
				confirmPay();
				break;
			default:
				break;
		}
	}

	/**
	 * A missing or blank order id ends the host activity, since every load and every event match
	 * is keyed by it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			orderId = getArguments().getString(ORDER_ID_KEY, "");
			productId = getArguments().getString(PRODUCT_ID_KEY, "");
		}
		if (orderId == null || orderId.trim().equals("")) {
			finishActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bindViews already starts loading; updateOrderInfo here only has an effect if setOrder
		// ran before the views existed.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mylexue_myorderdetailfragment, container, false);
		bindViews(rootView);
		updateOrderInfo();
		return rootView;
	}

	public void onEvent(PayItem payItem) {
		if (payItem != null && order != null) {
			if ("productOrder".equals(payItem.getProductId()) && String.valueOf(order.order_id).equals(payItem.getProductName())) {
			} else if ("productGoods".equals(payItem.getProductId()) && order.products != null && order.products.size() > 0 && String.valueOf(order.products.get(0).product_id).equals(payItem.getProductName())) {
			}
		}
	}

	/**
	 * Matches a finished payment to this screen. "productOrder" with a product name equal to the
	 * order id reloads this order and posts a list refresh. "productGoods" with a product name
	 * equal to the first product's id closes the screen.
	 */
	public void onEvent(PayInfo payInfo) {
		if (payInfo != null && order != null) {
			if ("productOrder".equals(payInfo.getProductId()) && String.valueOf(order.order_id).equals(payInfo.getProductName())) {
				requestData();//完成支付后更新订单状态
				EventBus.getDefault().post(new RefreshOrderListEvent());//通知订单列表刷新
			} else if ("productGoods".equals(payInfo.getProductId()) && order.products != null && order.products.size() > 0 && String.valueOf(order.products.get(0).product_id).equals(payInfo.getProductName())) {
				getActivity().finish();
			}
		}
	}

	/**
	 * After a sign-in, the order is requested again.
	 */
	public void onEvent(SignInEvent signInEvent) {
		if (signInEvent != null) {
			requestData();
		}
	}

	/**
	 * Only events whose key equals this order id are handled. When
	 * CommonResponseHandler.handleCommonStatus returns true, the result is not applied and the
	 * network error view is shown instead. Otherwise the order is applied, the timestamps are
	 * reset and the countdown starts from this moment.
	 */
	public void onEvent(LoadDataCompletedEvent event) {
		if (event != null) {
			if (getOrderId().equals(event.getEventKey())) {
				MyOrderDetail detail = getOrderDetail();
				if (detail != null) {
					if (CommonResponseHandler.handleCommonStatus(getHostContext(), detail.getStatus(), detail.getErrorInfo())) {
						showError(BaseErrorView.ErrorType.NetworkNotAvailable);
						return;
					}
					order = detail.order_detail;
					setOrder(order);
					updateOrderInfo();
					dataLoaded = true;
					loadStartTime = System.currentTimeMillis();
					// Resetting lastUpdateTime here means time that passed before the load is not
					// subtracted from the server's time_left.
					lastUpdateTime = loadStartTime;
					startCountdown();
				}
				hideLoading();
			}
		}
	}

	/**
	 * Failures for other order ids are ignored.
	 */
	public void onEvent(LoadDataErrorEvent event) {
		if (event != null) {
			if (event.getEventKey().equals(getOrderId())) {
				showError(BaseErrorView.ErrorType.NetworkNotAvailable);
			}
		}
	}

	/**
	 * Pausing stops the ticks, but updateCountdown uses wall-clock time, so the whole paused
	 * interval is subtracted at the first tick after onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopCountdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		startCountdown();
	}

}
