/*
 * Runs a three-page profile setup guide. Page one takes a nickname, sex, province and avatar; page
 * two takes a grade and an arts/science/both track; page three takes exactly three subjects from a
 * grid. Each Next press packs the current page's choices into a form map and posts it through
 * submitProfile. On success, applyProfileField copies each field into SignInUser and posts bus
 * events, then the step switch shows the next page, or after page three opens the main screen and
 * finishes. An avatar takes two requests: the image file is uploaded first, and the returned URL
 * is then sent as user_icon through submitProfile, which leaves the page unchanged. The step field
 * and the selected state of the option views are shared by all click handlers, and the
 * updateNextButton methods recompute from them whether Next is enabled.
 */
package com.lorrorex.courser.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.photocrop.CropImageBaseActivity;
import com.lorrorex.courser.adapter.shared.SubjectGridAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SchoolDataProvider;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.model.contact.UploadAvatarResult;
import com.lorrorex.courser.model.contact.UserIcon;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.CustomeWheelView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * Also the click listener for every button and option view, and the item listener for the subject
 * grid, so onClick and onItemClick dispatch on view id and grid position.
 */
public class RegisterGuideActivity extends CropImageBaseActivity implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView backButton;

    private ImageView closeButton;

    private ImageView avatarView;

    private ImageView changePicIcon;

    private EditText nicknameEdit;

    private TextView nicknameSuggestTip;

    private RelativeLayout regionContainer;

    private TextView regionText;

    private LinearLayout pageOne;

    private LinearLayout pageTwo;

    private LinearLayout pageThree;

    /**
     * Set by onImageBitmap and read by submitIconUrl for the icon's height and width, so a bitmap
     * must have been delivered before an upload result comes back.
     */
    private Bitmap avatarBitmap;

    private Button nextButton;

    private TextView sexMaleView;

    private TextView sexFemaleView;

    private TextView gradeOneView;

    private TextView gradeTwoView;

    private TextView gradeThreeView;

    private TextView subjectArtView;

    private TextView subjectScienceView;

    private TextView subjectBothView;

    private GridView subjectGrid;

    /**
     * Current page, 1 to 3; it is changed only by a successful submit or by the back button, and
     * decides which page Next submits and how hideSubmitting re-enables Next.
     */
    private int step;

    /**
     * 0 when the male view was last tapped (also the start value from initSubjects) and 1 for the
     * female view; sent as the sex field on page one.
     */
    private int sex;

    /**
     * 1, 2 or 3 for the art, science and both views; stays 0 until one is tapped, but Next on page
     * two is only enabled once one is selected.
     */
    private int subjectChoice;

    private String nickname;

    /**
     * Null until the region wheel is confirmed with Ok; page one sends user_province only when it
     * is non-null.
     */
    private String province;

    /**
     * Reloaded on every region click; the wheel listener indexes into it with the wheel's
     * position, so the list and the wheel must come from the same load.
     */
    private List<String> provinces;

    /**
     * Name the server proposed after a duplicate-nickname reply; the watcher shows the suggestion
     * tip only while the field holds exactly this text.
     */
    private String suggestedName;

    /**
     * Id of the last clicked view whose click ran to the end of onClick; the wheel listener acts
     * only when this is the region container, which the region click sets just after opening the
     * dialog.
     */
    private int lastClickedId;

    /**
     * 10, 11 or 12 depending on which grade view is selected; 0 until one is chosen.
     */
    private int grade;

    private SubjectGridAdapter subjectAdapter;

    private List<Subject> subjectList;

    /**
     * Subjects in the order they were tapped, never more than three; page three sends the first
     * three ids in this order.
     */
    private List<Subject> selectedSubjects;

    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Empty text disables Next. Text of two or more characters that fails isValidNickname
        // disables Next and shows a toast on every edit. A single character always enables Next,
        // and the step-one Next press checks it again before sending.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                nextButton.setEnabled(false);
            } else if (s.length() > 1 && !StringUtils.isValidNickname(s.toString())) {
                nextButton.setEnabled(false);
                showToast(R.string.guide_nickname_error_tip, ToastUtil.ToastType.ATTENTION);
            } else {
                nextButton.setEnabled(true);
            }

            // While no name has been suggested, the tip's visibility is left as it is.
            if (suggestedName != null) {
                if (suggestedName.equals(s.toString())) {
                    nicknameSuggestTip.setVisibility(View.VISIBLE);
                } else {
                    nicknameSuggestTip.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private CustomeWheelView.WheelListener regionWheelListener = new CustomeWheelView.WheelListener() {

        @Override
        public void onWheelAction(CustomeWheelView wheelView, CustomeWheelView.WheelResult action) {
            HashMap<String, String> params = new HashMap<String, String>();
            switch (action) {
                case Ok:
                    switch (lastClickedId) {
                        case R.id.guide_region_container:
                            // The wheel position indexes provinces; the size check drops a
                            // position past the end instead of throwing.
                            int curProvincePos = wheelView.getCurrentItem();
                            if (provinces != null && provinces.size() > curProvincePos) {
                                province = provinces.get(curProvincePos);
                                regionText.setText(province);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    private UserIcon pendingIcon;

    /**
     * 上传完成头像，提交URL
     */
    private void submitIconUrl(String fileUrl) {
        // The new icon is kept in a field rather than sent alone, so that applyProfileField can
        // store it in SignInUser and show it once the server accepts the change.
        pendingIcon = new UserIcon();
        pendingIcon.url = fileUrl;

        HashMap<String, String> params = new HashMap<String, String>();

        if (pendingIcon != null) {
            // The size comes from the cropped bitmap; avatarBitmap must be non-null here or this
            // throws.
            pendingIcon.height = avatarBitmap.getHeight();
            pendingIcon.width = avatarBitmap.getWidth();
            // The icon travels as one JSON string in the user_icon form field, holding its url,
            // height and width.
            params.put("user_icon", (new Gson()).toJson(pendingIcon));
        }

        submitProfile(params);
    }

    /**
     * Mirrors one accepted form field into local state. The keys are the same strings the callers
     * put into the submit maps, and a key with no branch here only triggers the events at the end.
     * Numeric fields are parsed back from the strings they were sent as, for example "11" for
     * grade.
     */
    private void applyProfileField(String key, String content) {
        if ("user_province".equals(key)) {
            SignInUser.getInstance().setUserProvince(content);

            CourserApplication.getAppDelegate().onEvent(province);

        } else if ("sex".equals(key)) {
            SignInUser.getInstance().setUserSex(Integer.parseInt(content));

        } else if ("name".equals(key)) {
            GlobalData.getInstance().setModifyNikeName(content);
            SignInUser.getInstance().setUserName(content);

        } else if ("user_icon".equals(key)) {
            // pendingIcon is cleared after use, so a second accepted user_icon without a new
            // upload does not repeat the display.
            if (pendingIcon != null) {
                SignInUser.getInstance().setUserIcon(pendingIcon);
                ImageLoaderHelper.getInstance().displayImage(avatarView,
                        SignInUser.getInstance().getUserIconUrl(), 0);
                pendingIcon = null;
            }

        } else if ("grade".equals(key)) {
            int grade = Integer.parseInt(content);
            SignInUser.getInstance().setUserGrade(grade);

        } else if ("subject".equals(key)) {
            int gradeSubject = Integer.parseInt(content);
            SignInUser.getInstance().setUserSubject(gradeSubject);

        } else if ("three_subjects".equals(key)) {
            SignInUser.getInstance().setUserThreeSubjects(content);
        }

        // Runs once per key, so a page-one submit with name, sex and province posts three
        // UserProfileEvents; on page three the single three_subjects key also posts one
        // SignInEvent.
        if (step == 3) {
            EventBus.getDefault().post(new SignInEvent());
        }
        EventBus.getDefault().post(new UserProfileEvent());
    }

    /**
     * 提交个人信息
     * 
     * @param params
     */
    private void submitProfile(final HashMap<String, String> params) {

        // Posts the given form map to the profile endpoint for the current session. The response
        // decides between an error toast, staying on the page, or moving to the next step, so
        // every caller relies on this listener to advance the guide.
        Response.Listener<ContractBase> uploadProfileResponse = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                // This re-enables the Next button, except on page 3 where it follows the subject
                // count. On success, the step
                // switch then calls updateNextButtonForGrade or updateNextButtonForSubjects, which
                // sets it again for the new page.
                hideSubmitting();
                // handleCommonStatus returns true when it has dealt with a status itself, and then
                // nothing else runs; a null response falls through to the generic tip.
                if (response == null || !CommonResponseHandler.handleCommonStatus(RegisterGuideActivity.this, response.status, response.error_info)) {
                    if (response == null || !response.isSeccuss()) {
                        if (response != null && response.status == ContractBase.STATUS_ERROR_NICKNAME) {
                            showToast(R.string.guide_nickname_error_offical, ToastUtil.ToastType.ATTENTION);
                        } else if (response != null && response.status == ContractBase.STATUS_REPEAT_NICKNAME) {
                            showToast(R.string.guide_nickname_error_repeat, ToastUtil.ToastType.ATTENTION);
                            // For a duplicate name the server's suggestion is put into the field;
                            // that fires the watcher, which then shows the suggestion tip.
                            if (response.suggest_name != null) {
                                suggestedName = response.suggest_name;
                                nicknameEdit.setText(suggestedName);
                            }
                        } else {
                            showUpdateProfileTip();
                        }
                    } else {

                        // A user_icon map is only built by submitIconUrl and holds just that key,
                        // so this return keeps the avatar change from moving the guide to the next
                        // step.
                        for (String key : params.keySet()) {
                            applyProfileField(key, params.get(key));
                            // 提交头像后停留在当前步骤
                            if ("user_icon".equals(key)) {
                                return;
                            }
                        }

                        // Reached for every other accepted map, including the skip request from
                        // the close dialog, so its success also advances by one step or finishes
                        // from step 3.
                        switch (step) {
                            case 1:
                                step = 2;
                                // The grade and track views keep their selected state across back
                                // and forth, so Next is recomputed from them rather than simply
                                // enabled.
                                updateNextButtonForGrade();
                                pageOne.setVisibility(View.GONE);
                                pageTwo.setVisibility(View.VISIBLE);
                                pageThree.setVisibility(View.GONE);
                                backButton.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                step = 3;
                                updateNextButtonForSubjects();
                                pageOne.setVisibility(View.GONE);
                                pageTwo.setVisibility(View.GONE);
                                pageThree.setVisibility(View.VISIBLE);
                                nextButton.setText("完成");
                                break;
                            case 3:
                                ActivityNavigator.openMainForward(RegisterGuideActivity.this, "extra_me");
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };

        Response.ErrorListener err = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideSubmitting();
                showToast(ErrorMessages.getNoNetworkMessage(error, RegisterGuideActivity.this), ToastUtil.ToastType.ERROR);
            }
        };

        // The URL template takes the session id, so the user must already have a session; every
        // caller checks isSignIn before calling.
        String url = String.format(ApiUrls.setProfileUrl, SignInUser.getInstance().getSessionId());
        // The map is sent as POST form parameters, and ContractBase is the type Gson parses the
        // reply into.
        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.POST, url,
                ContractBase.class, params, uploadProfileResponse, err);
        // The request is tagged with this activity when it is added to the shared queue.
        RequestManager.add(request, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // The subject adapter must exist before initViews attaches it to the grid, so the order of
        // these two calls matters.
        initSubjects();
        initViews();

        CourserApplication.getAppDelegate().onEvent("Guide");
    }

    private void initSubjects() {
        // The guide always starts on page one with the male option, matching the selected state
        // that initViews gives the sex views.
        step = 1;
        sex = 0;

        subjectList = new ArrayList<Subject>();
        selectedSubjects = new ArrayList<Subject>();
        // Each Subject holds the id sent in three_subjects, a label and a grid icon; the position
        // in this list is the grid position that onItemClick looks up.
        subjectList.add(new Subject(5, "语文", R.drawable.noviceguide_chinese_icon));
        subjectList.add(new Subject(1, "数学", R.drawable.noviceguide_math_icon));
        subjectList.add(new Subject(6, "英语", R.drawable.noviceguide_english_icon));
        subjectList.add(new Subject(2, "化学", R.drawable.noviceguide_chemistry_icon));
        subjectList.add(new Subject(3, "物理", R.drawable.noviceguide_physics_icon));
        subjectList.add(new Subject(4, "生物", R.drawable.noviceguide_biology_icon));
        subjectList.add(new Subject(103, "政治", R.drawable.noviceguide_politics_icon));
        subjectList.add(new Subject(102, "历史", R.drawable.noviceguide_history_icon));
        subjectList.add(new Subject(104, "地理", R.drawable.noviceguide_geography_icon));

        subjectAdapter = new SubjectGridAdapter(this, subjectList);
    }

    private void initViews() {
        nextButton = (Button) this.findViewById(R.id.guide_next_btn);
        // Next starts disabled until the nickname watcher or an option tap enables it.
        nextButton.setEnabled(false);

        backButton = (ImageView) this.findViewById(R.id.guide_back);

        closeButton = (ImageView) this.findViewById(R.id.guide_close);
        // The close button, and with it the skip path, exists only when the shared preferences say
        // the profile still needs filling.
        if (CommonPrefs.getInstance(this).isNeedFillProfile()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        avatarView = (ImageView) this.findViewById(R.id.guide_avator);
        changePicIcon = (ImageView) this.findViewById(R.id.guide_changepic_icon);
        nicknameEdit = (EditText) this.findViewById(R.id.guide_nickname_edit);
        nicknameSuggestTip = (TextView)findViewById(R.id.guide_nickname_suggest_tip);
        regionContainer = (RelativeLayout) this.findViewById(R.id.guide_region_container);
        regionText = (TextView) this.findViewById(R.id.guide_region_text);

        pageOne = (LinearLayout) this.findViewById(R.id.guide_page_one);
        pageTwo = (LinearLayout) this.findViewById(R.id.guide_page_two);
        pageThree = (LinearLayout) this.findViewById(R.id.guide_page_three);
        pageOne.setVisibility(View.VISIBLE);
        pageTwo.setVisibility(View.GONE);
        pageThree.setVisibility(View.GONE);

        sexMaleView = (TextView) findViewById(R.id.guide_sex_male);
        sexFemaleView = (TextView) findViewById(R.id.guide_sex_female);

        sexMaleView.setSelected(true);
        sexFemaleView.setSelected(false);

        gradeOneView = (TextView) this.findViewById(R.id.guide_grade_one);
        gradeTwoView = (TextView) this.findViewById(R.id.guide_grade_two);
        gradeThreeView = (TextView) this.findViewById(R.id.guide_grade_three);
        subjectArtView = (TextView) this.findViewById(R.id.guide_subject_art);
        subjectScienceView = (TextView) this.findViewById(R.id.guide_subject_science);
        subjectBothView = (TextView) this.findViewById(R.id.guide_subject_both);

        subjectGrid = (GridView) findViewById(R.id.guide_subject_select);
        // 取消selector效果
        subjectGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        subjectGrid.setAdapter(subjectAdapter);

        nicknameEdit.addTextChangedListener(nicknameWatcher);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        subjectGrid.setOnItemClickListener(this);

        sexMaleView.setOnClickListener(this);
        sexFemaleView.setOnClickListener(this);
        changePicIcon.setOnClickListener(this);
        regionContainer.setOnClickListener(this);
        gradeOneView.setOnClickListener(this);
        gradeTwoView.setOnClickListener(this);
        gradeThreeView.setOnClickListener(this);
        subjectArtView.setOnClickListener(this);
        subjectScienceView.setOnClickListener(this);
        subjectBothView.setOnClickListener(this);
    }

    /**
     * Disabling Next while the request runs keeps repeated taps from sending the same step twice.
     */
    private void showSubmitting() {
        DialogManager.getInstance(this).showLoading(true, "正在提交...");
        nextButton.setEnabled(false);
    }

    private void hideSubmitting() {
        DialogManager.getInstance(this).dismissLoading();
        // On page three Next must follow the subject count rather than be enabled unconditionally.
        if (step == 3) {
            updateNextButtonForSubjects();
        } else {
            nextButton.setEnabled(true);
        }
    }

    private void showUploadAvatarFailed() {
        showToast(R.string.api_upload_avatar_request_failed_tip, ToastUtil.ToastType.ERROR);
    }

    private void showUpdateProfileTip() {
        showToast(R.string.api_update_user_profile_request_tip, ToastUtil.ToastType.ATTENTION);
    }

    /**
     * Used when going back to page one, where only the nickname decides whether Next is enabled.
     */
    private void updateNextButtonForNickname() {
        String nickname = nicknameEdit.getText().toString();
        if (StringUtils.isValidNickname(nickname)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

    }

    /**
     * Next is enabled only when one grade view and one track view are both selected, for example
     * grade two plus science.
     */
    private void updateNextButtonForGrade() {
        boolean isGradeSelected = false, isSubjectSelected = false;

        if (gradeOneView.isSelected() || gradeTwoView.isSelected() || gradeThreeView.isSelected()) {
            isGradeSelected = true;
        }
        if (subjectArtView.isSelected() || subjectScienceView.isSelected() || subjectBothView.isSelected()) {
            isSubjectSelected = true;
        }

        if (isGradeSelected && isSubjectSelected) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Exactly three subjects enable Next; page three's submit reads indices 0 to 2 without
     * checking, and depends on this.
     */
    private void updateNextButtonForSubjects() {
        if (selectedSubjects.size() == 3) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onImageBitmap(Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);

        avatarBitmap = bitmap;
    }

    @Override
    public void onImageFile(File file) {
        // A missing or non-existent file shows the file error toast and sends nothing.
        if (file != null && file.exists()) {
            Response.Listener<String> uploadProfileResponse = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        Gson gson = new Gson();
                        UploadAvatarResult result = gson.fromJson(response, UploadAvatarResult.class);
                        if (result != null) {
                            // Statuses handled by the common handler end here without the failure
                            // toast.
                            if (CommonResponseHandler.handleCommonStatus(RegisterGuideActivity.this, result.status, result.error_info)) {
                                return;
                            }
                            // Only a successful result with a non-empty file URL continues to the
                            // second request; anything else, including an unparsable body, ends in
                            // the failure toast.
                            if (result.isSeccuss() && !TextUtils.isEmpty(result.fileURL)) {
                                submitIconUrl(result.fileURL);
                                return;
                            }
                        }
                    }
                    showUploadAvatarFailed();
                }

            };

            Response.ErrorListener err = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike submitProfile, no loading dialog was shown for the upload, so there
                    // is nothing to dismiss.
                    showToast(ErrorMessages.getNoNetworkMessage(error, RegisterGuideActivity.this), ToastUtil.ToastType.ERROR);
                }
            };

            String path = file.getAbsolutePath();
            // The extension is the text after the last dot, lowercased, so "avatar.JPG" gives
            // "jpg"; "jpeg" or any other extension sends nothing and shows no toast.
            String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
            if (ext.equals("png") || ext.equals("jpg")) {
                // The upload URL template takes the extension and then the session id.
                String url = String.format(ApiUrls.uploadUserIconUrl, ext,
                        SignInUser.getInstance().getSessionId());
                MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url,
                        uploadProfileResponse, err);
                // The file is sent as a multipart part named "file".
                request.putFile("file", file);
                RequestManager.add(request, this);
                showToast(R.string.api_upload_avatar_request_tip, ToastUtil.ToastType.ATTENTION);
            }
        } else {
            showToast(R.string.api_upload_avatar_get_file_error_tip, ToastUtil.ToastType.ERROR);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every move event is consumed here, so child views never see drags; downs and ups still
        // pass on, and taps keep working.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void hideKeyboard() {
        // peekDecorView returns null when the window has no decor view yet, and then there is
        // nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_region_container:
                CourserApplication.getAppDelegate().onEvent("Province");
                // indexOf gives -1 when the stored province is null or not in the list, and that
                // value is passed to the wheel as its start position.
                provinces = SchoolDataProvider.getInstance().loadProvinces(this);
                String curProvince = SignInUser.getInstance().getUserProvince();
                int curProvinceIndex = provinces.indexOf(curProvince);
                DialogUtils.showWheelDialog(this, provinces, curProvinceIndex, regionWheelListener);
                break;
            case R.id.guide_back:
                // On page one the back button does nothing.
                switch (step) {
                    case 2:
                        step = 1;
                        updateNextButtonForNickname();
                        pageOne.setVisibility(View.VISIBLE);
                        pageTwo.setVisibility(View.GONE);
                        pageThree.setVisibility(View.GONE);
                        // The back button is hidden on page one and shown again when a submit
                        // moves the guide to page two.
                        backButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        step = 2;
                        updateNextButtonForGrade();
                        pageOne.setVisibility(View.GONE);
                        pageTwo.setVisibility(View.VISIBLE);
                        pageThree.setVisibility(View.GONE);
                        // Restores the label that step two's success replaced with the finish
                        // text.
                        nextButton.setText("下一步");
                        break;
                    default:
                        break;
                }
                break;
            case R.id.guide_close:
                CourserApplication.getAppDelegate().onEvent("Skip");
                ConfirmDialog dialog = DialogUtils.showCustomAlertWithFlag(this, getString(R.string.guide_close_title),
                        null, getString(R.string.guide_close_postitive_text),
                        getString(R.string.guide_close_negative_text), new ConfirmDialog.OnDialogButtonListener() {
                            @Override
                            public void onButtonClick(ConfirmDialog.DialogButton which) {
                                switch (which) {
                                    case Ok:
                                        CourserApplication.getAppDelegate().onEvent("InsistSkip");
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        // Skip is sent only with a session, and the current step
                                        // goes in the is_skip field; its reply goes through the
                                        // same listener as a normal submit.
                                        if (SignInUser.getInstance().isSignIn()) {
                                            params.put("is_skip", String.valueOf(step));
                                            submitProfile(params);
                                        }
                                        break;
                                    case Cancel:
                                        CourserApplication.getAppDelegate().onEvent("CancelSkip");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, true);
                // The dialog can be closed only with its two buttons, so each skip decision is
                // logged as either InsistSkip or CancelSkip.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.guide_next_btn:

                // The loading dialog goes up before validation, so each early exit below must call
                // hideSubmitting to take it down again.
                showSubmitting();
                switch (step) {
                    case 1:
                        nickname = nicknameEdit.getText().toString();
                        if (!StringUtils.isValidNickname(nickname)) {
                            showToast(R.string.guide_nickname_error_tip, ToastUtil.ToastType.ATTENTION);
                            hideSubmitting();
                            return;
                        }

                        HashMap<String, String> params = new HashMap<String, String>();
                        if (SignInUser.getInstance().isSignIn()) {
                            // The name is sent only when it differs from the stored one, while sex
                            // is always sent, so a page-one submit always has at least one field.
                            if (!nickname.equals(SignInUser.getInstance().getUserName())) {
                                params.put("name", nickname);
                            }
                            params.put("sex", String.valueOf(sex));
                            if (province != null) {
                                params.put("user_province", province);
                            }

                            submitProfile(params);
                        }

                        break;
                    case 2:
                        HashMap<String, String> params2 = new HashMap<String, String>();
                        if (SignInUser.getInstance().isSignIn()) {
                            params2.put("grade", String.valueOf(grade));
                            params2.put("subject", String.valueOf(subjectChoice));
                            submitProfile(params2);
                        }
                        break;
                    case 3:
                        CourserApplication.getAppDelegate().onEvent("GuideDone");
                        HashMap<String, String> params3 = new HashMap<String, String>();
                        if (SignInUser.getInstance().isSignIn()) {
                            // The three ids are joined with commas in the order they were tapped,
                            // for example math, physics, history gives "1,3,102".
                            params3.put("three_subjects",
                                    String.format("%s,%s,%s", selectedSubjects.get(0).getSubjectId(), selectedSubjects
                                            .get(1).getSubjectId(), selectedSubjects.get(2).getSubjectId()));
                            submitProfile(params3);
                        }
                        break;
                }
                break;
            case R.id.guide_sex_male:
                sexMaleView.setSelected(true);
                sexFemaleView.setSelected(false);
                sex = 0;
                break;
            case R.id.guide_sex_female:
                sexMaleView.setSelected(false);
                sexFemaleView.setSelected(true);
                sex = 1;
                break;
            case R.id.guide_changepic_icon:
                CourserApplication.getAppDelegate().onEvent("Head");
                DialogUtils.showCaptureDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.view_custom_selector_first: {
                            try {
                                // 调用照相机程序
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes its picture to imageFile.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                // The request code comes from the base class and identifies the
                                // camera result when it returns.
                                startActivityForResult(intent, REQUEST_CAMERA);
                            }
                            catch (Exception e) {
                                if (ApiConfig.debugFlag) {
                                    e.printStackTrace();
                                }
                                showToast("操作失败", ToastUtil.ToastType.ERROR);
                            }
                            break;
                        }
                        case R.id.view_custom_selector_second: {
                            try {
                                // 获取图库图片
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, REQUEST_PICK);
                            }
                            catch (Exception e) {
                                if (ApiConfig.debugFlag) {
                                    e.printStackTrace();
                                }
                                showToast("操作失败", ToastUtil.ToastType.ERROR);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                });
                break;
            case R.id.guide_grade_one:
                CourserApplication.getAppDelegate().onEvent("Grade");
                // Tapping a grade that is already selected returns at once, with no animation, no
                // button update and no change to lastClickedId; the track cases below follow the
                // same pattern.
                if (!gradeOneView.isSelected()) {
                    grade = 10;
                    gradeOneView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
                    gradeOneView.setSelected(true);
                    gradeTwoView.setSelected(false);
                    gradeThreeView.setSelected(false);
                    updateNextButtonForGrade();
                    break;
                }
                return;
            case R.id.guide_grade_two:
                CourserApplication.getAppDelegate().onEvent("Grade");
                if (!gradeTwoView.isSelected()) {
                    grade = 11;
                    gradeTwoView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
                    gradeOneView.setSelected(false);
                    gradeTwoView.setSelected(true);
                    gradeThreeView.setSelected(false);
                    updateNextButtonForGrade();
                    break;
                }
                return;
            case R.id.guide_grade_three:
                CourserApplication.getAppDelegate().onEvent("Grade");
                if (!gradeThreeView.isSelected()) {
                    grade = 12;
                    gradeThreeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
                    gradeOneView.setSelected(false);
                    gradeTwoView.setSelected(false);
                    gradeThreeView.setSelected(true);
                    updateNextButtonForGrade();
                    break;
                }
                return;
            case R.id.guide_subject_art:
                if (!subjectArtView.isSelected()) {
                    subjectChoice = 1;
                    subjectArtView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
                    subjectArtView.setSelected(true);
                    subjectScienceView.setSelected(false);
                    subjectBothView.setSelected(false);
                    updateNextButtonForGrade();
                    break;
                }
                return;
            case R.id.guide_subject_science:
                if (!subjectScienceView.isSelected()) {
                    subjectChoice = 2;
                    subjectScienceView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
                    subjectArtView.setSelected(false);
                    subjectScienceView.setSelected(true);
                    subjectBothView.setSelected(false);
                    updateNextButtonForGrade();
                    break;
                }
                return;
            case R.id.guide_subject_both:
                if (!subjectBothView.isSelected()) {
                    subjectChoice = 3;
                    subjectBothView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
                    subjectArtView.setSelected(false);
                    subjectScienceView.setSelected(false);
                    subjectBothView.setSelected(true);
                    updateNextButtonForGrade();
                    break;
                }
                return;

        }

        // Only clicks that leave the switch through break get here; the early returns above skip
        // this.
        lastClickedId = v.getId();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed land here and close the soft keyboard while a view
        // has focus.
        if (getCurrentFocus() != null) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CourserApplication.getAppDelegate().onEvent("Subject");
        // Grid positions match subjectList order, so the position picks the Subject directly.
        Subject subject = subjectList.get(position);
        RelativeLayout parentView = (RelativeLayout) view.findViewById(R.id.subject_item_image_container);
        ImageView bgImg = (ImageView) view.findViewById(R.id.subject_item_bg);
        // The cell's background image doubles as the selection flag: visible means not chosen, and
        // hiding it marks the subject as chosen.
        if (bgImg.getVisibility() == View.VISIBLE) {
            // 选中
            if (selectedSubjects != null && selectedSubjects.size() < 3) {
                selectedSubjects.add(subject);
                parentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
                bgImg.setVisibility(View.GONE);
                updateNextButtonForSubjects();
            }
        } else {
            parentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.action_zoom_anim));
            bgImg.setVisibility(View.VISIBLE);
            // The object removed is the same instance that was added from subjectList for this
            // position, so it is found in the list.
            selectedSubjects.remove(subject);
            updateNextButtonForSubjects();
        }
    }
}
