/*
 * Shows the user's delivery addresses in a pull-to-refresh, load-more list backed by the shared
 * MyAddressModel singleton. initViews resets that model and tags it with this fragment's event
 * key. The LoadDataCompletedEvent and LoadDataErrorEvent handlers act only on events carrying that
 * key, then read the model's result to fill the adapter or pick an error view. Address add/update
 * and delete events edit the adapter in place without a reload. A row tap either hands the address
 * back to an earlier page through a SelectedAddressEvent or opens it for editing, depending on a
 * global selection flag.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.mylexue.AddressAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.AddOrUpgradAddressEvent;
import com.lorrorex.courser.bean.DeleteAddressEvent;
import com.lorrorex.courser.bean.SelectedAddressEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.MyAddressModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.MyAddressData;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

/**
 * 类描述：收货地址列表
 */
public class MyAddressFragment extends RefreshLoadMoreListFragment<MyAddressData> implements View.OnClickListener {

    /**
     * Created in initData; the add and delete event handlers skip their work while it is still
     * null.
     */
    private AddressAdapter adapter;

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_order_myaddress, container, false);
        View backView = contentView.findViewById(R.id.header_back_container);
        // Both header controls route to onClick in this fragment: the back container and the
        // add-address button.
        backView.setOnClickListener(this);
        contentView.findViewById(R.id.header_add_address_btn).setOnClickListener(this);
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Sets the same refreshing text for both refresh tip arguments.
        listView.setRefreshTips("正在刷新...", "正在刷新...");
        return view;
    }


    @Override
    protected int getListViewId() {
        return R.id.order_myaddress_listview;
    }

    @Override
    protected void initData() {
        // The adapter is built and attached only on the first call; later calls leave the list as
        // it is.
        if (adapter == null) {
            adapter = new AddressAdapter(getHostActivity());
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected ModelBase<MyAddressData> getModel() {
        return MyAddressModel.getInstance();
    }

    @Override
    protected void initViews() {
        // Clears whatever the singleton model held from an earlier screen, then tags it so
        // completion and error events for this list carry getEventKey().
        MyAddressModel.reset();
        MyAddressModel.getInstance().setEventKey(getEventKey());

    }

    @Override
    protected boolean shouldLoadFromCache() {
        // Always loads from the network rather than a cached copy.
        return false;
    }

    @Override
    protected String getEventKey() {
        // The simple class name is the key set on the model in initViews and compared in both load
        // event handlers.
        return MyAddressFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View view) {
        // Back finishes the host activity; the add button opens the add-address screen.
        switch (view.getId()) {
            case R.id.header_back_container:
                getActivity().finish();
                break;
            case R.id.header_add_address_btn:
                ActivityNavigator.openAddressLoginEmpty(getHostActivity());
                break;
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        // Ignores load events that carry another screen's key.
        if (event != null && getEventKey().equals(event.getEventKey())) {
            // If the common status handler reports an error, the network error view is shown and
            // neither the footer nor the adapter is updated.
            if (getModel() != null && getModel().getResult() != null) {
                // handle result common
                if (CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                    // error situation
                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                    return;
                }
            }

            switch (event.getType()) {
                case LoadMore:
                    // Footer flag is 1 when the model reports more pages and 0 otherwise.
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    break;
                case Refresh:
                    listView.resetFooterText();
                    // A null result or a current size of 0 or less shows the no-data view; any
                    // other result hides the error view.
                    if (getModel().getResult() == null || getModel().getResult().getCurrentSize() <= 0) {
                        showError(BaseErrorView.ErrorType.NoData);
                    } else {
                        hideError();
                    }
                    break;

            }

            // An empty result also reaches the adapter, so earlier rows do not stay in it behind
            // the NoData view.
            if (getModel().getResult() != null) {
                adapter.setData(getModel().getResult());
            }
        }

    }


    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // Also requires listView, since both branches update the footer.
        if (event != null && event.getEventKey().equals(getEventKey()) && listView != null) {
            switch (event.getType()) {
                case LoadMore:
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    // A failed page load keeps the rows already shown and only toasts when the
                    // device is offline.
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    }
                    break;
                case Refresh:
                    listView.resetFooterText();
                    // With rows still present the error view is hidden, yet offline still brings
                    // up the network view; with no rows, offline gives the network view and any
                    // other failure the generic error view.
                    if (getModel() != null && getModel().getResult() != null && !getModel().isEmpty()) {
                        // has data
                        hideError();
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                        }
                    } else {
                        // no data
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                        } else {
                            // else situation
                            showError(BaseErrorView.ErrorType.Error);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 新增或修改地址回调监听，成功便插入列表
     *
     * @param event 包含地址的监听事件对象
     */
    public void onEvent(AddOrUpgradAddressEvent event) {

        if (null != event && event.addressInfo != null && adapter != null) {
            // The new or edited address goes straight into the adapter without a reload; the error
            // view is hidden once at least one row exists.
            adapter.addAddress(event.addressInfo);
            if (adapter.getCount() > 0) {
                hideError();
            }
        }

    }

    /**
     * 删除地址回调监听，成功便从列表删除
     *
     * @param event 删除地址的事件
     */
    public void onEvent(DeleteAddressEvent event) {

        if (null != event && event.addressInfo != null && adapter != null) {
            // Removal matches on address_id; emptying the list brings back the no-data view.
            adapter.removeAddress(event.addressInfo.address_id);
            if (adapter.getCount() == 0) {
                showError(BaseErrorView.ErrorType.NoData);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object item = adapterView.getAdapter().getItem(i);
        if (item != null) {
            MyAddressInfo info = (MyAddressInfo) item;
            // When the global flag is set, the tapped address is posted as a SelectedAddressEvent,
            // which MyOrderConfirmFragment uses to refresh its order view, and this page closes;
            // otherwise the address opens for editing.
            if (GlobalData.getInstance().isSelectedAddress()) {
                //若有来源标志选择地址,则发送事件给前面页面处理跳转
                EventBus.getDefault().post(SelectedAddressEvent.build(info));
                getHostActivity().finish();
            } else {
                ActivityNavigator.openAddressLogin(getHostActivity(), info);
            }
        }
    }

}
