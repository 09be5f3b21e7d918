/*
 * Shows the signed-in user's orders in a pull-to-refresh, load-more list backed by the shared
 * MyOrdersModel, and ticks a per-second countdown on the listed orders. Reloads start from
 * refreshOrders or onRetry. The model reports back through LoadDataCompletedEvent or
 * LoadDataErrorEvent, which are handled only when their key equals this class's simple name; these
 * handlers swap the error view, update the list footer and fill the adapter. A successful
 * non-empty refresh sets dataLoaded and starts a Timer whose ticks reach updateCountdown through
 * timerHandler. onPause stops the timer and onResume restarts it only while dataLoaded holds.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.mylexue.MyOrderListAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshOrderListEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.MyOrdersModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.ExpressInfo;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.MerchandiseInfo;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.model.contact.MyOrdersData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

///////////////////////////////////////////////////////////////////////////
// OrderList page fragment
///////////////////////////////////////////////////////////////////////////
public class MyOrderListFragment extends RefreshLoadMoreListFragment<MyOrdersData> implements View.OnClickListener {
	/**
	 * The what code of the tick messages the timer thread sends to timerHandler.
	 */
	private static final int MSG_REFRESH_TIME = 1;
	/**
	 * Ticks come twice a second, but updateCountdown only advances the adapter once a whole second
	 * has built up, so some ticks do nothing.
	 */
	private static final int REFRESH_INTERVAL_MS = 500;

	private MyOrderListAdapter adapter;

	// dynamic page views
	private View headerBackContainer;
	private View manageAddressBtn;
	private View manageAddressBtnContainer;

	/**
	 * Set when a refresh brings at least one order and cleared by onRetry; while it is false,
	 * startTimer starts nothing, so no countdown runs over an empty or reloading list.
	 */
	private boolean dataLoaded;
	private long startTime;
	/**
	 * Moment the countdown was last advanced, less any sub-second remainder; updateCountdown
	 * measures elapsed whole seconds from here.
	 */
	private long lastTickTime;
	/**
	 * Holds at most one timer, because startTimer and stopTimer cancel and null any earlier one
	 * first.
	 */
	private Timer refreshTimer;

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_mylexue_myorderlistfragment, null);

		headerBackContainer = view.findViewById(R.id.header_back_container);
		manageAddressBtn = view.findViewById(R.id.header_manage_address_btn);
		manageAddressBtnContainer = view.findViewById(R.id.header_manage_address_btn_container);

		headerBackContainer.setOnClickListener(this);
		manageAddressBtn.setOnClickListener(this);
		manageAddressBtnContainer.setOnClickListener(this);
		return view;
	}

	/**
	 * When signed out, shows the error view and opens login instead of reloading. When signed in,
	 * runs the base reload and clears dataLoaded, so onResume cannot restart the countdown until a
	 * new refresh returns orders.
	 */
	@Override
	protected void onRetry() {
		if (!SignInUser.getInstance().isSignIn()) {
			showError(ErrorType.NetworkNotAvailable);
			ActivityNavigator.openLoginHome(getHostActivity());
		} else {
			super.onRetry();
			dataLoaded = false;
		}
	}

	@Override
	protected int getListViewId() {
		return R.id.myorder_listview;
	}

	/**
	 * Reuses the adapter across calls so orders already handed to it survive a rebuilt view; only
	 * the refresh tips and the list's adapter are set again.
	 */
	@Override
	protected void initData() {
		if (adapter == null) {
			adapter = new MyOrderListAdapter(getHostActivity());
		}

		listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_myorder_label),
				getHostActivity().getString(R.string.pull_refresh_myorder_label));

		listView.setAdapter(adapter);
	}

	@Override
	protected ModelBase<MyOrdersData> getModel() {
		return MyOrdersModel.getInstance();
	}

	/**
	 * Stamps the shared model with this fragment's key so its load events pass the key checks in
	 * onEvent.
	 */
	@Override
	protected void initViews() {
		MyOrdersModel.getInstance().setEventKey(this.getEventKey());
	}

	/**
	 * The base list fragment is told not to fill the list from cache, so orders come only from a
	 * load.
	 */
	@Override
	protected boolean shouldLoadFromCache() {
		return false;
	}

	@Override
	protected String getEventKey() {
		return MyOrderListFragment.class.getSimpleName();
	}

	@Override
	public boolean handleBackKey() {
		finishActivity();
		return true;
	}

	/**
	 * Delegates to the protected getOrderAdapter, so a subclass can change which adapter the base
	 * class receives.
	 */
	@Override
	protected BaseAdapter createAdapter() {
		return getOrderAdapter();
	}

	protected DataAdapter<MyOrder> getOrderAdapter() {
		return adapter;
	}

	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////
	private void refreshOrders() {
		// Common path for the refresh, sign-in and sign-out events. When signed in, it shows the
		// loading view, re-stamps the shared model with this fragment's key and reloads through
		// onRetry. When signed out, it shows the error view and opens login with the application
		// context.
		if (!SignInUser.getInstance().isSignIn()) {
			showError(ErrorType.NetworkNotAvailable);
			ActivityNavigator.openLoginHome(CourserApplication.getAppContext());
		} else {
			showError(ErrorType.Loading);
			MyOrdersModel.getInstance().setEventKey(this.getEventKey());
			this.onRetry();
		}
	}

	private void finishActivity() {
		getActivity().finish();
	}

	private void openAddressManager() {
		ActivityNavigator.openAddressLoginNoSelect(getActivity());
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back_container:
				finishActivity();
				break;
			case R.id.header_manage_address_btn_container:
			case R.id.header_manage_address_btn:
				openAddressManager();
				break;
		}
	}

	/**
	 * Acts only on events carrying this fragment's key; the order-list, sign-in and sign-out
	 * events below refresh regardless of key.
	 */
	public void onEvent(RefreshDataEvent event) {
		if (event != null && getEventKey().equals(event.getEventKey())) {
			refreshOrders();
		}
	}

	public void onEvent(RefreshOrderListEvent event) {
		if (event != null) {
			refreshOrders();
		}
	}

	public void onEvent(SignInEvent event) {
		if (event != null) {
			refreshOrders();
		}
	}

	public void onEvent(SignOutEvent event) {
		if (event != null) {
			refreshOrders();
		}
	}

	/**
	 * When the common status handler accepts the result's status, the error view is shown and the
	 * list is left untouched. Otherwise LoadMore updates the footer from hasMore, and Refresh
	 * either shows the orders and starts the countdown or shows the no-data view. Last, the
	 * adapter receives the orders, but only when there is at least one.
	 */
	@Override
	public void onEvent(LoadDataCompletedEvent event) {
		if (event != null && getEventKey().equals(event.getEventKey())) {
			if ((getModel() != null && getModel().getResult() != null) &&
					CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(),
							getModel().getResult().getErrorInfo())) {
				showError(ErrorType.NetworkNotAvailable);
			} else {
				switch (event.getType()) {
					case LoadMore:
						listView.setHas(getModel().hasMore() ? 1 : 0);
						break;
					case Refresh:
						listView.resetFooterText();
						if (getModel().getResult() != null &&
								(getModel().getResult().getOrders() != null && getModel().getResult().getOrders().size() > 0)) {
							hideError();
							dataLoaded = true;
							// lastTickTime is reset to now, so the immediate first tick sees under
							// a second elapsed and counting starts from this moment.
							lastTickTime = startTime = System.currentTimeMillis();
							startTimer();
						} else {
							showError(ErrorType.NoData);
						}
						break;
				}

				// A null or empty order list leaves the adapter's earlier orders in place behind
				// the no-data view.
				if (getModel().getResult() != null &&
						(getModel().getResult().getOrders() != null && getModel().getResult().getOrders().size() > 0)) {
					adapter.setOrders(getModel().getResult().getOrders());
				}
			}
		}
	}

	/**
	 * A failed Refresh with nothing loaded shows the no-network view when offline and a generic
	 * error otherwise. If the model already holds data, the list stays visible and the no-network
	 * view appears only when offline. A failed LoadMore only updates the footer and shows a toast
	 * when offline.
	 */
	@Override
	public void onEvent(final LoadDataErrorEvent event) {
		if (event != null && event.getEventKey().equals(getEventKey())) {
			switch (event.getType()) {
				case LoadMore:
					listView.setHas(getModel().hasMore() ? 1 : 0);
					if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
						showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
					}
					break;
				case Refresh:
					listView.resetFooterText();

					if (getModel() == null || getModel().getResult() == null || getModel().isEmpty()) {
						if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
							showError(ErrorType.NetworkNotAvailable);
						} else {
							showError(ErrorType.Error);
						}
					} else {
						hideError();
						if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
							showError(ErrorType.NetworkNotAvailable);
						}
					}
					break;
			}
		}
	}

	/**
	 * Items that are null or not a MyOrder are ignored; only order items open the detail page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object data = parent.getAdapter().getItem(position);
		if (data != null && data instanceof MyOrder) {
			ActivityNavigator.openOrderDetail(getHostActivity(), (MyOrder) data);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Timer
	///////////////////////////////////////////////////////////////////////////
	private Handler timerHandler = new Handler() {
		// Built with the no-argument Handler, so messages run on the looper of the thread that
		// created the fragment, not on the Timer thread that sends them; only MSG_REFRESH_TIME is
		// acted on.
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

	/**
	 * Example: 2300 ms since lastTickTime gives changeSeconds 2, so the adapter's countdown moves
	 * by 2 and lastTickTime becomes current minus 300; 800 ms gives 0 and nothing changes.
	 */
	private void updateCountdown() {
		long current = System.currentTimeMillis();
		long interSecond = current - this.lastTickTime;
		int changeSeconds = ((int) interSecond) / 1000;
		if (changeSeconds >= 1) {
			this.adapter.updateCountdown(changeSeconds);
			// keep the sub-second remainder so ticks do not drift
			this.lastTickTime = current - interSecond % 1000;
		}
	}

	/**
	 * Cancelling first means repeated calls from onResume and refreshes never stack timers. A new
	 * timer starts only when dataLoaded is set, with its first tick at once and then every
	 * REFRESH_INTERVAL_MS.
	 */
	private void startTimer() {
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
		if (!dataLoaded) {
			return;
		}

		this.refreshTimer = new Timer();
		this.refreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_REFRESH_TIME;
				timerHandler.sendMessage(message);
			}
		}, 0, REFRESH_INTERVAL_MS);
	}

	private void stopTimer() {
		if (this.refreshTimer != null) {
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
	}

	/**
	 * Shows the loading view and clears dataLoaded. After 3000 ms on the main handler, it fills
	 * the adapter with two fixed orders and starts the countdown the same way a successful refresh
	 * does. The try only covers posting; the runnable's work runs later, outside it.
	 */
	private void loadSampleOrders() {
		try {
			showError(ErrorType.Loading);
			dataLoaded = false;
			CourserApplication.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					List<MyOrder> orders = new ArrayList();
					MyOrder order = new MyOrder();
					order.order_id = "";
					order.order_price = 100;
					order.order_status = 1;
					order.time_left = 20;
					order.pay_time = System.currentTimeMillis();
					order.express = new ExpressInfo();
					order.express.company = "express A";
					order.express.express_out_id = "express001";
					order.express.express_price = 10;
					order.products = new ArrayList();
					MerchandiseInfo merchandise = new MerchandiseInfo();
					merchandise.product_id = 1;
					merchandise.product_name = "productA";
					merchandise.product_cover = new ImageInfo();
					merchandise.product_cover.url = "";
					order.products.add(merchandise);
					order.address = new MyAddressInfo();
					order.address.address = "Beijing, China";
					order.address.name = "buyer A";
					order.address.mobile = "";
					order.address.province = "Beijing";
					order.address.city = "Haidian";
					order.address.area = "Zhongguancun";
					order.address.post_code = "10080";
					order.address.address_id = 1;
					orders.add(order);

					order = new MyOrder();
					order.order_id = "";
					order.order_price = 200;
					order.order_status = 1;
					order.time_left = 100;
					order.pay_time = System.currentTimeMillis();
					order.express = new ExpressInfo();
					order.express.company = "express B";
					order.express.express_out_id = "express002";
					order.express.express_price = 20;
					order.products = new ArrayList();
					merchandise = new MerchandiseInfo();
					merchandise.product_id = 2;
					merchandise.product_name = "productB";
					merchandise.product_cover = new ImageInfo();
					merchandise.product_cover.url = "";
					order.products.add(merchandise);
					order.address = new MyAddressInfo();
					order.address.address = "Beijing, China";
					order.address.name = "buyer B";
					order.address.mobile = "";
					order.address.province = "Beijing";
					order.address.city = "Haidian";
					order.address.area = "Zhongguancun";
					order.address.post_code = "10080";
					order.address.address_id = 2;
					orders.add(order);

					listView.resetFooterText();
					hideError();
					adapter.setOrders(orders);
					dataLoaded = true;
					lastTickTime = startTime = System.currentTimeMillis();
					startTimer();
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onPause() {
		// Stopping here keeps the timer from ticking while the fragment is paused.
		super.onPause();

		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws the rows with the adapter's current state before ticking resumes.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// lastTickTime is not reset here, so the first tick after resuming counts the whole paused
		// time and the countdown catches up in one step.
		startTimer();
	}
}
