/*
 * Shows the signed-in user's profile and lets users who are not teachers edit it. Each click on a
 * row stores `lastClickedId`, so the one shared wheel listener knows which field was confirmed.
 * Grade, subject, birthday and school changes go through `updateProfile`, which on success writes
 * each sent key back into `SignInUser` and posts `UserProfileEvent`. Gender and avatar go through
 * `saveProfile`: the cropper delivers a bitmap (`onImageBitmap`) and a file (`onImageFile`), the
 * file is uploaded, the returned URL becomes `pendingIcon`, and `onProfileSaved` commits sex and
 * icon and posts `SignInEvent`. The `EventBus` registration made in `onCreate` is removed in
 * `onDestroy`.
 */
package com.lorrorex.courser.activity.mylexue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.photocrop.CropImageBaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.SelectedSchoolEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.UploadAvatarResult;
import com.lorrorex.courser.model.contact.UserIcon;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.CustomDataTimerWheelView;
import com.lorrorex.courser.view.widget.CustomeWheelView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MyUserInfoActivity extends CropImageBaseActivity implements View.OnClickListener {

    private LeftRightView genderItem;

    private LeftRightView nicknameItem;

    private LeftRightView majorItem;

    private LeftRightView schoolItem;

    private LeftRightView gradeItem;
    
    private LeftRightView birthdayItem;

    private CircularImage avatarView;

    private ImageView arrowImage;

    private List<String> genderOptions;

    private List<String> gradeOptions;

    private List<String> subjectOptions;

    /**
     * Index into `genderOptions`, which `onCreate` fills with three entries. It is sent as the
     * "sex" parameter and is written into `SignInUser` only after a save succeeds.
     */
    private int gender;

    private TextView lorrorexIdText;

    /**
     * Set by `onImageBitmap`. `saveProfile` reads its height and width whenever `pendingIcon` is
     * non-null, so the bitmap must arrive before the upload result.
     */
    private Bitmap avatarBitmap;// 上传的头像图片bitmap缓存对象

    /**
     * View id of the last row clicked by a user who is not a teacher. The wheel dialogs report
     * back later, and `wheelListener` uses this id to decide which field the chosen index belongs
     * to.
     */
    private int lastClickedId;

    /**
     * Non-null from a successful avatar upload until `onProfileSaved` commits it to `SignInUser`.
     * Until then every `saveProfile` call also sends it.
     */
    private UserIcon pendingIcon;
    
    /**
     * Birthday picker callback. Only an Ok result sends a request, carrying the picker's date as
     * "user_birthday". `applyProfileField` later parses that value as a long and formats it
     * through `DateUtils.secondsToDate`.
     */
    private CustomDataTimerWheelView.OnPickerResultListener birthdayWheelListener = new CustomDataTimerWheelView.OnPickerResultListener() {
        
        @Override
        public void onPickerResult(CustomDataTimerWheelView pickerView, CustomeWheelView.WheelResult result) {
            HashMap<String, String> params = new HashMap<String, String>();
            switch (result) {
                case Ok:
                   params.put("user_birthday", String.valueOf(pickerView.getDate()));
                   updateProfile(params);
                   break;

                default:
                    break;
            }
        }

    };

    /**
     * Shared callback for the gender, grade and subject wheels; `lastClickedId` selects the
     * branch. Grade and subject skip the request when the chosen value equals the stored one.
     * Gender is always saved.
     */
    private CustomeWheelView.WheelListener wheelListener = new CustomeWheelView.WheelListener() {

        @Override
        public void onWheelAction(CustomeWheelView wheelView, CustomeWheelView.WheelResult result) {
            HashMap<String, String> params = new HashMap<String, String>();
            switch (result) {
                case Ok:
                    switch (lastClickedId) {
                        case R.id.mylexue_gender_item:
                            // The gender row text changes right away, before the server answers.
                            // `SignInUser` only changes in `onProfileSaved`.
                            gender = wheelView.getCurrentItem();
                            genderItem.setRightText(genderOptions.get(gender));
                            saveProfile(true);
                            break;
                        case R.id.mylexuefragment_major_item:
                            // Wheel index to subject code adds 1. Index 0 sends subject 1 and
                            // index 2 sends subject 3.
                            if (wheelView.getCurrentItem() + 1 != SignInUser.getInstance().getUserSubject()) {
                                params.put("subject", String.valueOf(wheelView.getCurrentItem() + 1));
                                updateProfile(params);
                            }
                            break;
                        case R.id.mylexuefragment_grade_item:
                            // Wheel index to grade code adds 10. Index 0 sends grade 10 and index
                            // 2 sends grade 12, which lines up with the three grade labels built
                            // in `onCreate`.
                            if (wheelView.getCurrentItem() + 10 != SignInUser.getInstance().getUserGrade()) {
                                params.put("grade", String.valueOf(wheelView.getCurrentItem() + 10));
                                updateProfile(params);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Renders the profile into the rows; a null user leaves the screen unchanged. It runs once
     * from `onCreate` and again on every `SignInEvent`.
     */
    private void showUserInfo(SignInUser userInfo) {
        if (userInfo != null) {
            // Teachers see no edit arrows, matching `onClick`, which ignores all clicks from
            // teachers.
            if (userInfo.isTeacher()) {
                genderItem.hideArrow();
                nicknameItem.hideArrow();
                majorItem.hideArrow();
                schoolItem.hideArrow();
                gradeItem.hideArrow();
                birthdayItem.hideArrow();
                arrowImage.setVisibility(View.INVISIBLE);
            }
            lorrorexIdText.setText(String.format(getResources().getString(R.string.account_lexueid),
                    SignInUser.getInstance().getDisplayUid()));
            gender = userInfo.getUserSex();
            nicknameItem.setRightText(TextUtils.isEmpty(userInfo.getUserName()) ? getResources().getString(
                    R.string.defult_user_name) : userInfo.getUserName());
            genderItem.setRightText(genderOptions.get(gender));
            int grade = userInfo.getUserGrade();
            // A grade of 0 means not set. Any other value outside 10–12 falls back to label index
            // 0; for example grade 15 gives 15 - 10 = 5, which is at least 3, so index 0 is shown.
            if (grade == 0) {
                gradeItem.setRightText(getResources().getString(R.string.mylexuefragment_not_set));
            } else {
                gradeItem.setRightText(gradeOptions.get(grade - 10 < 0 || grade - 10 >= gradeOptions.size() ? 0
                        : grade - 10));
            }
            int subject = userInfo.getUserSubject();
            // A subject of 0 means not set. Out-of-range codes fall back to index 0 the same way;
            // subject 4 gives 4 - 1 = 3, which is at least 3, so index 0 is shown.
            if (subject == 0) {
                majorItem.setRightText(getResources().getString(R.string.mylexuefragment_not_set));
            } else {
                majorItem.setRightText(subjectOptions.get(subject - 1 < 0 || subject - 1 >= subjectOptions.size() ? 0
                        : subject - 1));
            }
            if (TextUtils.isEmpty(userInfo.getUserSchool())) {
                schoolItem.setRightText(getString(R.string.mylexuefragment_not_set));
            } else {
                schoolItem.setRightText(userInfo.getUserSchool());
            }
            // A birthday of 0 means not set. Otherwise the value is read as seconds and formatted
            // with the Chinese year-month-day pattern.
            if (userInfo.getUserBirthday() == 0) {
                birthdayItem.setRightText(getString(R.string.mylexuefragment_not_set));
            } else {
                birthdayItem.setRightText(new SimpleDateFormat("yyyy年MM月dd日").format(DateUtils.secondsToDate(userInfo.getUserBirthday())));
            }
        }
    }

    /**
     * Called with the URL returned by an avatar upload. Width and height are filled in later by
     * `saveProfile` from `avatarBitmap`, and this save shows no extra toast.
     */
    private void setPendingIconUrl(String url) {
        pendingIcon = new UserIcon();
        pendingIcon.url = url;
        saveProfile(false);
    }

    /**
     * 参数更新成功，并更新显示，刷新全局消息
     */
    private void applyProfileField(String key, String value) {
        // Only "grade", "subject" and "user_birthday" change local state. Any other key, such as
        // the province, city and school sent after a school pick, still reaches the event post
        // below. The event is posted once per key, so a school update posts it three times.
        if ("grade".equals(key)) {
            int grade = Integer.parseInt(value);
            SignInUser.getInstance().setUserGrade(grade);
            gradeItem.setRightText(gradeOptions.get(grade - 10 < 0 || grade - 10 >= gradeOptions.size() ? 0 : grade - 10));
        } else if ("subject".equals(key)) {
            int subject = Integer.parseInt(value);
            SignInUser.getInstance().setUserSubject(subject);
            majorItem.setRightText(subjectOptions.get(subject - 1 < 0 || subject - 1 >= subjectOptions.size() ? 0 : subject - 1));
        } else if ("user_birthday".equals(key)) {
           SignInUser.getInstance().setUserBirthday(Long.parseLong(value));
           birthdayItem.setRightText(new SimpleDateFormat("yyyy年MM月dd日").format(DateUtils.secondsToDate(Long.parseLong(value))));
        }
       EventBus.getDefault().post(new UserProfileEvent());
    }

    /**
     * 修改用户信息
     */
    private void updateProfile(final HashMap<String, String> params) {
        // `handleCommonStatus` returning true means the status was already dealt with, so nothing
        // more happens. A null result or an unsuccessful status shows the generic failure toast.
        // Only a success applies the fields.
        Listener<ContractBase> listener = new Listener<ContractBase>() {
            public void onResponse(ContractBase result) {
                if (result == null
                        || !CommonResponseHandler.handleCommonStatus(MyUserInfoActivity.this, result.status,
                                result.error_info)) {
                    if (result != null && result.isSeccuss()) {
                        // `params` is the same final map that was sent. Local state is therefore
                        // updated with exactly the values the server accepted.
                        Iterator<String> keyIt = params.keySet().iterator();
                        while (keyIt.hasNext()) {
                            String key = keyIt.next();
                            String value = params.get(key);
                            applyProfileField(key, value);
                        }
                    } else {
                        showProfileUpdateFailed();
                    }
                }
            }
        };
        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(ErrorMessages.getNoNetworkMessage(error, MyUserInfoActivity.this), ToastType.ERROR);
            }

        };
        // The session id is formatted into the URL when the request is built. Changes to the
        // session after that do not affect the queued request.
        String url = String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId());
        Request<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.POST, url, ContractBase.class,
                params, listener, errorListener);
        RequestManager.add(request, MyUserInfoActivity.this);
    }

    /**
     * 修改用户信息
     */
    private void saveProfile(final boolean showToast) {
        // Same response handling as `updateProfile`, except that success commits sex and icon
        // through `onProfileSaved` instead of applying keys one by one.
        Listener<ContractBase> listener = new Listener<ContractBase>() {
            public void onResponse(ContractBase result) {
                if (result == null
                        || !CommonResponseHandler.handleCommonStatus(MyUserInfoActivity.this, result.status,
                                result.error_info)) {
                    if (result != null && result.isSeccuss()) {
                        onProfileSaved();
                    } else {
                        showProfileUpdateFailed();
                    }
                }
            }
        };
        ErrorListener errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(ErrorMessages.getNoNetworkMessage(error, MyUserInfoActivity.this), ToastType.ERROR);
            }

        };
        HashMap<String, String> params = new HashMap<String, String>();
        // "sex" is sent on every call, including avatar-only saves, taken from the current
        // `gender` field.
        params.put("sex", String.valueOf(gender));
        // The icon is sent as JSON holding the URL from the upload and the cached bitmap's size.
        if (pendingIcon != null) {
            pendingIcon.height = avatarBitmap.getHeight();
            pendingIcon.width = avatarBitmap.getWidth();
            Gson gson = new Gson();
            params.put("user_icon", gson.toJson(pendingIcon));
        }
        String url = String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId());
        Request<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.POST, url, ContractBase.class,
                params, listener, errorListener);
        RequestManager.add(request, MyUserInfoActivity.this);
        // The attention toast is shown after the request is queued. It does not confirm that the
        // save succeeded.
        if (showToast) {
            showToast(R.string.api_update_user_profile_request_tip, ToastType.ATTENTION);
        }
    }

    /**
     * Commits sex and any pending icon, then clears `pendingIcon` so later saves don't send it
     * again. It reloads the avatar from the stored URL, falling back to a default chosen by sex.
     * The `SignInEvent` it posts also reaches this activity's own handler, which re-renders every
     * row.
     */
    private void onProfileSaved() {
        SignInUser.getInstance().setUserSex(gender);
        if (pendingIcon != null) {
            SignInUser.getInstance().setUserIcon(pendingIcon);
            pendingIcon = null;
        }
        ImageLoaderHelper.getInstance().displayImage(avatarView, SignInUser.getInstance().getUserIconUrl(), CourserUtils.getDefaultAvatarBySex());
        EventBus.getDefault().post(new SignInEvent());
    }

    private void showProfileUpdateFailed() {
        showToast("操作失败", ToastType.ERROR);
    }

    private void showAvatarUploadFailed() {
        showToast(R.string.api_upload_avatar_request_failed_tip, ToastType.ERROR);
    }

    @Override
    public void onImageBitmap(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
        avatarBitmap = bitmap;
    }

    @Override
    public void onImageFile(File file) {
        // A null or missing file gets the file-error toast and no request.
        if (file != null && file.exists()) {
            Listener<String> listener = new Listener<String>() {
                public void onResponse(String response) {
                    // The multipart request returns a raw string, so the `UploadAvatarResult` is
                    // parsed here with Gson. A status already handled returns quietly. Success
                    // with a non-empty URL starts the profile save. Every other outcome, including
                    // a null response, ends in the upload-failed toast.
                    if (response != null) {
                        Gson gson = new Gson();
                        UploadAvatarResult result = gson.fromJson(response, UploadAvatarResult.class);
                        if (result != null) {
                            if (CommonResponseHandler.handleCommonStatus(MyUserInfoActivity.this, result.status,
                                    result.error_info)) {
                                return;
                            }
                            if (result.isSeccuss() && !TextUtils.isEmpty(result.fileURL)) {
                                setPendingIconUrl(result.fileURL);
                                return;
                            }
                        }
                    }
                    showAvatarUploadFailed();
                }
            };
            ErrorListener errorListener = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(ErrorMessages.getNoNetworkMessage(error, MyUserInfoActivity.this), ToastType.ERROR);
                }

            };
            String fileName = file.getAbsolutePath();
            // The extension is the text after the last dot, lower-cased; "/a/b.JPG" gives "jpg".
            // With no dot, `lastIndexOf` returns -1 and the whole path is used.
            String fileExtension = (fileName.substring(fileName.lastIndexOf(".") + 1)).toLowerCase();
            // Only png and jpg are uploaded. Any other extension sends nothing and shows no toast.
            if (fileExtension.equals("png") || fileExtension.equals("jpg")) {
                String url = String.format(ApiUrls.uploadUserIconUrl, fileExtension, SignInUser.getInstance()
                        .getSessionId());
                MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url, listener,
                        errorListener);
                request.putFile("file", file);
                RequestManager.add(request, MyUserInfoActivity.this);
                showToast(R.string.api_upload_avatar_request_tip, ToastType.ATTENTION);
            }
        } else {
            showToast(R.string.api_upload_avatar_get_file_error_tip, ToastType.ERROR);
        }
    }

    @Override
    public void onClick(View v) {
        // Teachers' clicks are ignored, so `lastClickedId` also stays unchanged for them.
        if (!SignInUser.getInstance().isTeacher()) {
            switch (v.getId()) {
                case R.id.register_supply_header_container:
                    // 头像修改
                    CourserApplication.getAppDelegate().onEvent("Avatar");
                    DialogUtils.showCaptureDialog(this, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.view_custom_selector_first:
                                    try {
                                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes its full-size output to `imageFile`,
                                        // which comes from the crop base class, and the capture is
                                        // asked to run in portrait.
                                        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                        camera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        startActivityForResult(camera, REQUEST_CAMERA);
                                    } catch (Exception e) {
                                        if (ApiConfig.debugFlag) {
                                            e.printStackTrace();
                                        }
                                        showToast("操作失败", ToastType.ERROR);
                                    }
                                    break;
                                case R.id.view_custom_selector_second:
                                    try {
                                        Intent photo = new Intent(Intent.ACTION_PICK, null);
                                        photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(photo, REQUEST_PICK);
                                    } catch (Exception e) {
                                        if (ApiConfig.debugFlag) {
                                            e.printStackTrace();
                                        }
                                        showToast("操作失败", ToastType.ERROR);
                                    }
                                    break;
                            }

                        }
                    });
                    break;
                case R.id.mylexue_nikename_item:
                    ActivityNavigator.openNickName(MyUserInfoActivity.this);
                    break;
                case R.id.mylexue_gender_item:
                    // The gender wheel starts at the sex stored in `SignInUser`, not at the
                    // unsaved `gender` field.
                    DialogUtils.showWheelDialog(this, genderOptions, SignInUser.getInstance()
                            .getUserSex(), wheelListener);
                    CourserApplication.getAppDelegate().onEvent("Sex");
                    break;
                case R.id.mylexue_birthday_item:
                    CourserApplication.getAppDelegate().onEvent("Birthday");
                    DialogUtils.showTimerWheelDialog(this, birthdayWheelListener, SignInUser.getInstance().getUserBirthday());
                    break;
                case R.id.mylexuefragment_school_item:
                    // The previous selection is cleared so that the `SelectedSchoolEvent` handler
                    // sees only a school picked on this visit; an abandoned pick leaves the school
                    // empty and sends nothing.
                    GlobalData.getInstance().setSelectedProvince("");
                    GlobalData.getInstance().setSelectedCity("");
                    GlobalData.getInstance().setSelectedDistrict("");
                    GlobalData.getInstance().setSelectedSchool("");
                    GlobalData.getInstance().setCurrentSelectType(0);//重置选中类型标志
                    ActivityNavigator.openSelectSchool(MyUserInfoActivity.this);
                    break;
                case R.id.mylexuefragment_grade_item:
                    // The wheel starts at the label currently shown. While the row shows the
                    // not-set text, `indexOf` gives -1.
                    DialogUtils.showWheelDialog(this, gradeOptions, gradeOptions.indexOf(gradeItem
                            .getRightText()), wheelListener);
                    CourserApplication.getAppDelegate().onEvent("MyGrade");
                    break;
                case R.id.mylexuefragment_major_item:
                    DialogUtils.showWheelDialog(this, subjectOptions, subjectOptions.indexOf(majorItem
                            .getRightText()), wheelListener);
                    CourserApplication.getAppDelegate().onEvent("MySubject");
                    break;
                default:
                    break;
            }
            // Recorded after the dialog is opened, but before the user can confirm it, so
            // `wheelListener` sees this row's id.
            lastClickedId = v.getId();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before `super.onCreate` here.
        setContentView(R.layout.activity_mylexue_userinfoactivity);
        super.onCreate(savedInstanceState);
        genderItem = (LeftRightView) findViewById(R.id.mylexue_gender_item);
        nicknameItem = (LeftRightView) findViewById(R.id.mylexue_nikename_item);
        avatarView = (CircularImage) findViewById(R.id.register_supply_header_image);
        lorrorexIdText = (TextView) findViewById(R.id.mylexue_lexueid);
        majorItem = (LeftRightView) findViewById(R.id.mylexuefragment_major_item);
        schoolItem = (LeftRightView) findViewById(R.id.mylexuefragment_school_item);
        gradeItem = (LeftRightView) findViewById(R.id.mylexuefragment_grade_item);
        birthdayItem = (LeftRightView) findViewById(R.id.mylexue_birthday_item);
        arrowImage = (ImageView) findViewById(R.id.register_supply_header_arrow_image);
        // The option lists must exist before `showUserInfo` below, because it indexes into all
        // three. Their order fixes the mapping: gender index = sex code, grade index = grade - 10,
        // subject index = subject - 1.
        genderOptions = new ArrayList<String>();
        genderOptions.add(getResources().getString(R.string.gender_boy_text));
        genderOptions.add(getResources().getString(R.string.gender_girl_text));
        genderOptions.add(getResources().getString(R.string.gender_unknow_text));
        gradeOptions = new ArrayList<String>();
        gradeOptions.add(getResources().getString(R.string.account_grade_k10));
        gradeOptions.add(getResources().getString(R.string.account_grade_k11));
        gradeOptions.add(getResources().getString(R.string.account_grade_k12));
        subjectOptions = new ArrayList<String>();
        subjectOptions.add(getResources().getString(R.string.account_subjects_arts));
        subjectOptions.add(getResources().getString(R.string.account_subjects_science));
        subjectOptions.add(getResources().getString(R.string.account_subjects_none_1));
        genderItem.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        majorItem.setOnClickListener(this);
        schoolItem.setOnClickListener(this);
        gradeItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        findViewById(R.id.register_supply_header_container).setOnClickListener(this);
        showUserInfo(SignInUser.getInstance());
        EventBus.getDefault().register(this);
        // Loads the stored avatar URL, giving the no-avatar resource and the default avatar for
        // the user's sex.
        ImageLoaderHelper.getInstance().displayImage(avatarView, SignInUser.getInstance().getUserIconUrl(), CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarBySex());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 在选择学校之后，保存修改属性
     */
    public void onEvent(SelectedSchoolEvent event) {
        // Acts only when a non-empty school different from the stored one was picked. Province,
        // city and school are written into `SignInUser` before the request is sent, unlike grade
        // and subject, which change only on success. The district is cleared on click but never
        // sent.
        String schoolName = GlobalData.getInstance().getSelectedSchool();
        if (!TextUtils.isEmpty(schoolName) && !schoolName.equals(SignInUser.getInstance().getUserSchool())) {
            schoolItem.setRightText(schoolName);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("province", GlobalData.getInstance().getSelectedProvince());
            params.put("city", GlobalData.getInstance().getSelectedCity());
            params.put("school", schoolName);
            SignInUser.getInstance().setUserProvince(GlobalData.getInstance().getSelectedProvince());
            SignInUser.getInstance().setUserCity(GlobalData.getInstance().getSelectedCity());
            SignInUser.getInstance().setUserSchool(schoolName);
            updateProfile(params);
        }
    }

    public void onEvent(SignInEvent event) {
        // Fired by `onProfileSaved` among others. It redraws every row from `SignInUser`.
        showUserInfo(SignInUser.getInstance());
    }

}
