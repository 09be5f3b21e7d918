/*
 * Shows the signed-in user's ticket list in a pull-to-refresh, load-more list backed by the shared
 * MyTicketModel, with a back header and an exchange button shown when preferences allow. Reloads
 * start from refreshTickets, onRetry, or each onResume once the adapter exists. The model reports
 * back through LoadDataCompletedEvent or LoadDataErrorEvent, which are handled only when their key
 * equals this class's simple name. These handlers swap the error view, update the list footer and
 * give non-empty ticket lists to the adapter.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.mylexue.MyTicketAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshMyTicketListEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.MyTicketModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.TicketBalanceData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

///////////////////////////////////////////////////////////////////////////
// MyTicket fragment
///////////////////////////////////////////////////////////////////////////
public class MyTicketListFragment extends RefreshLoadMoreListFragment<TicketBalanceData> implements View.OnClickListener {
	private MyTicketAdapter adapter;

	// dynamic page views
	private View headerBackContainer;
    private Button exchangeButton;	//交换按钮
	/**
	 * Set when a refresh returns tickets and cleared by onRetry.
	 */
	private boolean dataLoaded;

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_mylexue_myticketlistfragment, null);

		headerBackContainer = view.findViewById(R.id.header_back_container);
        exchangeButton = (Button) view.findViewById(R.id.btExchange);

		headerBackContainer.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);

        //判断是否显示交换按钮
       if(CommonPrefs.getInstance(getActivity()).isShowExchange()){
           // When preferences do not ask for it, the button keeps whatever visibility the layout
           // gives it.
           exchangeButton.setVisibility(View.VISIBLE);
       }
		return view;
	}

	/**
	 * When signed out, shows the error view and opens login instead of reloading; when signed in,
	 * runs the base reload and clears dataLoaded. Because onResume calls this, each resume either
	 * reloads or opens login.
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
		return R.id.myticket_listview;
	}

	/**
	 * Reuses the adapter across calls so tickets already set survive a rebuilt view.
	 */
	@Override
	protected void initData() {
		if (adapter == null) {
			adapter = new MyTicketAdapter(getHostActivity());
		}

		listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_myticket_label),
				getHostActivity().getString(R.string.pull_refresh_myticket_label));
		listView.setAdapter(adapter);
	}

	@Override
	protected ModelBase<TicketBalanceData> getModel() {
		return MyTicketModel.getInstance();
	}

	@Override
	protected void initViews() {
		// Stamps the shared model with this fragment's key so its load events pass the key checks
		// in onEvent.
		MyTicketModel.getInstance().setEventKey(this.getEventKey());
	}

	@Override
	protected boolean shouldLoadFromCache() {
		return false;
	}

	@Override
	protected String getEventKey() {
		return MyTicketListFragment.class.getSimpleName();
	}

	@Override
	public boolean handleBackKey() {
		finishActivity();
		return true;
	}

	@Override
	protected BaseAdapter createAdapter() {
		return adapter;
	}

	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////
	private void refreshTickets() {
		// Common path for the refresh, sign-in and sign-out events. When signed in, it shows the
		// loading view, re-stamps the model's key and reloads through onRetry; when signed out, it
		// shows the error view and opens login.
		if (!SignInUser.getInstance().isSignIn()) {
			showError(ErrorType.NetworkNotAvailable);
			ActivityNavigator.openLoginHome(CourserApplication.getAppContext());
		} else {
			showError(ErrorType.Loading);
			MyTicketModel.getInstance().setEventKey(this.getEventKey());
			this.onRetry();
		}
	}

	private void finishActivity() {
		getActivity().finish();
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
            case R.id.btExchange:
                //交换页面
                String url = CommonPrefs.getInstance(getActivity()).getExchangeUrl();
                // The URL is read from preferences on each click, not once when the view is built.
                ActivityNavigator.openWebPageOption(getActivity(), "", url, false);
                break;
		}
	}

	public void onEvent(RefreshDataEvent event) {
		// Acts only on events carrying this fragment's key; the ticket-list, sign-in and sign-out
		// events below refresh regardless of key.
		if (event != null && getEventKey().equals(event.getEventKey())) {
			refreshTickets();
		}
	}

	public void onEvent(RefreshMyTicketListEvent event) {
		if (event != null) {
			refreshTickets();
		}
	}

	public void onEvent(SignInEvent event) {
		if (event != null) {
			refreshTickets();
		}
	}

	public void onEvent(SignOutEvent event) {
		if (event != null) {
			refreshTickets();
		}
	}

	/**
	 * When the common status handler accepts the result's status, the error view is shown and the
	 * list is left untouched. Otherwise LoadMore updates the footer from hasMore, and Refresh
	 * hides the error view when there are tickets or shows the no-data view.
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
								(getModel().getResult().getTickets() != null && getModel().getResult().getTickets().size() > 0)) {
							hideError();
							dataLoaded = true;
						} else {
							showError(ErrorType.NoData);
						}
						break;
				}

				// A null or empty ticket list leaves the adapter's earlier tickets in place behind
				// the no-data view.
				if (getModel().getResult() != null &&
						(getModel().getResult().getTickets() != null && getModel().getResult().getTickets().size() > 0)) {
					adapter.setTickets(getModel().getResult().getTickets());
				}
			}
		}
	}

	/**
	 * A failed Refresh with nothing loaded shows the no-network view when offline and a generic
	 * error otherwise; with data already present, the list stays visible and the no-network view
	 * appears only when offline. A failed LoadMore only updates the footer and shows a toast when
	 * offline.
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

	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();
		// Skipped until initData has created the adapter. After that, each resume reloads, redraws
		// and posts a RefreshDataEvent keyed to MyLorrorexFragment. This fragment's own
		// RefreshDataEvent handler ignores that event because the keys differ.
		if (adapter != null) {
			onRetry();
			adapter.notifyDataSetChanged();
			EventBus.getDefault().post(RefreshDataEvent.build(MyLorrorexFragment.class.getSimpleName()));
		}
	}
}
