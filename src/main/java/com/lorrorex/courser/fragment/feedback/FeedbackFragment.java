/*
 * Lets a signed-in user write feedback, add a contact, attach photos from the camera or an album
 * picker, and send it all to the server. On submit, each picked photo is decoded at reduced size,
 * re-encoded to a temporary JPEG file and uploaded one at a time. Each upload result comes back as
 * an EventBus event that either starts the next upload or, after the last one, posts the form with
 * the returned image info. The publish state records where a run stopped, so the next submit
 * resumes the failed upload or re-posts without uploading again. Any change to the photo list
 * resets that state, and canSubmit ignores repeat taps while a run is going.
 */
package com.lorrorex.courser.fragment.feedback;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.albumphotopicker.AlbumPhotoWallActivity;
import com.lorrorex.courser.activity.albumphotopicker.PhotoBrowserActivity;
import com.lorrorex.courser.adapter.shared.DeletablePhotoAlbumAdapter;
import com.lorrorex.courser.bean.AlbumPhotoSelectEvent;
import com.lorrorex.courser.bean.PublishPostEvent;
import com.lorrorex.courser.bean.UploadFileCompletedEvent;
import com.lorrorex.courser.bean.UploadFileFailedEvent;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.FeedbackData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.PostAudioInfo;
import com.lorrorex.courser.model.contact.PublishPostReplyData;
import com.lorrorex.courser.model.contact.UploadPictureFileResult;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.widget.AddPhotoAlbumView;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoItem;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult. The album picker is started without a result and
     * answers through an AlbumPhotoSelectEvent instead.
     */
    public final static int REQUEST_CAMERA = 0;
    public final static int REQUEST_GALLERY = 1;
    public final static int REQUEST_PHOTO_BROWSER = 2;

    /**
     * Format codes choose both the temp file suffix in createImageFile and the compress format in
     * saveBitmapToFile; processPictures maps them to the upload file types jpg and png.
     */
    private final static int FORMAT_JPEG = 1;
    private final static int FORMAT_PNG = 2;
    private final static int JPEG_QUALITY = 80;
    private final static int DEFAULT_FORMAT_JPEG = FORMAT_JPEG;
    /**
     * Bounds handed to the sample-size calculation when decoding picked photos, so large images
     * are loaded at reduced size before being re-encoded.
     */
    private final static int DEFAULT_MAX_WIDTH = 1024;

    private final static int DEFAULT_MAX_HEIGHT = 1024;
    /**
     * Server status values that handlePostError turns into their own toasts. Any other non-success
     * status, a transport error or a missing reply falls to the generic failure toast under
     * ERROR_UNKNOWN.
     */
    private final static int ERROR_FORBIDDEN_WORDS = 64;
    private final static int ERROR_FORBIDDEN_POST = 65;
    private final static int ERROR_UNKNOWN = -1;
    private final static int ERROR_NONE = 0;

    /**
     * Progress of one submit run. validateAndSubmit reads it to choose between resuming an upload,
     * re-posting and starting over. setPublishState reopens submission for every state except
     * UploadingFile and Posting.
     */
    public enum PublishState {
        Init,
        PictureHandleFailed,
        UploadingFile,
        UploadFileFailed,
        Posting,
        PostFailed,
        PostCompleted
    }

    /**
     * One photo prepared for upload: the temp file to send, its type, and whether the server
     * accepted it. It also holds the ImageInfo whose url and thumbnail the upload fills in and
     * which fillFeedbackData later copies into the form.
     */
    public class UploadItem {
        public boolean uploaded = false;
        public String fileType = "";
        public String localPath = "";
        public ImageInfo imageInfo;
        public PostAudioInfo audioInfo;

        /**
         * Only jpg and png, in any letter case, count as images; processPictures only ever sets
         * one of these two types.
         */
        public boolean isImage() {
            return fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg");
        }

        public boolean isAudio() {
            return fileType.equalsIgnoreCase("");
        }

        /**
         * Writes into the info object that matches the file type and does nothing when that object
         * is missing, so callers need not check which kind of item they hold.
         */
        public void setUrl(String url) {
            if (isImage()) {
                if (imageInfo != null) {
                    imageInfo.url = url;
                }
            } else if (isAudio()) {
                if (audioInfo != null) {
                    audioInfo.url = url;
                }
            }
        }

        public void setThumbnail(ImageInfo thumbnail) {
            if (isImage() && imageInfo != null) {
                imageInfo.thumbnail = thumbnail;
            }
        }
    }

    /**
     * Keeps the content field at most maxContentLength characters by trimming what is typed or
     * pasted. With the limit 400: pasting 10 characters into 395 with no selection gives dlen 395
     * and remain 5, so a toast shows and only the first 5 pasted characters are kept. Replacing a
     * 3-character selection in 400 characters with 2 gives dlen 397 and remain 3, so the input is
     * accepted unchanged.
     */
    class CharLimitFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Length the text will have once the replaced range from dstart to dend is removed,
            // before the new characters go in.
            int dlen = dest.length() - (dend - dstart);
            int remain = maxContentLength - dlen;
            int sourceLen = end - start;
            if (remain < sourceLen) {
                showToast(R.string.feedback_content_word_limit, ToastUtil.ToastType.ATTENTION);
            }
            // An empty string drops the whole insertion, while null below tells the framework to
            // keep the source as typed.
            if (remain <= 0) {
                return "";
            }
            if (remain >= sourceLen) {
                return null;
            }
            return source.subSequence(start, start + remain);
        }
    }

    private EditText contentInput;
    private EditText contactInput;

    private AddPhotoAlbumView photoAlbumView;
    private TextView charCountView;

    private DeletablePhotoAlbumAdapter photoAdapter;
    private View rootView;

    private int maxWidth = DEFAULT_MAX_WIDTH;
    private int maxHeight = DEFAULT_MAX_HEIGHT;

    private PopupWindow popupWindow;
    /**
     * Absolute paths of the picked photos, in display order. The album adapter shows them, and
     * processPictures turns each one into an UploadItem.
     */
    private List<String> selectedPhotoPaths = new ArrayList<>();
    private View publishButton, publishButtonContainer, backButtonContainer;
    private Dialog loadingDialog = null;
    /**
     * Character limit shared by the input filter, the remaining-count label and the length check
     * in validateAndSubmit.
     */
    private int maxContentLength = 400;
    /**
     * Rebuilt by processPictures on each full run and walked in order through uploadIndex. A
     * resumed upload restarts at the item that failed and keeps the items already uploaded.
     */
    private List<UploadItem> uploadItems = new ArrayList<>();
    private int uploadIndex = 0;
    private FeedbackData feedbackData = null;
    private int lastErrorCode = ERROR_NONE;
    private int imageFormat = DEFAULT_FORMAT_JPEG;
    /**
     * Cleared by validateAndSubmit when a run starts, and set again by setPublishState once the
     * run ends in a failure or completion state, so taps in between are ignored.
     */
    private boolean canSubmit = true;
    private Dialog pendingDialog;

    private PublishState state = PublishState.Init;

    /**
     * Clicking a thumbnail opens the photo browser on all picked photos, starting at the clicked
     * one. Deleting a thumbnail removes its path and resets the prepared upload state.
     */
    private DeletablePhotoAlbumAdapter.OnPhotoActionListener photoListener = new DeletablePhotoAlbumAdapter.OnPhotoActionListener() {
        @Override
        public void onPhotoClick(int selectPos) {
            // Every item is marked selected so the browser starts with the full set;
            // onActivityResult treats a shorter returned list as deletions.
            List<PhotoItem> photoItems = new ArrayList<>();
            for (int idx = 0; idx < selectedPhotoPaths.size(); idx++) {
                PhotoItem item = new PhotoItem();
                item.path = selectedPhotoPaths.get(idx);
                item.selected = true;
                photoItems.add(item);
            }

            Intent intent = new Intent(getActivity(), PhotoBrowserActivity.class);
            intent.putExtra("photolist", (Serializable) photoItems);
            intent.putExtra("browsermode", 2);
            intent.putExtra("photoindex", selectPos);
            startActivityForResult(intent, REQUEST_PHOTO_BROWSER);
        }

        @Override
        public void onPhotoDelete(int selectPos) {
            selectedPhotoPaths.remove(selectPos);
            // onRetry drops temp files and state from an earlier run, because the photo set they
            // were made from has changed.
            onRetry();
        }
    };

    /**
     * Done on the keyboard only hides it; other actions return false and keep their default
     * handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    hideKeyboard();
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    /**
     * Uploads the item at uploadIndex. The index has to lie inside uploadItems, which
     * processPictures and the upload-completed handler both check before calling.
     */
    private void uploadCurrentItem() {
        UploadItem item = uploadItems.get(uploadIndex);
        uploadPicture(item.fileType, item.localPath);
    }

    /**
     * Posts the form held in feedbackData, so fillFeedbackData must run first. A reply taken over
     * by the common handler, or any failure, ends in PostFailed, so the next submit re-posts
     * without uploading again. A successful reply goes to handlePostSuccess.
     */
    private void submitFeedbackRequest() {
        final Context context = getActivity();
        Response.Listener<PublishPostReplyData> replyListener = new Response.Listener<PublishPostReplyData>() {
            @Override
            public void onResponse(PublishPostReplyData response) {
                if (response != null) {
                    // When the shared handler reports that it dealt with the status itself, only
                    // the dialog is closed here and no failure toast is shown.
                    boolean forward = CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info);
                    if (forward) {
                        setPublishState(PublishState.PostFailed);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    if (response != null && response.isSeccuss()) {
                        handlePostSuccess(response);
                        return;
                    }
                    // A non-zero status goes through handlePostError, so 64 and 65 get their own
                    // messages. A null reply, or status 0 without success, falls through to the
                    // unknown error below.
                    if (response != null && response.getStatus() != 0) {
                        handlePostError(response.getStatus());
                        return;
                    }
                }
                handlePostError(ERROR_UNKNOWN);
            }
        };

        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handlePostError(ERROR_UNKNOWN);
            }
        };
        HashMap<String, String> params = new HashMap<>();

        //意见反馈内容
        params.put("suggest", feedbackData.suggest);
        //联系内容
        params.put("contact", feedbackData.contact);
        //图片url
        if (feedbackData.images_url != null && feedbackData.images_url.size() > 0) {
            // The image list is sent as one JSON array string and is left out entirely when there
            // are no photos.
            params.put("images_url", new Gson().toJson(feedbackData.images_url));
        }
        //反馈类型
        params.put("type", String.valueOf(feedbackData.type));

        // The session id of the signed-in user is part of the URL, so posting needs a current
        // sign-in.
        String url = String.format(ApiUrls.suggestionFeedbackUrl, SignInUser.getInstance().getSessionId());
        GsonRequest<PublishPostReplyData> request = new GsonRequest<PublishPostReplyData>(Request.Method.POST, url, PublishPostReplyData.class, params, replyListener, errorListener);
        RequestManager.add(request, this);
    }

    /**
     * Removes the temp file of each upload item. The paths stay in uploadItems, which only
     * processPictures clears.
     */
    private void deleteTempFiles() {
        // remove temp file
        if (uploadItems.size() > 0) {
            try {
                for (int idx = 0; idx < uploadItems.size(); idx++) {
                    String lp = uploadItems.get(idx).localPath;
                    FileUtils.deleteFile(lp, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates an empty, unused file in the image directory for one re-encoded photo and returns
     * null if the file cannot be created. The name joins img, a timestamp and eight random
     * characters. The loop draws a new name while one already exists, so two photos saved in the
     * same second still get separate files.
     */
    private File createImageFile(Context ac, int format) {
        String path = StoragePaths.getImageDirPath();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // PNG is the fallback suffix for every format other than JPEG, which matches the compress
        // switch in saveBitmapToFile.
        String suffix = ".png";
        switch (format) {
            case FORMAT_JPEG:
                suffix = ".jpg";
                break;
            default:
                break;
        }
        File file = null;
        do {
            String ts = "img" + DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()) + StringUtils.randomAlphanumeric(8) + suffix;
            file = new File(path, ts);
        } while (file.exists());
        try {
            file.createNewFile();
        } catch (IOException e) {
            file = null;
        }
        return file;
    }

    /**
     * Ends a failed post. PostFailed makes the next submit re-post the same form, and the error
     * code picks the toast.
     */
    private void handlePostError(int errCode) {
        setPublishState(PublishState.PostFailed);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        switch (errCode) {
            case ERROR_FORBIDDEN_WORDS:
                showToastRes(R.string.coffeehouse_publish_bulletin_post_error_contain_forbidden_words, ToastUtil.ToastType.ERROR);
                lastErrorCode = ERROR_FORBIDDEN_WORDS;
                break;
            case ERROR_FORBIDDEN_POST:
                showToastRes(R.string.coffeehouse_publish_bulletin_post_error_publish_post_forbidden, ToastUtil.ToastType.ERROR);
                lastErrorCode = ERROR_FORBIDDEN_POST;
                break;
            default:
                showToastRes(R.string.feedback_post_fail, ToastUtil.ToastType.ATTENTION);
                lastErrorCode = ERROR_UNKNOWN;
                break;
        }
    }

    /**
     * Resolves a picked image URI to a file path: through the content resolver when it returns a
     * cursor, and otherwise by reading the URI path as a file path. It then rotates the image
     * asynchronously and adds the resulting file to the selection.
     */
    private void handlePickedUri(Uri uri) {
        Cursor cursor = hostActivity.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            String imgPath = FileUtils.getDataPath(cursor);
            cursor.close();
            // A literal string null is rejected along with a real null.
            if (imgPath == null || imgPath.equals("null")) {
                showToast(R.string.album_photo_picker_pic_can_not_found, ToastUtil.ToastType.ERROR);
                return;
            }

            ImageUtils.rotateImageAsync(hostActivity, new File(imgPath), FileUtils.getImageDir(hostActivity), new ImageUtils.FileCallback() {
                @Override
                public void onResult(File file) {
                    // Runs when the rotation finishes, so the photo appears only then. onRetry
                    // resets any earlier prepared upload and refreshes the album.
                    selectedPhotoPaths.add(file.getAbsolutePath());
                    onRetry();
                }
            });
        } else {
            File tmp = new File(uri.getPath());
            if (!tmp.exists()) {
                showToast(R.string.album_photo_picker_pic_can_not_found, ToastUtil.ToastType.ERROR);
                return;
            }
            ImageUtils.rotateImageAsync(hostActivity, tmp, FileUtils.getImageDir(hostActivity), new ImageUtils.FileCallback() {
                @Override
                public void onResult(File file) {
                    selectedPhotoPaths.add(file.getAbsolutePath());
                    onRetry();
                }
            });
        }
    }

    /**
     * Binds the views and listeners once per inflated layout. photoAdapter must already exist;
     * onCreate builds it, and onCreate runs before onCreateView.
     */
    private void initViews(View view) {
        photoAdapter.setData(selectedPhotoPaths);

        photoAlbumView = (AddPhotoAlbumView) view.findViewById(R.id.photoAlbumView);
        photoAlbumView.setAdapter(photoAdapter);
        photoAlbumView.setOnItemActionListener(new AddPhotoAlbumView.OnItemActionListener() {
            @Override
            public void onAddClick() {
                onAddPhotoClicked();
            }
        });
        backButtonContainer = view.findViewById(R.id.header_back_container);
        publishButton = view.findViewById(R.id.header_publish_btn);
        publishButtonContainer = view.findViewById(R.id.header_publish_btn_container);
        contentInput = (EditText) view.findViewById(R.id.publish_content_input);
        contactInput = (EditText) view.findViewById(R.id.contact_content_input);
        charCountView = (TextView) view.findViewById(R.id.text_input_char_num);

        backButtonContainer.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        contentInput.setOnEditorActionListener(editorActionListener);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters left, for example 400 - 37 = 363 after 37 characters. The
                // filter keeps this count from going below zero.
                charCountView.setText("" + (maxContentLength - s.length()));
                updatePublishButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // setFilters replaces any filters set in the layout, so this filter alone limits the
        // content.
        contentInput.setFilters(new InputFilter[]{new CharLimitFilter()});
        // Stays disabled until the text watcher sees non-blank content.
        publishButton.setEnabled(false);
    }

    /**
     * This is the only place canSubmit is set back to true. In UploadingFile and Posting it keeps
     * its current value.
     */
    private void setPublishState(PublishState s) {
        if (state != s) {
            state = s;
        }
        switch (state) {
            case Init:
            case PictureHandleFailed:
            case UploadFileFailed:
            case PostFailed:
            case PostCompleted:
                canSubmit = true;
                break;
            case Posting:
            case UploadingFile:
            default:
                break;
        }
    }

    /**
     * Ends a failed upload run in UploadFileFailed, so the next submit calls resumeUpload and
     * sends the item at uploadIndex again. Items already uploaded are not sent twice.
     */
    private void handleUploadFailed(UploadItem item) {
        setPublishState(PublishState.UploadFileFailed);
        showToastRes(R.string.coffeehouse_publish_bulletin_upload_file_failed, ToastUtil.ToastType.ERROR);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * After a successful post, the temp files are removed and the state returns to Init. If the
     * reply carries a post, it is passed to listeners as a PublishPostEvent, and then the host
     * activity closes.
     */
    private void handlePostSuccess(PublishPostReplyData response) {
        deleteTempFiles();
        setPublishState(PublishState.PostCompleted);
        showToastRes(R.string.feedback_post_success, ToastUtil.ToastType.DONE);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        resetUploadState();

        if (response != null && response.post != null) {
            EventBus.getDefault().post(PublishPostEvent.build(response.post));
        }
        if (this != null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Matches on localPath alone; fileType is not compared. Returns null when no item has that
     * path, and callers check for that.
     */
    private UploadItem findUploadItem(String fileType, String path) {
        UploadItem item = null;
        for (int idx = 0; idx < uploadItems.size(); idx++) {
            UploadItem candidate = uploadItems.get(idx);
            if (candidate != null && !TextUtils.isEmpty(candidate.localPath)) {
                if (candidate.localPath.equals(path)) {
                    item = candidate;
                    break;
                }
            }
        }
        return item;
    }

    private void initPopupWindow(View v) {
        if (popupWindow == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            popupWindow = new PopupWindow(null, dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable cd = new ColorDrawable(0x78000000);
            popupWindow.setBackgroundDrawable(cd);
            popupWindow.setAnimationStyle(R.style.AnimBottom);
        }
    }

    /**
     * 获取顶部 activity 类名
     */
    public static String getTopActivityClassName(Context mContext) {
        // Reads the class name of the top activity in the first task returned by
        // getRunningTasks(1), or returns null when the list itself is null.
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        return rti != null ? rti.get(0).topActivity.getClassName() : null;
    }

    private void verifyRootView() {
        if (rootView == null) {
            return;
        }
    }

    /**
     * Enables publishing only when the trimmed text has content, so input made only of spaces
     * keeps the button disabled.
     */
    private void updatePublishButtonState() {
        if (contentInput == null || contentInput.length() == 0) {
            publishButton.setEnabled(false);
        } else {
            String content = contentInput.getText().toString().trim();
            if (content != null && content.length() > 0) {
                publishButton.setEnabled(true);
            } else {
                publishButton.setEnabled(false);
            }
        }
    }

    /**
     * The key passed to the album picker and checked again in onEvent, so this fragment only takes
     * picker results it asked for. It is the simple class name, so every instance of this class
     * shares it.
     */
    private String getEventKey() {
        return this.getClass().getSimpleName();
    }

    /**
     * Compares the full class name of the top activity with the host activity's class to tell
     * whether another activity is still covering it.
     */
    private boolean isCurrentActivityTop() {
        return getTopActivityClassName(getActivity()).equals(getActivity().getClass().getName());
    }

    /**
     * Going back to Init, together with the deleted temp files, makes the next submit run
     * processPictures from the start.
     */
    private void resetUploadState() {
        deleteTempFiles();
        setPublishState(PublishState.Init);
    }

    /**
     * Runs after the last upload finishes; it fills the form with the uploaded image infos and
     * then posts it.
     */
    private void startPosting() {
        setPublishState(PublishState.Posting);
        fillFeedbackData();
        submitFeedbackRequest();
    }

    /**
     * Used when a photo cannot be decoded. processPictures has already set PictureHandleFailed,
     * which reopens submission.
     */
    private void handlePictureDecodeError() {
        deleteTempFiles();
        showToastRes(R.string.coffeehouse_publish_bulletin_pic_decord_error, ToastUtil.ToastType.ERROR);
        lastErrorCode = ERROR_UNKNOWN;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void handlePictureCompressError() {
        deleteTempFiles();
        showToastRes(R.string.coffeehouse_publish_bulletin_pic_compress_error, ToastUtil.ToastType.ERROR);
        lastErrorCode = ERROR_UNKNOWN;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Copies the trimmed inputs and every uploaded image info into feedbackData. images_url is
     * cleared first so a re-post does not send images twice. Images keep the order of uploadItems,
     * which follows selectedPhotoPaths.
     */
    private void fillFeedbackData() {
        //反馈意见
        if (contentInput != null && contentInput.length() > 0) {
            feedbackData.suggest = contentInput.getText().toString().trim();
        } else feedbackData.suggest = "";
        //意见反馈联系方式
        if (contactInput != null && contactInput.length() > 0) {
            feedbackData.contact = contactInput.getText().toString().trim();
        } else feedbackData.contact = "";
        //反馈类型，默认为1。
        feedbackData.type = 1;
        //上传图片地址
        feedbackData.images_url.clear();

        if (uploadItems.size() > 0) {
            for (int idx = 0; idx < uploadItems.size(); idx++) {
                UploadItem ui = uploadItems.get(idx);
                if (ui.isImage()) {
                    feedbackData.images_url.add(ui.imageInfo);
                }
            }
        }
    }

    /**
     * Checks the input in this order: network, empty content, length, contact format, blank
     * content. The first problem found is shown as a toast. If all checks pass, it locks
     * submission, shows the loading dialog and picks the next step from the state: resume the
     * upload, re-post, or prepare the photos from scratch.
     */
    private void validateAndSubmit() {
        if (!canSubmit) return;
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }
        if (contentInput == null || contentInput.length() == 0 || contentInput.toString().trim().length() == 0) {
            showToast(R.string.feedback_content_cannot_empty, ToastUtil.ToastType.ATTENTION);
            return;
        }
        if (contentInput.length() > maxContentLength) {
            showToast(R.string.feedback_content_word_limit, ToastUtil.ToastType.ATTENTION);
            return;
        }
        // The contact text goes through StringUtils.isQqOrEmail exactly as typed, without
        // trimming.
        if (!StringUtils.isQqOrEmail(contactInput.getText().toString())) {
            showToast(R.string.feedback_contact_content_tip, ToastUtil.ToastType.ATTENTION);
            return;
        }
        if (StringUtils.isWhitespaceOnly(contentInput.getText().toString())) {
            showToast(R.string.input_illegal_tip, ToastUtil.ToastType.ATTENTION);
            return;
        }
        // Set before any network work, so a second tap during the run returns at the first line.
        canSubmit = false;

        loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true, getResources().getString(R.string.coffeehouse_publish_waiting));
        // Init, PictureHandleFailed and PostCompleted all fall to the last branch and prepare
        // every photo again.
        if (state == PublishState.UploadFileFailed) {
            resumeUpload();
        } else if (state == PublishState.PostFailed) {
            fillFeedbackData();
            retryPost();
        } else {
            processPictures();
        }
    }

    /**
     * Turns each selected photo into a re-encoded temp file and an UploadItem, then starts the
     * first upload, or posts right away when there are no photos. It stops at the first photo that
     * fails. Decode and save failures get different toasts, told apart by normalState.
     */
    private void processPictures() {
        uploadItems.clear();
        uploadIndex = 0;

        boolean shouldUploadPic = true;
        boolean normalState = true;
        for (int idx = 0; idx < selectedPhotoPaths.size(); idx++) {
            String path = selectedPhotoPaths.get(idx);
            Bitmap bm = decodePicture(path);
            if (bm == null) {
                shouldUploadPic = false;
                normalState = false;
                LogUtils.debug("publish bulletion", "faile to decode bitmap at no " + (idx + 1) + " file");
                break;
            }
            String localFile = saveBitmapToFile(bm, imageFormat);
            if (localFile == null) {
                shouldUploadPic = false;
                LogUtils.debug("publish bulletion", "faile to convert to png at no " + (idx + 1) + " file");
                break;
            }
            UploadItem item = new UploadItem();
            switch (imageFormat) {
                case FORMAT_JPEG:
                    item.fileType = "jpg";
                    break;
                case FORMAT_PNG:
                default:
                    item.fileType = "png";
                    break;
            }
            item.localPath = localFile;
            item.imageInfo = new ImageInfo();
            // The recorded size is that of the decoded, possibly downsampled bitmap, which is also
            // the size of the file that gets uploaded.
            item.imageInfo.width = bm.getWidth();
            item.imageInfo.height = bm.getHeight();
            uploadItems.add(item);
        }

        if (!shouldUploadPic) {
            setPublishState(PublishState.PictureHandleFailed);
            if (!normalState) {
                handlePictureDecodeError();
            } else {
                handlePictureCompressError();
            }
        } else if (uploadItems.size() > 0) {
            uploadCurrentItem();
        } else {
            // With no photos the form goes out directly, with an empty images_url.
            setPublishState(PublishState.Posting);
            fillFeedbackData();
            submitFeedbackRequest();
        }
    }

    /**
     * Starts again at uploadIndex, which still points at the item that failed.
     */
    private void resumeUpload() {
        setPublishState(PublishState.UploadingFile);
        uploadCurrentItem();
    }

    /**
     * Re-sends feedbackData as last filled; validateAndSubmit refreshes it from the inputs just
     * before calling this.
     */
    private void retryPost() {
        setPublishState(PublishState.Posting);
        submitFeedbackRequest();
    }

    /**
     * Asks before leaving; only Ok removes the temp files and closes the activity. Back and
     * outside touches cannot dismiss the dialog, so one of its buttons must be chosen.
     */
    private void showDiscardConfirm() {
        final Context context = getActivity();
        ConfirmDialog dialog = DialogUtils.showCustomAlertWithText(context, context.getString(R.string.coffeehouse_publish_discard_content_confirm),
                null,
                new ConfirmDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        switch (button) {
                            case Ok:
                                deleteTempFiles();
                                getActivity().finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void onAddPhotoClicked() {
        CourserApplication.getAppDelegate().onEvent("PictureAdd");
        showPhotoSourceDialog();
    }

    /**
     * The first option takes a new picture with the camera and the second opens the album picker;
     * each also logs an analytics event.
     */
    private void showPhotoSourceDialog() {
        DialogUtils.showCaptureDialog(hostActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_custom_selector_first:
                        CourserApplication.getAppDelegate().onEvent("PictureTake");
                        openCamera();
                        break;
                    case R.id.view_custom_selector_second:
                        CourserApplication.getAppDelegate().onEvent("PictureStorage");
                        openAlbumPicker();
                        break;
                }
            }
        });
    }

    /**
     * Decodes the file in two passes. The first reads only the image bounds; the second decodes
     * with a sample size computed from those bounds and the requested size. The stream is opened
     * again between passes because the first pass has already read through it. IO errors reach the
     * caller, and decodePicture turns them into null.
     */
    public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) throws IOException {
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(new File(path)));
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        input = new BufferedInputStream(new FileInputStream(new File(path)));

        // Calculate inSampleSize
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bm;
    }

    /**
     * Compresses the bitmap into a new temp file and returns its absolute path, or null when
     * creating or writing the file fails. The stream is closed whenever it was opened.
     */
    public String saveBitmapToFile(Bitmap bitmap, int format) {
        FileOutputStream out = null;
        String filename = null;
        try {
            File file = createImageFile(getActivity(), format);
            out = new FileOutputStream(file);
            switch (format) {
                case FORMAT_JPEG:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                    break;
                case FORMAT_PNG:
                default:
                    // PNG is lossless, so the quality argument has no effect on this branch.
                    bitmap.compress(Bitmap.CompressFormat.PNG, JPEG_QUALITY, out);
                    break;
            }
            filename = file.getAbsolutePath();
        } catch (Exception ex) {
            if (ApiConfig.debugFlag) {
                ex.printStackTrace();
            }
            filename = null;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                if (ApiConfig.debugFlag) {
                    e.printStackTrace();
                }
            }
        }
        return filename;
    }

    @Override
    protected void onRetry() {
        // Every change to the picked photos ends here, so the next submit prepares them again.
        resetUploadState();
        photoAlbumView.refresh();
    }

    /**
     * Type and path of the upload in flight, read by the response listener to find its item.
     * Uploads run one after another, so only one pair is current at a time.
     */
    private String currentType;
    private String currentPath;

    /**
     * Sends one file as a multipart POST and reports the outcome. Status 16 or 29, or a reply
     * taken by the common handler, ends the run directly through handleUploadFailed. A success
     * with a file URL marks the item uploaded, stores the URL and thumbnail, and posts
     * UploadFileCompletedEvent. Any other reply, or a network error, posts UploadFileFailedEvent.
     * An empty type or path returns without sending anything.
     */
    public void uploadPicture(final String fileType, final String filePath) {
        if (TextUtils.isEmpty(fileType) || TextUtils.isEmpty(filePath)) {
            //空文件
            return;
        } else {
            currentType = fileType;
            currentPath = filePath;
            final Context context = getActivity();
            com.android.volley.Response.Listener<String> responseListener = new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    UploadItem item = findUploadItem(currentType, currentPath);
                    if (response != null && !TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        UploadPictureFileResult result = gson.fromJson(response, UploadPictureFileResult.class);
                        if (result.status == 16 || result.status == 29) {
                            if (item != null) {
                                item.uploaded = false;
                            }
                            handleUploadFailed(item);
                            return;
                        }
                        boolean forward = CommonResponseHandler.handleCommonStatus(context, result.status, result.error_info);
                        if (forward) {
                            LogUtils.debug("publish bulletion", "faile to upload file " + filePath);
                            if (item != null) {
                                item.uploaded = false;
                            }
                            handleUploadFailed(item);
                            return;
                        }
                        // Success needs a non-empty fileURL and a matching item; otherwise the
                        // code below treats the reply as a failure.
                        if (result != null && result.isSeccuss() && result.fileURL != null && !result.fileURL.equals("") && item != null) {
                            item.uploaded = true;
                            item.setUrl(result.fileURL);
                            if (isImageType(fileType)) {
                                item.setThumbnail(result.thumbnail);
                            }
                            EventBus.getDefault().post(UploadFileCompletedEvent.build(item));
                            return;
                        }
                    }
                    LogUtils.debug("publish bulletion", "faile to upload file " + filePath);
                    if (item != null) {
                        item.uploaded = false;
                    }
                    EventBus.getDefault().post(UploadFileFailedEvent.build(fileType, filePath));
                }
            };
            com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.debug("publish bulletion", "faile to upload file " + filePath);
                    UploadItem item = findUploadItem(fileType, filePath);
                    if (item != null) {
                        item.uploaded = false;
                    }
                    EventBus.getDefault().post(UploadFileFailedEvent.build(fileType, filePath));
                }
            };
            String url = null;
            // Image types use the upload URL with an extra empty third argument; other types use
            // the plain upload URL with only the session and type.
            if (isImageType(fileType)) {
                url = String.format(ApiUrls.resourceUploadFromUrl, SignInUser.getInstance().getSessionId(), fileType, "");
            } else {
                url = String.format(ApiUrls.resourceUploadUrl, SignInUser.getInstance().getSessionId(), fileType);
            }
            MultiPartStringRequest multiReq = new MultiPartStringRequest(Request.Method.POST, url, responseListener, errorListener);
            multiReq.putFile("file", new File(filePath));
            RequestManager.add(multiReq, this);
        }
    }

    public boolean isImageType(String ext) {
        return ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg");
    }

    /**
     * Returns null on any exception, so processPictures treats a read error the same way as an
     * undecodable file.
     */
    public Bitmap decodePicture(String inputPicPath) {
        Bitmap bm = null;
        try {
            bm = decodeSampledBitmap(inputPicPath, maxWidth, maxHeight);
        } catch (Exception ex) {
            bm = null;
        }
        return bm;
    }

    @Override
    protected void hideKeyboard() {
        // peekDecorView returns null while the window has no decor yet, and then there is no
        // window token to hide the keyboard from.
        View view = getHostActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void toggleKeyboard() {
        if (getHostActivity().getWindow().peekDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * File the camera writes to. It is saved in onSaveInstanceState and restored in onCreate, so
     * the result can still be found if the fragment is recreated while the camera is open.
     */
    private File cameraFile;

    // 打开相机
    public void openCamera() {
        // Without ready external storage the camera has nowhere to write, so the capture request
        // is not made.
        if (!DeviceUtils.isExternalStorageReady()) {
            showToastRes(R.string.album_photo_picker_no_exist_sdcard, ToastUtil.ToastType.ERROR);
            return;
        }
        cameraFile = new File(CourserUtils.createImageFilePath(hostActivity));
        cameraFile.getParentFile().mkdirs();

        // EXTRA_OUTPUT makes the camera write the full picture to cameraFile, which is why the
        // camera branch of onActivityResult does not read the result intent.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraFile)), REQUEST_CAMERA);
    }

    /**
     * Starts the album picker with the current selection and a limit of three photos. Picked
     * photos come back as an AlbumPhotoSelectEvent carrying the event key, not through
     * onActivityResult.
     */
    public void openAlbumPicker() {
        Intent intent = new Intent(getActivity(), AlbumPhotoWallActivity.class);
        List<String> selectList = new ArrayList<String>();
        for (int idx = 0; idx < selectedPhotoPaths.size(); idx++) {
            selectList.add(selectedPhotoPaths.get(idx));
        }
        intent.putExtra("photoselectlist", (Serializable) selectList);
        intent.putExtra("maxselectphotonum", 3);
        intent.putExtra("eventkey", getEventKey());
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    public void openGalleryPicker() {
        Intent intent = null;

        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Always consumes back: the keyboard is hidden and the discard dialog decides whether to
     * leave.
     */
    @Override
    public boolean handleBackKey() {
        hideKeyboard();
        showDiscardConfirm();
        return true;
    }

    /**
     * Handles only RESULT_OK. A camera shot is rotated into the image directory and added, and a
     * gallery URI is resolved by handlePickedUri. The photo browser returns its list, which
     * replaces the selection only when its size changed, for example after deleting one of three
     * photos.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                if (cameraFile != null && cameraFile.exists()) {
                    ImageUtils.rotateImageAsync(hostActivity, cameraFile, FileUtils.getNamedImageDir(hostActivity, ""), new ImageUtils.FileCallback() {
                        @Override
                        public void onResult(File file) {
                            selectedPhotoPaths.add(file.getAbsolutePath());
                            onRetry();
                        }
                    });
                }
            } else if (requestCode == REQUEST_GALLERY) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        handlePickedUri(selectedImage);
                    }
                }
            } else if (requestCode == REQUEST_PHOTO_BROWSER) {
                if (data != null) {
                    List<PhotoItem> photolist = (List<PhotoItem>) data.getSerializableExtra("photolist");
                    if (photolist.size() != selectedPhotoPaths.size()) {
                        selectedPhotoPaths.clear();
                        for (int idx = 0; idx < photolist.size(); idx++) {
                            PhotoItem item = photolist.get(idx);
                            selectedPhotoPaths.add(item.path);
                        }
                        onRetry();
                    }
                }
            }
        }
    }

    /**
     * The publish button case has no break, so it runs the same submit code as its container.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_container: {
                showDiscardConfirm();
            }
            break;
            case R.id.header_publish_btn:
                //反馈信息点击提交
            case R.id.header_publish_btn_container: {
                CourserApplication.getAppDelegate().onEvent("FeedbackSubmit");
                validateAndSubmit();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configu) {
        super.onConfigurationChanged(configu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    /**
     * Registers for EventBus here and unregisters in onDestroy, so picker and upload events also
     * arrive while the fragment is paused or in the background. The adapter and the form object
     * are created here, before onCreateView needs them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        EventBus.getDefault().register(this);

        photoAdapter = new DeletablePhotoAlbumAdapter(hostActivity);
        photoAdapter.setListener(photoListener);
        feedbackData = new FeedbackData();
        feedbackData.images_url = new ArrayList<>();
        state = PublishState.Init;
        lastErrorCode = ERROR_NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback_fragment, null);
        initViews(rootView);
        verifyRootView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Takes picker results that carry this fragment's key, appends their paths and resets any
     * prepared upload. If another activity is still on top, the host activity is started with
     * CLEAR_TOP to come back to it.
     */
    public void onEvent(AlbumPhotoSelectEvent event) {
        if (event == null || event.getEventKey() == null) {
            return;
        }
        if (event.getEventKey().equals(getEventKey())) {
            resetUploadState();
            List<String> photos = event.photos;
            for (int idx = 0; idx < photos.size(); idx++) {
                String str = photos.get(idx);
                selectedPhotoPaths.add(str);
            }
            onRetry();

            if (!isCurrentActivityTop()) {
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Advances the upload chain. A completed item moves uploadIndex on and uploads the next one.
     * After the last item, for example the third of three, the index equals the list size and the
     * form is posted.
     */
    public void onEvent(UploadFileCompletedEvent event) {
        if (event != null) {
            UploadItem item = (UploadItem) event.data;
            if (item.uploaded) {
                uploadIndex++;
                if (uploadIndex < uploadItems.size()) {
                    uploadCurrentItem();
                } else {
                    startPosting();
                }
            } else {
                handleUploadFailed(item);
            }
        }
    }

    /**
     * Any failed upload ends the run, whichever file it was for; uploadIndex stays at the failed
     * item so the next submit resumes there.
     */
    public void onEvent(UploadFileFailedEvent event) {
        if (event != null) {
            handleUploadFailed(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
