/*
 * Collects optional profile details after sign-in (gender, province and city, and an avatar
 * image), shows the stored school, and posts the filled-in values to the profile API. Each row
 * click stores its view id in selectedViewId, and the shared wheelResultListener reads that id to
 * decide whether a confirmed wheel fills gender or area. The avatar arrives through the crop base
 * class: onImageBitmap keeps the bitmap, and onImageFile uploads the file and keeps the returned
 * URL in userIcon. On a successful submit the values are copied into SignInUser, a SignInEvent is
 * posted and the activity finishes, while ModifySchoolEvent updates from EventBus refresh the
 * school row.
 */
package com.lorrorex.courser.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.photocrop.CropImageBaseActivity;
import com.lorrorex.courser.bean.ModifySchoolEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SchoolDataProvider;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.UploadAvatarResult;
import com.lorrorex.courser.model.contact.UserIcon;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.ErrorPopup;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.CustomTwoWheelView;
import com.lorrorex.courser.view.widget.CustomeWheelView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.spinnerwheel.AbstractWheel;
import com.lorrorex.courser.view.widget.spinnerwheel.WheelScrollListener;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 登陆之后补充信息
 */
public class RegisterSupplyInfoActivity extends CropImageBaseActivity {

    private HeadBar headBar;
    private LeftRightView genderView;
    private LeftRightView areaView;
    private LeftRightView schoolView;
    private View headerContainer;
    private CircularImage headerImage;
    /**
     * Order matters, because the position of the chosen entry, not its text, is sent to the server
     * as the sex value.
     */
    private List<String> genderOptions;

    private Dialog wheelDialog;
    ErrorPopup errorPopup;

    /**
     * Position in genderOptions; for example, picking the second entry gives 1, which is sent as
     * "1".
     */
    private int genderIndex;
    /**
     * Empty or null means the user has not picked that value; both submit and success handling
     * skip empty fields.
     */
    private String sex, province, city, school;
    private List<String> provinceList;
    private List<String> cityList;

    /**
     * Non-null only after an avatar upload has succeeded; width and height are filled in at submit
     * time.
     */
    private UserIcon userIcon;
    private Bitmap avatarBitmap;


    /**
     * Written on every row click so the wheel result, which arrives later, knows which row it
     * belongs to.
     */
    private int selectedViewId;

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Left:
                case Back:
                    // Back with nothing filled in shows a prompt to supply or skip, handled by
                    // dialogListener; if anything is filled in, the screen closes without
                    // submitting.
                    if (TextUtils.isEmpty(sex) && TextUtils.isEmpty(school) &&
                            TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && userIcon == null) {
                        DialogUtils.showCustomAlertWithFourTexts(RegisterSupplyInfoActivity.this, getString(R.string.dialog_supply_tip), "", getString(R.string.dialog_goto_supply), getString(R.string.dialog_skip), dialogListener);
                    } else {
                        finish();
                    }
                    break;
                case Right:
                    submitSupplyInfo();
                    break;
            }
        }
    };

    private WheelScrollListener wheelListener = new WheelScrollListener() {
        @Override
        public void onWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // A change on the wheel reloads the cities for the province at the new index; an
            // out-of-range index loads cities for "".
            if (oldValue != newValue && wheelDialog != null) {
                // Replaces cityList, so the city index later read in wheelResultListener refers to
                // the currently shown list.
                cityList = SchoolDataProvider.getInstance().loadCities(RegisterSupplyInfoActivity.this, (provinceList != null && provinceList.size() > newValue) ? provinceList.get(newValue) : "");
                ((CustomTwoWheelView) wheelDialog.findViewById(R.id.dialog_costomer_tow_wheel_view)).setSecondStringListAdapter(cityList);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.register_supply_user_area:
                    // Each tap reloads provinces and the cities of the first province, matching
                    // the province index 0 the dialog opens with.
                    provinceList = SchoolDataProvider.getInstance().loadProvinces(RegisterSupplyInfoActivity.this);
                    cityList = SchoolDataProvider.getInstance().loadCities(RegisterSupplyInfoActivity.this, (provinceList != null && provinceList.size() > 0) ? provinceList.get(0) : "");
                    // A second dialog is not opened while one is already showing. The city
                    // preselection is the user's stored city within the first province's list, and
                    // indexOf gives -1 when it is absent.
                    if (wheelDialog == null || !wheelDialog.isShowing())
                        wheelDialog = DialogUtils.showTwoWheelDialog(RegisterSupplyInfoActivity.this, provinceList, 0, cityList, cityList.indexOf(SignInUser.getInstance().getUserCity()), wheelResultListener, wheelListener);
                    break;
                case R.id.register_supply_user_gender:
                    DialogUtils.showWheelDialog(RegisterSupplyInfoActivity.this, genderOptions, 0, wheelResultListener);
                    break;
                case R.id.register_supply_user_school:
                    Intent intent = new Intent(RegisterSupplyInfoActivity.this, RegisterAndLoginActivity.class);
                    // Type 10 is passed to RegisterAndLoginActivity; the chosen school comes back
                    // through onEvent(ModifySchoolEvent), not through a result.
                    intent.putExtra("typeKey", 10);
                    startActivity(intent);
                    break;
                case R.id.register_supply_header_container:
                    showSourceDialog();
                    break;
            }
            // Set after the switch for every click, including school and avatar, so a later wheel
            // result uses the most recently tapped row.
            selectedViewId = view.getId();
        }
    };

    private ConfirmDialog.OnDialogButtonListener dialogListener = new ConfirmDialog.OnDialogButtonListener() {
        @Override
        public void onButtonClick(ConfirmDialog.DialogButton config) {
            switch (config) {
                case Cancel:
                    EventBus.getDefault().post(new SignInEvent());
                    finish();
                    break;
            }
        }
    };

    private CustomeWheelView.WheelListener wheelResultListener = new CustomeWheelView.WheelListener() {
        @Override
        public void onWheelAction(CustomeWheelView wheelView, CustomeWheelView.WheelResult result) {
            // Only Ok changes state; any other wheel result leaves the previous choices unchanged.
            switch (result) {
                case Ok:
                    switch (selectedViewId) {
                        case R.id.register_supply_user_gender:
                            genderView.setRightText(genderOptions.get(wheelView.getCurrentItem()));
                            genderIndex = wheelView.getCurrentItem();
                            sex = genderOptions.get(genderIndex);
                            break;
                        case R.id.register_supply_user_area:
                            if (wheelView instanceof CustomTwoWheelView) {
                                CustomTwoWheelView twoWheelView = (CustomTwoWheelView) wheelView;
                                // The size checks turn an out-of-range or empty list into "",
                                // which submit then treats as not chosen.
                                province = (provinceList != null && provinceList.size() > wheelView.getCurrentItem()) ? provinceList.get(wheelView.getCurrentItem()) : "";
                                city = (cityList != null && cityList.size() > twoWheelView.getSecondCurrentItem()) ? cityList.get(twoWheelView.getSecondCurrentItem()) : "";
                                // The area row shows province and city separated by two spaces.
                                areaView.setRightText(province + "  " + city);
                            }
                            break;
                    }
                    break;
            }
        }
    };


    private void setUserIconUrl(String fileURL) {
        // A new UserIcon replaces any earlier successful upload, so only the latest URL is
        // submitted.
        userIcon = new UserIcon();
        userIcon.url = fileURL;
        errorPopup.showMessageForDuration(headBar, R.string.api_upload_avatar_request_success_tip, 1000);
    }

    private void initViews() {
        headBar = (HeadBar) findViewById(R.id.register_supply_headbar);
        genderView = (LeftRightView) findViewById(R.id.register_supply_user_gender);
        areaView = (LeftRightView) findViewById(R.id.register_supply_user_area);
        schoolView = (LeftRightView) findViewById(R.id.register_supply_user_school);
        headerContainer = findViewById(R.id.register_supply_header_container);
        headerImage = (CircularImage) findViewById(R.id.register_supply_header_image);
        errorPopup = new ErrorPopup(this);

        headBar.setOnHeadBarClickListener(headBarListener);
        genderView.setOnClickListener(clickListener);
        areaView.setOnClickListener(clickListener);
        schoolView.setOnClickListener(clickListener);
        headerContainer.setOnClickListener(clickListener);

        genderOptions = new ArrayList<String>();
        genderOptions.add(getResources().getString(R.string.gender_boy_text));
        genderOptions.add(getResources().getString(R.string.gender_girl_text));
        genderOptions.add(getResources().getString(R.string.gender_unknow_text));
        schoolView.setRightText(SignInUser.getInstance().getUserSchool());
    }

    /**
     * 显示上传头像失败提示信息
     */
    private void showUploadAvatarFailed() {
        // The failure tip is shown for 1000 ms, the same duration as the success tip.
        errorPopup.showMessageForDuration(headBar, R.string.api_upload_avatar_request_failed_tip, 1000);
    }

    private void submitSupplyInfo() {
        // Nothing is sent unless at least one of sex, province, city or the avatar is set; a
        // school alone does not trigger a request.
        if (!TextUtils.isEmpty(sex) || !TextUtils.isEmpty(province) || !TextUtils.isEmpty(city) || userIcon != null) {
            // Both values are read back from the row labels. The school label may already hold
            // SignInUser's school from initViews or onEvent.
            sex = genderView.getRightText();
            school = schoolView.getRightText();
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase response) {
                    if (response != null) {

                        // A true return means the common handler has already dealt with this
                        // status, so neither success nor failure handling runs.
                        if (CommonResponseHandler.handleCommonStatus(RegisterSupplyInfoActivity.this, response.status, response.error_info)) {
                            return;
                        }

                        if (response.isSeccuss()) {
                            onSupplySuccess();
                        } else {
                            onSupplyFailed();
                        }
                    } else {
                            onSupplyFailed();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network-level errors only show a toast. The activity stays open, so the user
                    // can submit again.
                    showToast2(ErrorMessages.getNoNetworkMessage(volleyError, RegisterSupplyInfoActivity.this), ToastUtil.ToastType.ERROR);
                }
            };
            HashMap<String, String> paramsMap = new HashMap<String, String>();

            if (!TextUtils.isEmpty(sex)) {
                // The server receives the index, for example "2" for the third option, not the
                // displayed text.
                paramsMap.put("sex", String.valueOf(genderIndex));
            }
            if (!TextUtils.isEmpty(province)) {
                paramsMap.put("province", province);
            }
            if (!TextUtils.isEmpty(city)) {
                paramsMap.put("city", city);
            }
            if (userIcon != null) {
                // The dimensions come from the last bitmap given to onImageBitmap and are added to
                // the icon just before it is serialized to JSON.
                userIcon.height = avatarBitmap.getHeight();
                userIcon.width = avatarBitmap.getWidth();
                paramsMap.put("user_icon", new Gson().toJson(userIcon));
            }
            // The session id is formatted into the profile URL template; school is not among the
            // posted parameters.
            String url = String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId());
            GsonRequest<ContractBase> submitRegInfoRequest = new GsonRequest<ContractBase>(Request.Method.POST, url, ContractBase.class, paramsMap, listener, errorListener);
            RequestManager.add(submitRegInfoRequest, RegisterSupplyInfoActivity.this);
        }
    }

    private void onSupplySuccess() {
        // The registration phone number kept in GlobalData is copied to the user when present,
        // even though it is not part of this request.
        if (!TextUtils.isEmpty(GlobalData.getInstance().getRegisterPhoneNumber())) {
            SignInUser.getInstance().setUserMobile(GlobalData.getInstance().getRegisterPhoneNumber());
        }
        // Only fields that were sent are written into SignInUser, so values the user did not
        // change keep their stored value.
        if (!TextUtils.isEmpty(sex)) {
            SignInUser.getInstance().setUserSex(genderIndex);
        }
        if (!TextUtils.isEmpty(province)) {
            SignInUser.getInstance().setUserProvince(province);
        }
        if (!TextUtils.isEmpty(city)) {
            SignInUser.getInstance().setUserCity(city);
        }
        if (userIcon != null) {
            SignInUser.getInstance().setUserIcon(userIcon);
        }
        if (!TextUtils.isEmpty(school)) {
            SignInUser.getInstance().setUserSchool(school);
        }

        // The popup is dismissed and nulled before finishing; onDestroy checks for null, so it is
        // not dismissed twice.
        if (errorPopup != null) {
            errorPopup.dismiss();
            errorPopup = null;
        }

        // Posting SignInEvent lets subscribers react to the completed sign-in flow, the same event
        // the skip path posts.
        EventBus.getDefault().post(new SignInEvent());
        finish();
    }

    private void onSupplyFailed() {

    }

    @Override
    public void onImageBitmap(Bitmap bitmap) {
        headerImage.setImageBitmap(bitmap);
        this.avatarBitmap = bitmap;
    }

    @Override
    public void onImageFile(File file) {
        // A missing file shows a 1000 ms error tip and starts no upload.
        if (file != null && file.exists()) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        UploadAvatarResult result = null;
                        try {
                            // A malformed body leaves result null, which falls through to the
                            // failure tip below.
                            result = new Gson().fromJson(response, UploadAvatarResult.class);
                        } catch (JsonParseException e) {
                            result = null;
                        }
                        if (result != null) {
                            if (CommonResponseHandler.handleCommonStatus(RegisterSupplyInfoActivity.this, result.status, result.error_info)) {
                                return;
                            }
                            // Success needs both a success status and a non-empty file URL; either
                            // one missing counts as a failed upload.
                            if (result.isSeccuss() && !TextUtils.isEmpty(result.fileURL)) {
                                setUserIconUrl(result.fileURL);
                            } else {
                                showUploadAvatarFailed();
                            }
                            // Returning here keeps the failure tip below from also showing after a
                            // parsed response was handled.
                            return;
                        }
                    } 
                    showUploadAvatarFailed();

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showToast2(ErrorMessages.getNoNetworkMessage(volleyError, RegisterSupplyInfoActivity.this), ToastUtil.ToastType.ERROR);
                }
            };

            // The upload URL template takes the file type "png" first and the session id second.
            String url = String.format(ApiUrls.uploadUserIconUrl, "png", SignInUser.getInstance().getSessionId());
            MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, listener, errorListener);
            // The file is sent as the multipart part named "file".
            multiPartRequest.putFile("file", file);
            RequestManager.add(multiPartRequest, RegisterSupplyInfoActivity.this);
            // The uploading tip is shown without a duration while the request runs.
            errorPopup.showMessage(headBar, R.string.api_upload_avatar_request_tip);
        } else {
            errorPopup.showMessageForDuration(headBar, R.string.api_upload_avatar_get_file_error_tip, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registersupplyinfoactivity);
        initViews();
        // Registering here lets onEvent receive school changes made in the screen opened from the
        // school row.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity;
        // the popup is also dismissed so it does not outlive the window.
        EventBus.getDefault().unregister(this);
        if (errorPopup != null) {
            errorPopup.dismiss();
            errorPopup = null;
        }
        super.onDestroy();
    }

    public void onEvent(ModifySchoolEvent aEvent) {
        // Rereads the school from SignInUser rather than from the event, so that store must be
        // updated before the event is posted.
        schoolView.setRightText(SignInUser.getInstance().getUserSchool());
    }
}
