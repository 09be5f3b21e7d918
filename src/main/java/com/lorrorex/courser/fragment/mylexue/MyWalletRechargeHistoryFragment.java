/*
 * Lists the user's recharge records on top of RefreshLoadMoreListFragment, which this class
 * supplies with a layout, list view id, adapter, error view and the singleton
 * MyWalletRechargeHistoryModel. Loading is gated on sign-in: a signed-out user gets the
 * NetworkNotAvailable error state and is sent to the login screen. Refresh, sign-in and profile
 * events all lead to refreshHistory, which stamps this fragment's event key on the model and
 * reloads through onRetry. The load completion and error handlers choose between the list, an
 * empty state, an error state or a toast, depending on whether data exists and whether the device
 * is online.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.mylexue.RechargeHistoryAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.MyWalletRechargeHistoryModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.MyWalletRechargeHistory;
import com.lorrorex.courser.model.contact.MyWalletRechargeHistoryData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.RechargeHistoryErrorView;
import com.lorrorex.xshchkt.R;

public class MyWalletRechargeHistoryFragment extends RefreshLoadMoreListFragment<MyWalletRechargeHistoryData> {
    /**
     * Created lazily in initData and handed to the base class through createAdapter, so it is null
     * until initData has run.
     */
    private RechargeHistoryAdapter historyAdapter;

    /**
     * Shared by the refresh, sign-in and profile events. The key is set again before each reload
     * because the model is a singleton and other code may have stamped its own key on it.
     */
    private void refreshHistory() {
        if (!SignInUser.getInstance().isSignIn()) {
            // The NetworkNotAvailable error view also serves as the signed-out state. The login
            // screen here is opened with the application context.
            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            ActivityNavigator.openLoginHome(CourserApplication.getAppContext());
        } else {
            showError(BaseErrorView.ErrorType.Loading);
            MyWalletRechargeHistoryModel.getInstance().setEventKey(getEventKey());
            onRetry();
        }
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the fragment container are not
        // applied to the root.
        return (ViewGroup) layoutInflater.inflate(R.layout.fragment_mywallet_recharge_history_fragment, null);
    }

    @Override
    protected void onRetry() {
        // Same sign-in gate as refreshHistory, but this one opens login with the host activity.
        // Only a signed-in user reaches the base class's loading.
        if (!SignInUser.getInstance().isSignIn()) {
            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            ActivityNavigator.openLoginHome(getHostActivity());
        } else {
            super.onRetry();
        }
    }

    @Override
    protected void createErrorView(Context context) {
        errorView = new RechargeHistoryErrorView(context);
        // The empty state shows a no-records message and a recharge button that opens the pay
        // screen. "RechargeTwo" tells this entry point apart from the wallet screen's
        // "RechargeOne".
        errorView.setEmptyDataResId(R.string.mylexue_wallet_recharge_history_nodata);
        ((RechargeHistoryErrorView) errorView).setNoDataAction(getHostActivity().getString(R.string.mylexue_wallet_recharge_money), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPay(getHostActivity());
                CourserApplication.getAppDelegate().onEvent("RechargeTwo");
            }
        });
    }

    @Override
    protected int getListViewId() {
        return R.id.recharge_history_listview;
    }

    @Override
    protected void initData() {
        // The adapter is reused if initData runs again, so rows already loaded are kept instead of
        // being lost with a new adapter.
        if (historyAdapter == null) {
            historyAdapter = new RechargeHistoryAdapter(getHostActivity());
        }
        listView.setRefreshTips(getHostActivity().getString(R.string.mylexue_wallet_pull_init_recharge_history_label), getHostActivity().getString(R.string.mylexue_wallet_pull_refresh_recharge_history_label));
        listView.setAdapter(historyAdapter);
    }

    @Override
    protected ModelBase<MyWalletRechargeHistoryData> getModel() {
        return MyWalletRechargeHistoryModel.getInstance();
    }

    @Override
    protected void initViews() {
        // Only stamps the event key, so completion events from the model reach this fragment's
        // handlers.
        MyWalletRechargeHistoryModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        // Returning false asks the base class not to use cached records, so the list reflects the
        // server.
        return false;
    }

    @Override
    protected String getEventKey() {
        // Returns "MyWalletRechargeHistoryFragment", the key checked by every event handler here.
        return MyWalletRechargeHistoryFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return getHistoryAdapter();
    }

    protected DataAdapter<MyWalletRechargeHistory> getHistoryAdapter() {
        return historyAdapter;
    }

    public void onEvent(RefreshDataEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            refreshHistory();
        }
    }

    /**
     * 登录成功刷新数据
     */
    public void onEvent(SignInEvent event) {
        if (event != null) {
            refreshHistory();
        }
    }

    /**
     * 用户信息更新后刷新数据
     */
    public void onEvent(UserProfileEvent event) {
        if (event != null) {
            refreshHistory();
        }
    }

    /**
     * 数据加载完成后刷新列表
     */
    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            if (getModel() != null && getModel().getResult() != null) {
                // If the common status handler takes care of the result, the NetworkNotAvailable
                // state is shown and the list is left untouched.
                if (CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                    return;
                }
            }
            switch (event.getType()) {
                case Refresh:
                    // After a refresh, an empty or missing record list switches to the NoData view
                    // that holds the recharge button.
                    listView.resetFooterText();
                    if (getModel().getResult() != null && getModel().getResult().getHistoryRecords() != null && getModel().getResult().getHistoryRecords().size() > 0) {
                        hideError();
                    } else {
                        showError(BaseErrorView.ErrorType.NoData);
                    }
                    break;
                case LoadMore:
                    // The footer gets 1 when the model reports more pages and 0 otherwise.
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    break;
                default:
                    break;
            }
            // The adapter is updated only when there are records. An empty refresh therefore
            // leaves the old rows in the adapter behind the NoData view.
            if (getModel().getResult() != null && getModel().getResult().getHistoryRecords() != null && getModel().getResult().getHistoryRecords().size() > 0) {
                historyAdapter.setHistories(getModel().getResult().getHistoryRecords());
            }
        }
    }

    /**
     * 处理网络异常情况
     */
    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // Errors carrying another screen's key are ignored.
        if (event == null || !event.getEventKey().equals(getEventKey())) {
            return;
        }
        switch (event.getType()) {
            case Refresh:
                listView.resetFooterText();
                // With nothing loaded, the full-screen error depends on connectivity. With
                // existing records the list stays visible, unless the device is offline, in which
                // case the NetworkNotAvailable state covers it.
                if (getModel() == null || (getModel().getResult() == null || getModel().isEmpty())) {
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                    } else {
                        showError(BaseErrorView.ErrorType.Error);
                    }
                } else {
                    hideError();
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                    }
                }
                break;
            case LoadMore:
                // A failed page load keeps the footer consistent with hasMore. When offline, the
                // user gets a toast rather than losing the list.
                listView.setHas(getModel().hasMore() ? 1 : 0);
                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        if (object != null && object instanceof MyWalletRechargeHistory) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
