/*
 * Screen for adding a new delivery address or editing or deleting an existing one. The mode comes
 * from the address selected in GlobalData: if one is set, the form is prefilled and the delete
 * button is shown. Saving validates the fields in a fixed order, then POSTs to the add or update
 * endpoint. On success it posts AddOrUpgradAddressEvent with the saved values and closes the host
 * activity; a delete posts DeleteAddressEvent instead. Region picking goes through GlobalData and
 * an EventBus SelectedCityEvent, for which the fragment is registered from onCreateView to
 * onDestroyView.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.AddOrUpgradAddressEvent;
import com.lorrorex.courser.bean.DeleteAddressEvent;
import com.lorrorex.courser.bean.SelectedCityEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑地址
 */
public class MyAddressDetailFragment extends BaseFragment implements View.OnClickListener {

    private TextView headerTitle;

    private TextView provinceView;
    private TextView cityView;
    private TextView areaView;
    private EditText detailEdit;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText postCodeEdit;
    private CheckBox defaultCheck;
    private View delAddressButton;
    private View selectedCityTip;

    /**
     * Null means add mode. It is read once in initViews, and saveAddress and deleteAddress use it
     * to build the request URL.
     */
    private MyAddressInfo address;

    /**
     * Created lazily by the first showLoading and reused by later calls.
     */
    private Dialog loadingDialog = null;

    /**
     * EventBus registration here is paired with the unregister in onDestroyView, so onEvent only
     * runs while this view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View orderView = inflater.inflate(R.layout.fragment_order_address_detail, null);
        initViews(orderView);

        return orderView;
    }

    private void initViews(View orderView) {
        // The selection is read once when the views are built; later changes to GlobalData do not
        // switch the mode.
        address = GlobalData.getInstance().getSelectedAddressInfo();
        headerTitle = (TextView) orderView.findViewById(R.id.header_title);
        provinceView = (TextView) orderView.findViewById(R.id.order_address_province_name);
        cityView = (TextView) orderView.findViewById(R.id.order_address_city_name);
        areaView = (TextView) orderView.findViewById(R.id.order_address_area_name);
        detailEdit = (EditText) orderView.findViewById(R.id.order_address_detail);
        nameEdit = (EditText) orderView.findViewById(R.id.order_address_name);
        mobileEdit = (EditText) orderView.findViewById(R.id.order_address_mobile);
        postCodeEdit = (EditText) orderView.findViewById(R.id.order_address_post_code);
        defaultCheck = (CheckBox) orderView.findViewById(R.id.order_address_is_default);
        delAddressButton = orderView.findViewById(R.id.header_del_address_btn);
        selectedCityTip = orderView.findViewById(R.id.order_address_selected_city_tip);

        // Only non-empty stored values are written, so blank fields keep whatever the layout shows
        // by default.
        if (address != null) {
            if (!TextUtils.isEmpty(address.province)) {
                provinceView.setText(address.province);
            }
            if (!TextUtils.isEmpty(address.city)) {
                cityView.setText(address.city);
            }
            if (!TextUtils.isEmpty(address.area)) {
                areaView.setText(address.area);
            }
            if (!TextUtils.isEmpty(address.address)) {
                detailEdit.setText(address.address);
            }
            if (!TextUtils.isEmpty(address.name)) {
                nameEdit.setText(address.name);
            }
            if (!TextUtils.isEmpty(address.mobile)) {
                mobileEdit.setText(address.mobile);
            }
            if (!TextUtils.isEmpty(address.post_code)) {
                postCodeEdit.setText(address.post_code);
            }
            defaultCheck.setChecked(address.isDetault());
            delAddressButton.setVisibility(View.VISIBLE);
            selectedCityTip.setVisibility(View.GONE);
            headerTitle.setText("地址详情");
        } else {
            //去掉 新添加地址的时候 不显示删除按钮
            delAddressButton.setVisibility(View.GONE);
            selectedCityTip.setVisibility(View.VISIBLE);
            headerTitle.setText("添加地址");
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the name at 10 characters. Pasting 12 characters keeps the first 10, shows
                // a toast and puts the cursor at position 10. The setText call runs this watcher
                // again, but at length 10 the check fails, so it does not loop.
                if (nameEdit.length() > 10) {
                    nameEdit.setText(s.subSequence(0, 10));
                    showToast("姓名过长请删减", ToastUtil.ToastType.ERROR);
                    Selection.setSelection(nameEdit.getEditableText(), 10);
                }
            }
        });

        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same cap as the name field, with a limit of 50 characters for the street detail.
                if (detailEdit.length() > 50) {
                    detailEdit.setText(s.subSequence(0, 50));
                    showToast("地址过长请删减", ToastUtil.ToastType.ERROR);
                    Selection.setSelection(detailEdit.getEditableText(), 50);
                }
            }
        });

        delAddressButton.setOnClickListener(this);
        orderView.findViewById(R.id.order_address_confirm).setOnClickListener(this);
        orderView.findViewById(R.id.header_back_container).setOnClickListener(this);
        orderView.findViewById(R.id.rl_order_address_is_default).setOnClickListener(this);
        orderView.findViewById(R.id.address_detail_city_item_parent).setOnClickListener(this);
    }

    /**
     * The event is posted before the activity finishes, so subscribers receive the saved address,
     * including the id the server returned.
     */
    private void onSaveSuccess(MyAddressInfo addressInfo) {
        EventBus.getDefault().post(AddOrUpgradAddressEvent.build(addressInfo));
        hideLoading();
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            getHostActivity().finish();
        }
    }

    /**
     * With no network it only shows a toast. Otherwise the first failing check wins: name (empty,
     * longer than 10, bad format), mobile, province, city, area, detail (empty, longer than 50),
     * then post code. For example, a post code of "12345" fails only the 6-character length check.
     * The values are final so the response listener can capture them.
     */
    private void saveAddress() {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
        } else {
            final String province = provinceView.getText().toString();
            final String city = cityView.getText().toString();
            final String area = areaView.getText().toString();
            final String detail = detailEdit.getText().toString();
            final String name = nameEdit.getText().toString();
            final String mobile = mobileEdit.getText().toString();
            final String postCode = postCodeEdit.getText().toString();
            // Sent as set_default and also stored as is_default in the object passed to
            // onSaveSuccess.
            final int isDefault = defaultCheck.isChecked() ? 1 : 0;

            if (TextUtils.isEmpty(name)) {
                showToast("请填写姓名", ToastUtil.ToastType.ERROR);
            } else if (name.length() > 10) {
                showToast("姓名过长请删减", ToastUtil.ToastType.ERROR);
            } else if (!StringUtils.matchesNickname(name, 10)) {
                showToast("姓名格式错误", ToastUtil.ToastType.ERROR);
            } else if (TextUtils.isEmpty(mobile)) {
                showToast("请填写电话", ToastUtil.ToastType.ERROR);
            } else if (!StringUtils.isMobileNumber(mobile)) {
                showToast("手机号格式错误", ToastUtil.ToastType.ERROR);
            } else if (TextUtils.isEmpty(province)) {
                showToast("请选择城市", ToastUtil.ToastType.ERROR);
            } else if (TextUtils.isEmpty(city)) {
                showToast("请选择城市", ToastUtil.ToastType.ERROR);
            } else if (TextUtils.isEmpty(area)) {
                showToast("请选择城市", ToastUtil.ToastType.ERROR);
            } else if (TextUtils.isEmpty(detail)) {
                showToast("请填写地址", ToastUtil.ToastType.ERROR);
            } else if (detail.length() > 50) {
                showToast("地址过长请删减", ToastUtil.ToastType.ERROR);
            } else if (TextUtils.isEmpty(postCode)) {
                showToast("请填写邮编", ToastUtil.ToastType.ERROR);
            } else if (postCode.length() != 6) {
                showToast("邮编格式错误", ToastUtil.ToastType.ERROR);
            } else {
                // The loading dialog is hidden by onSaveSuccess, by showOperationFailed and by the
                // error listener.
                showLoading();
                Response.Listener<MyAddressInfo> responseListener = new Response.Listener<MyAddressInfo>() {
                    @Override
                    public void onResponse(MyAddressInfo myAddressInfo) {
                        if (myAddressInfo != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), myAddressInfo.status, myAddressInfo.error_info)) {
                            return;
                        }
                        if (myAddressInfo != null && myAddressInfo.isSeccuss()) {
                            // Builds the saved address from the form values captured at submit
                            // time; only address_id comes from the response, which gives a newly
                            // added address its id.
                            MyAddressInfo addressInfo = new MyAddressInfo();
                            addressInfo.address_id = myAddressInfo.address_id;
                            addressInfo.province = province;
                            addressInfo.city = city;
                            addressInfo.area = area;
                            addressInfo.address = detail;
                            addressInfo.mobile = mobile;
                            addressInfo.name = name;
                            addressInfo.post_code = postCode;
                            addressInfo.is_default = isDefault;
                            onSaveSuccess(addressInfo);
                        } else {
                            showOperationFailed();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading();
                        showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
                    }
                };

                // These are the POST form parameters; set_default is the string "1" or "0".
                Map<String, String> params = new HashMap<>();
                params.put("province", province);
                params.put("city", city);
                params.put("area", area);
                params.put("address", detail);
                params.put("mobile", mobile);
                params.put("name", name);
                params.put("post_code", postCode);
                params.put("set_default", String.valueOf(isDefault));


                String url;
                // Add mode uses the URL that takes only the session id. Edit mode adds the
                // existing address_id after the session id.
                if (address == null) {
                    url = String.format(ApiUrls.payOrderAddAddressUrl, SignInUser.getInstance().getSessionId());
                } else {
                    url = String.format(ApiUrls.payOrderAddAddressIdUrl, SignInUser.getInstance().getSessionId(), address.address_id);
                }

                GsonRequest<MyAddressInfo> request = new GsonRequest<MyAddressInfo>(Request.Method.POST, url, MyAddressInfo.class, params, responseListener, errorListener);
                RequestManager.add(request, this);


            }
        }
    }

    /**
     * Same network check and loading pattern as saveAddress. It POSTs to the delete URL with no
     * parameters. On success it posts DeleteAddressEvent with the original address and closes the
     * host activity.
     */
    private void deleteAddress() {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
        } else {
            showLoading();
            Response.Listener<MyAddressInfo> responseListener = new Response.Listener<MyAddressInfo>() {
                @Override
                public void onResponse(MyAddressInfo myAddressInfo) {
                    if (myAddressInfo != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), myAddressInfo.status, myAddressInfo.error_info)) {
                        return;
                    }
                    if (myAddressInfo != null && myAddressInfo.isSeccuss()) {
                        EventBus.getDefault().post(DeleteAddressEvent.build(address));
                        hideLoading();
                        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
                            getHostActivity().finish();
                        }
                    } else {
                        showOperationFailed();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideLoading();
                    showToast(ErrorMessages.getNoNetworkMessage(volleyError, getHostActivity()), ToastUtil.ToastType.ERROR);
                }
            };


            // address is non-null here because the delete button, the only caller through its
            // confirmation dialog, is hidden in add mode.
            String url = String.format(ApiUrls.payOrderAddressDelUrl, SignInUser.getInstance().getSessionId(), address.address_id);
            GsonRequest<MyAddressInfo> request = new GsonRequest<MyAddressInfo>(Request.Method.POST, url, MyAddressInfo.class, null, responseListener, errorListener);
            RequestManager.add(request, this);
        }
    }

    /**
     * Hides the loading dialog before showing the generic failure toast.
     */
    private void showOperationFailed() {
        hideLoading();
        showToast("操作失败", ToastUtil.ToastType.ERROR);
    }

    /**
     * The first call builds a loading dialog through DialogManager that cannot be cancelled by a
     * tap outside or the back key. Later calls show the same dialog again if it is hidden.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true, getResources().getString(R.string.api_common_request_tip));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Dismisses the stored dialog if it is showing, and also asks DialogManager to dismiss its own
     * loading indicator.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        DialogManager.getInstance(getHostActivity()).dismissLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_container:
                getActivity().finish();
                break;
            case R.id.header_del_address_btn:
                // Only the Ok button of the confirmation dialog runs deleteAddress.
                DialogUtils.showCustomAlertWithText(getHostActivity(), "确定删除此地址？", "", new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton dialogButton) {
                        switch (dialogButton) {
                            case Ok:
                                deleteAddress();
                                break;
                        }
                    }
                });
                break;
            case R.id.order_address_confirm:
                saveAddress();
                break;
            case R.id.address_detail_city_item_parent:
                // Clears the previous picks and resets the select type to the province level before opening the
                // picker, so onEvent reads only values chosen in this pass.
                GlobalData.getInstance().setSelectedProvince("");
                GlobalData.getInstance().setSelectedCity("");
                GlobalData.getInstance().setSelectedDistrict("");
                GlobalData.getInstance().setSelectedSchool("");
                GlobalData.getInstance().setCurrentSelectType(SelectCityFragment.TYPE_PROVINCE);
                ActivityNavigator.openSelectCity(getHostActivity());
                break;
            case R.id.rl_order_address_is_default:
                // Turning the default on needs confirmation in a dialog, but turning it off
                // happens at once. For example, with the box unchecked a tap opens the dialog and
                // only Ok checks it; with the box checked a tap unchecks it directly.
                if (!defaultCheck.isChecked()) {
                    DialogUtils.showCustomAlertWithText(getHostActivity(), "确定设置为默认地址？", "", new ConfirmDialog.OnDialogButtonListener() {
                        @Override
                        public void onButtonClick(ConfirmDialog.DialogButton dialogButton) {
                            switch (dialogButton) {
                                case Ok:
                                    defaultCheck.setChecked(!defaultCheck.isChecked());
                                    break;
                            }
                        }
                    });
                } else
                    defaultCheck.setChecked(!defaultCheck.isChecked());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 处理选中的城市
     */
    public void onEvent(SelectedCityEvent event) {
        // Reads the picks from GlobalData rather than from the event. Empty province or city
        // values leave the current text in place. The area is written whenever the city is
        // non-empty, even if the district is empty.
        String province = GlobalData.getInstance().getSelectedProvince();
        String city = GlobalData.getInstance().getSelectedCity();
        String district = GlobalData.getInstance().getSelectedDistrict();
        if (!TextUtils.isEmpty(province))
            provinceView.setText(province);
        if (!TextUtils.isEmpty(city))
            cityView.setText(city);
        if (!TextUtils.isEmpty(city))
            areaView.setText(district);
        // Hides the region tip even when none of the picked values were written.
        selectedCityTip.setVisibility(View.GONE);
    }

}
