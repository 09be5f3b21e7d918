/*
 * Lets the user add a new photo with a note to their album, or change the note of an existing
 * photo, then posts a result event and closes. onCreate reads a file path, photo id, URL and note
 * from the intent, and a photo id of -1 marks a new upload. For a new photo, submit sends the file
 * as a multipart request, and the URL the server returns passes through handleImageUrl to
 * uploadPhoto. uploadPhoto then posts that URL, the image size and the note to the album endpoint.
 * For an edit, submit calls uploadPhoto directly and only the note is sent. photoData mirrors what
 * was sent and is posted on the EventBus on success, and every failure ends in onRequestFailed.
 */
package com.lorrorex.courser.activity.user;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.bean.PhotoActionSuccessEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.UploadAvatarResult;
import com.lorrorex.courser.model.contact.UploadPhotoData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate: callers pass the file path for a new upload, or a photo
     * id with its URL and note for an edit.
     */
    public static final String photoFilePathKey = "photoFilePath";

    public static final String photoIdKey = "photoID";

    public static final String photoUrlKey = "photoURL";

    public static final String photoNoteKey = "photoNote";

    /**
     * Limit for the note; the counter shows how many characters remain below it.
     */
    private static final int defaultMaxLength = 140;


    private HeadBar headBar;

    private EditText contentEditText;

    private TextView charCountView;

    private View clearContentView;

    private View charClearView;

    private ImageView photoImageView;

    /**
     * Assigned only when a file upload starts, so it stays null during an edit and
     * dismissProgressDialog has to allow that.
     */
    private Dialog progressDialog = null;

    private int maxLength = defaultMaxLength;
    private String filePath;
    private String photoUrl;
    private String photoNote;
    /**
     * -1 when no id extra was given, and that value selects the new-photo path in submit and
     * uploadPhoto.
     */
    private int photoId;
    /**
     * Collects the id, image info and note as they are sent, so the success event carries the same
     * data the server received.
     */
    private AlbumPhotoData photoData = new AlbumPhotoData();


    /**
     * The remaining count can go negative: with 150 characters typed, 140 - 150 shows -10 in the
     * too-long color, and submit then refuses the text.
     */
    private void updateCharCount(int length) {
        charCountView.setText("" + (maxLength - length));
        charCountView.setTextColor(getResources().getColor((maxLength - length) < 0 ? R.color.input_number_too_long_color : R.color.input_number_normal_color));
        charClearView.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * For a new photo, the id the server returns is written into photoData before the Add event is
     * posted; an edit keeps the id set in onCreate. A negative id skips the event, but the screen
     * still closes.
     */
    private void onSubmitSuccess(int photo_id, boolean isedit) {
        // A response can arrive after the activity has started finishing, so no toast or event is
        // produced then.
        if (this == null || isFinishing()) {
            return;
        }
        showToast(isedit ? R.string.user_photos_edit_succes_text : R.string.user_photos_upload_succes_text, ToastUtil.ToastType.DONE);
        dismissProgressDialog();

        if (photo_id >= 0 && photoData != null) {
            if (!isedit) {
                photoData.photo_id = photo_id;
            }
            EventBus.getDefault().post(PhotoActionSuccessEvent.build(photoData, isedit ? PhotoActionSuccessEvent.PhotoAction.Edit : PhotoActionSuccessEvent.PhotoAction.Add));
        }
        finish();

    }

    /**
     * Second step of a new upload: the URL from the file upload becomes photoUrl, which
     * uploadPhoto puts into the photo JSON. An empty URL counts as a failure.
     */
    private void handleImageUrl(String fileURL) {

        photoUrl = fileURL;
        if (TextUtils.isEmpty(photoUrl)) {
            onRequestFailed();
        } else {
            uploadPhoto();
        }
    }

    private void initViews() {
        headBar = (HeadBar) findViewById(R.id.upload_photo_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);

        contentEditText = (EditText) findViewById(R.id.publish_content_input);
        charCountView = (TextView) findViewById(R.id.text_input_char_num);
        clearContentView = findViewById(R.id.btn_clear_publish_content);
        charClearView = findViewById(R.id.text_input_char_clear);
        photoImageView = (ImageView) findViewById(R.id.upload_photo_imageview);

        // The note is set before the text watcher is attached, so the counter has to be updated by
        // hand here.
        if (!TextUtils.isEmpty(photoNote)) {
            contentEditText.setText(photoNote);
            contentEditText.setSelection(photoNote.length());
            updateCharCount(photoNote.length());
        }

        clearContentView.setOnClickListener(this);
        contentEditText.setOnEditorActionListener(editorActionListener);
        contentEditText.addTextChangedListener(textWatcher);

        // A local file is shown for a new upload, and the server URL for an edit.
        ImageLoaderHelper.getInstance().displayImage(photoImageView, TextUtils.isEmpty(filePath) ? photoUrl : "file://" + filePath, CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarBySex());
    }


    private void submit() {
        // Text over the limit is stopped here, before any request starts.
        if (contentEditText.length() > maxLength) {
            showToast(String.format(getResources().getString(R.string.user_edit_content_too_long), maxLength), ToastUtil.ToastType.ATTENTION);
        } else {
            // An edit needs no file upload and goes straight to the album request without a
            // loading dialog.
            if (photoId >= 0) {
                uploadPhoto();
            } else if (!TextUtils.isEmpty(filePath)) {
                progressDialog = DialogUtils.showLoadingDialog(this, false);
                // The extension is taken from the last dot and lowercased, so "IMG_1.JPG" gives
                // ".jpg". Only png and jpg start an upload; any other file only closes the dialog.
                String extension = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();

                if (extension.endsWith("png")) {
                    uploadFile("png", filePath);
                } else if (extension.endsWith("jpg")) {
                    uploadFile("jpg", filePath);
                } else {
                    dismissProgressDialog();
                }
            }
        }
    }


    private boolean hasContent() {
        return (contentEditText != null && contentEditText.length() > 0);
    }

    /**
     * Ok closes the screen without saving and any other button keeps it. The dialog ignores back
     * and outside taps, so the user has to choose.
     */
    private void confirmDiscard() {
        ConfirmDialog dialog = DialogUtils.showCustomAlertWithText(this,
                getString(R.string.coffeehouse_publish_discard_content_confirm),
                null, new ConfirmDialog.OnDialogButtonListener() {

            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                switch (button) {
                    case Ok:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Back closes the screen at once without the discard prompt that the left head bar button
     * shows.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    /**
     * Asks only when there is text. Clearing through setText fires the text watcher, which resets
     * the counter.
     */
    private void confirmClearInput() {
        if (contentEditText.length() > 0) {
            ConfirmDialog dialog = DialogUtils.showCustomAlertWithText(this,
                    getString(R.string.coffeehouse_publish_bulletin_clear_input),
                    null, new ConfirmDialog.OnDialogButtonListener() {

                @Override
                public void onButtonClick(ConfirmDialog.DialogButton button) {
                    switch (button) {
                        case Ok:
                            contentEditText.setText("");
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    private void onFileUploadFailed() {
        onRequestFailed();
    }

    private void uploadPhoto() {
        // Same rule as submit: a non-negative photoId means editing an existing photo.
        final boolean isedit = photoId >= 0;
        Point imagePoint = null;
        // A new photo needs its image size; an edit only changes the note
        if (!isedit) {
            // The width and height are read from the local file. If they can't be read, the
            // request fails before anything is sent.
            imagePoint = ImageUtils.getImageSize(filePath);
            if (imagePoint == null) {
                onRequestFailed();
                return;
            }
        }

        Response.Listener<UploadPhotoData> listener = new Response.Listener<UploadPhotoData>() {

            @Override
            public void onResponse(UploadPhotoData response) {
                // When handleCommonStatus returns true it has dealt with the status itself, so
                // only the dialog is closed here and no success or failure path runs.
                if (response != null && CommonResponseHandler.handleCommonStatus(UploadPhotoActivity.this,
                        response.status, response.error_info)) {
                    dismissProgressDialog();
                    return;
                }
                if (response != null && response.isSeccuss()) {
                    onSubmitSuccess(response.photo_id, isedit);
                } else {
                    onRequestFailed();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFailed();
            }
        };


        Map<String, String> params = new HashMap<String, String>();

        // Only a new photo sends the "photo" JSON and stores the image info; an edit sends just
        // the note.
        if (imagePoint != null) {
            params.put("photo", CourserUtils.buildImageJson(photoUrl, imagePoint.x, imagePoint.y));
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = photoUrl;
            imageInfo.width = imagePoint.x;
            imageInfo.height = imagePoint.y;
            photoData.photo = imageInfo;
        }
        params.put("note", contentEditText.getText().toString());
        photoData.note = contentEditText.getText().toString();
        // A new photo goes to the album upload URL built from the session id; an edit goes to the
        // per-photo URL built from the session id and photoId.
        String request = !isedit ? String.format(ApiUrls.albumUploadUrl, SignInUser.getInstance().getSessionId()) : String.format(ApiUrls.albumUploadPhotoUrl, SignInUser.getInstance().getSessionId(), photoId);
        final GsonRequest<UploadPhotoData> gsonRequest = new GsonRequest<UploadPhotoData>(
                Request.Method.POST, request, UploadPhotoData.class, params, listener, errorListener);

        // The request is queued together with this activity.
        RequestManager.add(gsonRequest, this);


    }

    /**
     * Every failure path ends here, including server rejections, and all of them show the
     * no-connection toast. The activity stays open so the user can submit again.
     */
    private void onRequestFailed() {
        if (this == null || isFinishing()) {
            return;
        }
        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * First step of a new upload. The resource type ("png" or "jpg" from submit) goes into the
     * resource upload URL, and the file is sent as the multipart part "file".
     */
    public void uploadFile(String resource_type, String filePath) {
        if (resource_type != null && filePath != null) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        // The raw string is parsed with Gson. A null response, a null parse result
                        // or an unsuccessful status all fall through to onFileUploadFailed.
                        UploadAvatarResult result = new Gson().fromJson(response, UploadAvatarResult.class);
                        if (result != null && CommonResponseHandler.handleCommonStatus(UploadPhotoActivity.this, result.status, result.error_info)) {
                            dismissProgressDialog();
                            return;
                        }
                        if (result != null && result.isSeccuss()) {
                            handleImageUrl(result.fileURL);
                            return;
                        }
                    }
                    onFileUploadFailed();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onFileUploadFailed();
                }
            };
            String request = String.format(ApiUrls.resourceUploadUrl, SignInUser.getInstance().getSessionId(), resource_type);
            MultiPartStringRequest multipartRequest = new MultiPartStringRequest(Request.Method.POST, request, listener, errorListener);
            multipartRequest.putFile("file", new File(filePath));
            RequestManager.add(multipartRequest, this);
        } else {
            onRequestFailed();
        }
    }

    /**
     * The left button asks before discarding, and the right button submits.
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {

        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Left:
                    confirmDiscard();
                    break;
                case Right:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean consumed = false;
            // Done hides the keyboard and consumes the action. Any other action returns false, so
            // the default handling still runs.
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    hideKeyboard();
                    consumed = true;
                    break;
                default:
                    break;
            }
            return consumed;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateCharCount(s.length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the clear button is registered with this listener in initViews.
            case R.id.btn_clear_publish_content:
                confirmClearInput();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the views are built, because initViews uses the note, path and
        // URL.
        filePath = getIntent().getStringExtra(photoFilePathKey);
        photoId = getIntent().getIntExtra(photoIdKey, -1);
        photoUrl = getIntent().getStringExtra(photoUrlKey);
        photoNote = getIntent().getStringExtra(photoNoteKey);
        setContentView(R.layout.activity_user_uploadphotoactivity);
        // With neither a file path nor a photo id there is nothing to upload or edit, so the
        // screen closes immediately.
        if (TextUtils.isEmpty(filePath) && photoId < 0) {
            finish();
        } else {
            // photoData is seeded here so that an edit's event carries the existing id and its new
            // note.
            photoData.photo_id = photoId;
            photoData.note = photoNote;
            initViews();
        }

    }
}
