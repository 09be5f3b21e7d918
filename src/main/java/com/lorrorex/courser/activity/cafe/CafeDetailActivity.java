/*
 * Shows one post with its comment list, and lets the user add a comment with an optional photo.
 * onCreate takes the post, a replied comment id and a message id from GlobalData before
 * super.onCreate. initParams then points the CoffeeDetailModel singleton at that post and gives it
 * this screen's event key. Load results come back as EventBus events and are matched against
 * getEventKey, then fill the adapter and input box or show an error view. Photos go from the
 * gallery or camera through onActivityResult into ImageUtils.rotateImageAsync, and its callback
 * hands the rotated file to showSelectedImage.
 */
package com.lorrorex.courser.activity.cafe;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.RefreshLoadMoreListActivity;
import com.lorrorex.courser.adapter.coffeehouse.PostCommentAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.DeleteMyPostMessageEvent;
import com.lorrorex.courser.bean.DeletePostCommentEvent;
import com.lorrorex.courser.bean.DeletePostEvent;
import com.lorrorex.courser.bean.PostSendSuccessEvent;
import com.lorrorex.courser.bean.UpdatePostCommentEvent;
import com.lorrorex.courser.chat.AudioPlayerHelper;
import com.lorrorex.courser.model.CoffeeDetailModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentData;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.coffeehouse.PostActionView;
import com.lorrorex.courser.view.coffeehouse.PostHeaderView;
import com.lorrorex.courser.view.coffeehouse.PostInputBoxView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class CafeDetailActivity extends RefreshLoadMoreListActivity<PostCommentData>
        implements View.OnClickListener,
        PostActionView.OnActionOperatorListener,
        PostHeaderView.DeleteCommentListener,
        PostInputBoxView.InputBoxListener {
    /**
     * The post being shown, read from GlobalData in onCreate; when it is null the screen finishes
     * without building any views.
     */
    private Post post;
    private PostCommentAdapter adapter;
    private PostInputBoxView inputBox;
    private View imageAddContainer;
    private ImageView addImageView;
    /**
     * Latest load result from the model; onDestroy compares its post id with post before copying
     * status back.
     */
    private PostCommentData postCommentData;
    private View bgDimView;
    private HeadBar headBar;
    private View toTopButton;
    private boolean fromPush;
    /**
     * Comment id from GlobalData; when positive, the model is told to load around that comment,
     * and the global value is reset to 0.
     */
    private int repliedCommentId;
    private boolean fromMyPostMessage;
    /**
     * Message id from GlobalData, sent in DeleteMyPostMessageEvent only when the screen was opened
     * with skipFromMyPostMessage and the post turns out deleted.
     */
    private int deleteMsgId;

    public static final int REQUEST_CODE_REPLY = 100;
    public static final int REQUEST_CODE_ALBUM = 101;

    /**
     * take photo/pick image from gallery related
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_GALLERY = 19;
    protected int maxImageWidth = 200;
    protected int maxImageHeight = 200;
    protected File cacheDir = null;
    /**
     * Target file the camera writes into; kept across recreation through onSaveInstanceState and
     * the cameraImageFile key read in onCreate.
     */
    private File cameraImageFile;

    /**
     * Used by the adapter's "more" action: it broadcasts DeletePostEvent for the given post and
     * closes this screen right away, without waiting for any reply.
     */
    private PostHeaderView.MoreOperationListener deletePostListener = new PostHeaderView.MoreOperationListener() {
        @Override
        public void onMoreOperation(Post post) {
            EventBus.getDefault().post(DeletePostEvent.build(post));
            finish();
        }
    };

    /**
     * Turns a picked image Uri into a file. A content Uri gives a cursor, and
     * FileUtils.getDataPath reads the path from it before the cursor is closed; both null and the
     * literal text "null" count as not found. With no cursor, the Uri path is used as a plain file
     * path, so a file Uri pointing at an existing file still works. Either way the image is
     * rotated into the image cache dir before it is shown.
     */
    private void loadImageFromUri(Uri imageUri) {
        Cursor firstCursor = getContentResolver().query(imageUri, null, null, null, null);
        if (firstCursor != null) {
            final String imageFilePath = FileUtils.getDataPath(firstCursor);
            firstCursor.close();
            if (imageFilePath != null && !imageFilePath.equals("null")) {
                ImageUtils.rotateImageAsync(CafeDetailActivity.this,
                        new File(imageFilePath),
                        FileUtils.getImageCacheDir(CafeDetailActivity.this),
                        new ImageUtils.FileCallback() {
                            @Override
                            public void onResult(File file) {
                                showSelectedImage(file);
                            }
                        });
            } else {
                showToast2("找不到图片", ToastUtil.ToastType.ERROR);
            }
        } else {
            File file = new File(imageUri.getPath());
            if (!file.exists()) {
                showToast2("找不到图片", ToastUtil.ToastType.ERROR);
            } else {
                ImageUtils.rotateImageAsync(CafeDetailActivity.this,
                        file, FileUtils.getImageCacheDir(CafeDetailActivity.this), new ImageUtils.FileCallback() {
                            @Override
                            public void onResult(File file) {
                                showSelectedImage(file);
                            }
                        });
            }
        }
    }


    private void showSelectedImage(File file) {
        inputBox.setImagePath(file.getAbsolutePath());
        ImageLoaderHelper.getInstance().displayImage(addImageView, "file://" + file.getAbsolutePath(), R.color.transparent);
        imageAddContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Needs external storage. The parent folder is created first, and the file Uri is passed as
     * EXTRA_OUTPUT so the camera writes the full picture to cameraImageFile; the result arrives
     * under REQUEST_CODE_CAMERA.
     */
    public void takePhoto() {
        if (DeviceUtils.isExternalStorageReady()) {
            GlobalData.getInstance().setCanQuitChatroom(false);
            cameraImageFile = new File(CourserUtils.createImageFilePath(this));
            cameraImageFile.getParentFile().mkdirs();
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(cameraImageFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            showToast("SD卡不存在，不能拍照", ToastUtil.ToastType.ERROR);
        }
    }

    @Override
    public void onImageSourceSelected(int type) {
        switch (type) {
            case 0:
                pickImageFromGallery();
                break;

            case 1:
                takePhoto();
                break;
        }
    }

    @Override
    public void onActionOperated(int actionFlag, Post post, PostCommentInfo commentInfo, PostReplyInfo replyInfo) {
        // A comment binds the post and opens the keyboard. A comment's info sets showInput and
        // opens the reply screen. Other flags are ignored.
        switch (actionFlag) {
            case PostActionView.ACTION_COMMENT:
                inputBox.bindPost(post);
                inputBox.showKeyboard();
                break;
            case PostActionView.ACTION_COMMENT_INFO:
                GlobalData.getInstance().setShowInput(true);
                ActivityNavigator.openReplyMoreWithReply(this, commentInfo, replyInfo);
                break;
        }
    }

    @Override
    public void onDeleteComment(PostCommentInfo commentInfo) {
        adapter.removeComment(commentInfo);
    }

    @Override
    public void onInputPanelToggled(boolean showing) {
        if (showing) {
            bgDimView.setClickable(true);
            bgDimView.setVisibility(View.VISIBLE);
            if (toTopButton.getVisibility() == View.VISIBLE) {
                toTopButton.setVisibility(View.INVISIBLE);
            }
        } else {
            bgDimView.setClickable(false);
            bgDimView.setVisibility(View.GONE);
            if (listView.getFirstVisiblePosition() != 0) {
                toTopButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void pickImageFromGallery() {
        GlobalData.getInstance().setCanQuitChatroom(false);
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent,
                REQUEST_CODE_GALLERY);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cafe_detailactivity;
    }

    @Override
    protected int getListViewId() {
        return R.id.coffeehouse_cafe_detail_listview;
    }

    @Override
    protected DataAdapter<?> getAdapter() {
        return adapter;
    }

    @Override
    protected void initViews() {
        if (adapter == null) {
            adapter = new PostCommentAdapter(this);
            adapter.setActionListener(this);
            adapter.setDeleteCommentListener(this);
            adapter.setMoreOperationListener(deletePostListener);
        }

        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<PostCommentData> getModel() {
        return CoffeeDetailModel.getInstance();
    }

    @Override
    protected void initParams() {

        if (post == null) {
            finish();
        } else {
            CoffeeDetailModel.getInstance().setEventKey(getEventKey());
            if (repliedCommentId > 0) {
                CoffeeDetailModel.getInstance().setData(post.post_id, repliedCommentId, true);
                GlobalData.getInstance().setRepliedCommentId(0);
            } else {
                CoffeeDetailModel.getInstance().setPostId(post.post_id);
            }
        }
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(CafeDetailActivity.class.getSimpleName())
                .append(post == null ? "" : post.post_id);
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    ImageUtils.rotateImageAsync(CafeDetailActivity.this,
                            cameraImageFile,
                            FileUtils.getImageCacheDir(CafeDetailActivity.this),
                            new ImageUtils.FileCallback() {
                                @Override
                                public void onResult(File file) {
                                    showSelectedImage(file);
                                }
                            });
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                // 获取到用户所选图片的Uri
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        loadImageFromUri(uri);
                    }
                }

            }
        }
    }


    @Override
    public void onBackPressed() {
        // first close input panel, if no panel display, then handle back press.
        if (!inputBox.hideExpressionPanel()) {
            if (fromPush) {
                fromPush = false;
                ActivityNavigator.launchHome(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coffeehouse_cafe_detail_bg_dim: {
                inputBox.prepareForPicker();
            }
            break;

            case R.id.btn_delete_image: {
                imageAddContainer.setVisibility(View.GONE);
                inputBox.setImagePath(null);
            }
            break;

            case R.id.coffeedetail_to_top_btn: {
                CourserApplication.getAppDelegate().onEvent("BacktoTop");
                toTopButton.setVisibility(View.GONE);
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                });
            }
            break;

            default: {

            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        post = GlobalData.getInstance().getSelectedPost();
        repliedCommentId = GlobalData.getInstance().getRepliedCommentId();
        deleteMsgId = GlobalData.getInstance().getDeleteMsgId();
        if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null) {
            cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));
        }
        super.onCreate(savedInstanceState);
        if (post == null) {
            finish();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                fromPush = intent.getBooleanExtra("skipFromPush", false);
            }
            fromMyPostMessage = getIntent().getBooleanExtra("skipFromMyPostMessage", false);

            cacheDir = FileUtils.getImageCacheDir(CafeDetailActivity.this);

            inputBox = (PostInputBoxView) findViewById(R.id.coffeehouse_cafe_detail_input_box);
            imageAddContainer = findViewById(R.id.comment_addimg_container);
            addImageView = (ImageView) findViewById(R.id.image_add_imageview);
            bgDimView = findViewById(R.id.coffeehouse_cafe_detail_bg_dim);
            headBar = (HeadBar) findViewById(R.id.coffeehouse_cafe_detail_headbar);
            toTopButton = findViewById(R.id.coffeedetail_to_top_btn);
            // Posts whose attribute equals 5 get the rule title; all others get the normal detail
            // title.
            headBar.setTitle(post.attribute == 5 ? getResources().getString(R.string.coffeehouse_rule_title) : getResources().getString(R.string.view_shared_headbar_cofehouse_detail));
            headBar.setOnHeadBarClickListener(new HeadBar.HeadBarClickListener() {
                @Override
                public void onHeadBarClick(HeadBar.HeadBarButton whichBtn) {
                    // Back and Left use the same push rule as onBackPressed, but they call
                    // finish() and do not close the input panel first.
                    switch (whichBtn) {
                        case Back:
                        case Left:
                            if (fromPush) {
                                fromPush = false;
                                ActivityNavigator.launchHome(CafeDetailActivity.this);
                            } else {
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            toTopButton.setOnClickListener(this);
            bgDimView.setOnClickListener(this);
            findViewById(R.id.btn_delete_image).setOnClickListener(this);

            listView.setDelegateOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only when scrolling stops is the to-top button shown or hidden, based on
                    // whether the first visible row is 0.
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                            if (view.getFirstVisiblePosition() == 0) {
                                toTopButton.setVisibility(View.INVISIBLE);
                            } else {
                                toTopButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                        default: {
                        }
                        break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            inputBox.setInputViewOnClickListener(this);

            addErrorView((RelativeLayout) findViewById(R.id.coffeehouse_errorview_container));
            // The loading view stays up until a load event for this key replaces it.
            showErrorView(BaseErrorView.ErrorType.Loading);

            listView.setRefreshTips(getResources().getString(R.string.coffeehouse_refresh_info),
                    getResources().getString(R.string.coffeehouse_refresh_info));

        }
    }

    @Override
    protected void onDestroy() {
        if (post != null
                && postCommentData != null
                && postCommentData.post != null
                && post.post_id == postCommentData.post.post_id) {
            post.mergeStatus(postCommentData.post);
        }
        GlobalData.getInstance().setSelectedPost(null);
        super.onDestroy();
    }

    /**
     * EventBus 2 finds these onEvent methods by name and parameter type once this object is
     * registered as a subscriber.
     */
    public void onEvent(DeletePostCommentEvent event) {
        adapter.removeComment(event.commentInfo);
    }

    /**
     * The UI changes are posted to the main handler because EventBus 2 can deliver onEvent on the
     * thread that posted the event. After a comment is sent, it is added to the list, and the
     * image preview and input box are cleared.
     */
    public void onEvent(final PostSendSuccessEvent event) {
        if (event != null && event.postCommentInfo != null) {
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addComment(event.postCommentInfo);
                    imageAddContainer.setVisibility(View.GONE);
                    inputBox.reset();
                }
            });

        }
    }

    public void onEvent(UpdatePostCommentEvent event) {
        if (event != null && event.commentInfo != null) {
            adapter.updateComment(event.commentInfo);
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            switch (event.getType()) {
                case Refresh: {
                    listView.resetFooterText();
                }
                break;
                case LoadMore: {
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                }
                break;
                default: {

                }
                break;
            }

            postCommentData = getModel().getResult();
            if (postCommentData != null) {
                if (CommonResponseHandler.handleCommonStatus(listView.getContext(), postCommentData.getStatus(), postCommentData.getErrorInfo())) {
                    listView.smoothScrollToPosition(0);
                    listView.setVisibility(View.INVISIBLE);
                    showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
                } else if (postCommentData.isSeccuss() && postCommentData.post != null) {
                    hideErrorView();
                    adapter.setData(postCommentData);
                    inputBox.setData(postCommentData.post);
                    listView.setVisibility(View.VISIBLE);

                    // The showInput flag, set for example by ACTION_COMMENT_INFO, makes the input
                    // box bind the post 300 ms after data loads; the flag is then cleared so it
                    // fires only once.
                    if (GlobalData.getInstance().isShowInput()) {

                        CourserApplication.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputBox.bindPost(post);
                                GlobalData.getInstance().setShowInput(false);
                            }
                        }, 300);
                    }
                } else {
                    if (postCommentData.isDeleted()) {
                        if (fromMyPostMessage) {
                            DeleteMyPostMessageEvent muteEvent = new DeleteMyPostMessageEvent();
                            muteEvent.msgId = deleteMsgId;
                            EventBus.getDefault().post(muteEvent);
                        }

                        showErrorView(BaseErrorView.ErrorType.Delete);
                        EventBus.getDefault().post(DeletePostEvent.build(post));
                    }
                }
            } else {
                listView.setVisibility(View.GONE);
                showErrorView(BaseErrorView.ErrorType.NotFound);
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey()) && listView != null) {
            switch (event.getType()) {
                case LoadFromCache: {
                    loadingFromCache = false;
                }
                break;
                case LoadMore: {
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    }
                }
                break;
                case Refresh: {
                    listView.resetFooterText();
                    listView.setVisibility(View.VISIBLE);
                    showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof PostCommentInfo) {
            ActivityNavigator.openReplyMore(this, (PostCommentInfo) obj);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AudioPlayerHelper.getInstance().isPlaying()) {
            AudioPlayerHelper.getInstance().finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageFile != null) {
            outState.putString("cameraImageFile", cameraImageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inputBox != null) {
            inputBox.prepareForPicker();
        }
    }
}
