/*
 * Shows the signed-in user's album photos in a paged grid and lets the user add one by camera or
 * gallery, which is rotated, compressed and handed to an upload screen. onCreate registers on
 * EventBus, builds the views and requests page one; scrolling near the end requests later pages,
 * with the loading flag and currentPage shared between the scroll listener, requestPhotos and
 * onRequestFailed. Capture and pick results arrive in onActivityResult, which chooses cropping or
 * rotation from the crop flags before uploading. Add, Edit and Delete events change the adapter
 * directly, and an Add makes the next resume or return re-attach the adapter and scroll to the
 * top.
 */
package com.lorrorex.courser.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.albumphotopicker.AlbumPhotoWallActivity;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.activity.teacher.TeacherPhotoBrowserActivity;
import com.lorrorex.courser.adapter.shared.AlbumPhotoAdapter;
import com.lorrorex.courser.bean.PhotoActionSuccessEvent;
import com.lorrorex.courser.bean.TeacherPhotoEmptyEvent;
import com.lorrorex.courser.fragment.teacher.TeacherPhotoBrowserFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.model.contact.AlbumPhotoDataContainer;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.DeviceUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomGridView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserPhotosActivity extends BaseActivity {

    private View contentView;

    private HeadBar headBar;

    private CustomGridView photoGridView;

    private AlbumPhotoAdapter photoAdapter;

    /**
     * True while a next-page request is in flight, so the scroll listener does not start a second
     * one; cleared by appendPhotos or onRequestFailed.
     */
    private boolean loading;

    /**
     * All pages loaded so far; null until a page succeeds, and while null hasMorePhotos is false,
     * so paging never starts before the first page.
     */
    private AlbumPhotoDataContainer photoContainer;

    /**
     * One-based number of the last page requested; raised before each next-page request and
     * lowered again when that request fails.
     */
    private int currentPage = 1;

    /**
     * -1 means nothing pending; an Add event sets it to 0, and onResume or onActivityResult then
     * re-attaches the adapter, scrolls to the first item and resets it to -1.
     */
    private int pendingSelection = -1;

    /**
     * Target file for the camera; saved in onSaveInstanceState so a capture result can still find
     * it if the activity is recreated while the camera runs.
     */
    private File cameraFile;

    /**
     * Output file for the gallery crop, used only when cropEnabled is true.
     */
    private File cropFile;

    /**
     * Extension for cache files; a value ending in "jpg" selects JPEG crop output, anything else
     * PNG.
     */
    private String imageFormat = "jpg";

    private int outputWidth = 1024;

    private int outputHeight = 1024;

    /**
     * When true, pickPhoto asks the gallery to crop into cropFile, and the REQUEST_PICK result
     * uploads cropFile instead of reading the returned URI.
     */
    private boolean cropEnabled = false;

    /**
     * When true, a camera result goes through cropImage and comes back as REQUEST_CROP instead of
     * being rotated and uploaded at once.
     */
    private boolean cropAfterCapture = false;

    private boolean photoUploadType = false;

    // 跳转请求码
    public final static int REQUEST_UPLOAD_PHOTO = 1; // 上传照片界面的请求码

    public final static int REQUEST_TEACHER_BROWSER = 2; // 老师照片浏览界面的请求码

    public final static int REQUEST_CAMERA = 18;// 拍照的请求码

    public final static int REQUEST_PICK = 19; // 图库选择图片的请求码

    protected final static int REQUEST_CROP = 20; // 剪切图片的请求码

    /**
     * Back closes the screen; any other head bar button opens the capture dialog, whose first
     * option takes a photo and whose second picks one from the gallery.
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton headBarButton) {
            switch (headBarButton) {
                case Back:
                    finish();
                    break;
                default:
                    DialogUtils.showCaptureDialog(UserPhotosActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.view_custom_selector_first:
                                    takePhoto();
                                    break;
                                case R.id.view_custom_selector_second:
                                    pickPhoto();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Turns a gallery URI into a file path. A URI the content resolver can query is read through
     * its cursor; if the query returns null, the URI path is used as a plain file. Either way the
     * image is rotated asynchronously into a new cache file and then compressed and uploaded.
     */
    private void loadPhotoFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null,
            null);
        if (cursor != null) {
            String picturePath = FileUtils.getDataPath(cursor);
            cursor.close();
            // Both a null path and the literal string "null" count as not found.
            if (picturePath == null || picturePath.equals("null")) {
                showToast2("找不到图片", ToastUtil.ToastType.ERROR);
            } else {
                ImageUtils.rotateImageAsync(this, new File(picturePath),
                    FileUtils.getCacheFile(this, imageFormat),
                    new ImageUtils.FileCallback() {
                        @Override
                        public void onResult(File result) {
                            compressAndUpload(result);
                        }
                    });
            }
        } else {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                showToast2("找不到图片", ToastUtil.ToastType.ERROR);
            } else {
                ImageUtils.rotateImageAsync(this, file,
                    FileUtils.getCacheFile(this, imageFormat),
                    new ImageUtils.FileCallback() {
                        @Override
                        public void onResult(File result) {
                            compressAndUpload(result);
                        }
                    });
            }
        }
    }

    /**
     * Launches the system crop action with a 1:1 aspect and writes the result back over the input
     * URI, which is why the REQUEST_CROP branch uploads cameraFile itself.
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        if (imageFormat.endsWith("jpg")) {
            intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        } else {
            intent.putExtra("outputFormat",
                Bitmap.CompressFormat.PNG.toString());
        }
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示照片墙
     */
    private void showPhotos(AlbumPhotoDataContainer photoData) {
        // Replaces any earlier pages; a null or empty container shows the no-data view instead of
        // the grid.
        this.photoContainer = photoData;
        if (photoContainer == null || photoContainer.getCurrentSize() <= 0) {
            showErrorView(BaseErrorView.ErrorType.NoData);
        } else {
            hideErrorView();
            photoAdapter.setData(photoContainer.getPhotos());
        }
    }

    private void requestPhotos(final boolean firstPage) {
        Response.Listener<AlbumPhotoDataContainer> listener = new Response.Listener<AlbumPhotoDataContainer>() {
            @Override
            public void onResponse(AlbumPhotoDataContainer response) {
                // When the common status handler returns true, a next-page request only clears the
                // loading state.
                if (response == null
                    || !CommonResponseHandler.handleCommonStatus(
                        UserPhotosActivity.this, response.status,
                        response.error_info)) {
                    // A null response or one not marked successful counts as a failure: page one
                    // shows the network error view, a later page rolls back its page number.
                    if (response == null || !response.isSeccuss()) {
                        if (firstPage) {
                            // 第一次刷新
                            showNetworkError();
                        } else {
                            // 第N次刷新
                            onRequestFailed();
                        }
                    } else {
                        if (firstPage) {
                            // 第一次刷新
                            showPhotos(response);
                        } else {
                            // 第N次刷新
                            appendPhotos(response);
                        }
                    }
                } else if (!firstPage) {
                    onRequestFailed();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (firstPage) {
                    // 第一次刷新
                    showNetworkError();
                } else {
                    // 第N次刷新
                    onRequestFailed();
                }
            }
        };
        // The first page always restarts at 1. Any other request moves one page past the last one
        // requested that did not fail.
        currentPage = (firstPage ? 1 : currentPage + 1);
        // Page size is fixed at 15. Example: after pages 1 and 2 loaded, the next call asks for
        // page 3; if it fails, onRequestFailed sets currentPage back to 2, so the next scroll asks
        // for page 3 again.
        String url = String.format(ApiUrls.albumListUrl, SignInUser
            .getInstance().getSessionId(), 15, currentPage);
        GsonRequest request = new GsonRequest(Request.Method.GET, url,
            AlbumPhotoDataContainer.class, null, listener, errorListener);
        RequestManager.add(request, this);
    }

    /**
     * Returns null when the URI's stream cannot be opened.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeStream(getContentResolver()
                .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * 追加分页的照片墙
     */
    private void appendPhotos(AlbumPhotoDataContainer dataContainer) {
        // Cleared first so an empty page still lets the scroll listener try again; an empty page
        // leaves the grid unchanged.
        loading = false;
        if (dataContainer != null && dataContainer.getCurrentSize() > 0) {
            // If no page has loaded yet, this page becomes the whole container instead of being
            // merged.
            if (photoContainer == null) {
                photoContainer = dataContainer;
            } else {
                photoContainer.addMore(dataContainer);
            }
            photoAdapter.setData(photoContainer.getPhotos());
        }
    }

    /**
     * 压缩图片并上传照片
     */
    private void compressAndUpload(File file) {
        // Compresses to a 300dp by 300dp bound in a new cache file.
        String destFileName = ImageUtils.compressImageFile(file
                .getAbsolutePath(), FileUtils.getCacheFile(this, imageFormat)
                .getAbsolutePath(), DensityUtil.dpToPx(getApplication(), 300),
                DensityUtil.dpToPx(getApplication(), 300));
        // If compression gave no name or no file, the uncompressed file is uploaded instead.
        if (!TextUtils.isEmpty(destFileName)) {
            File destFile = new File(destFileName);
            if (destFile.exists()) {
                file = destFile;
            }
        }
        uploadPhoto(file);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        headBar = (HeadBar) findViewById(R.id.user_photos_headbar);
        photoGridView = (CustomGridView) findViewById(R.id.user_photos_gridview);
        // The error view is placed in the content container, so the Loading, NoData and network
        // views cover the grid area.
        addErrorView((ViewGroup) findViewById(R.id.user_photos_content_container));
        photoAdapter = new AlbumPhotoAdapter(this);
        photoGridView.setAdapter(photoAdapter);
        headBar.setOnHeadBarClickListener(headBarListener);
        photoGridView.setOnScrollListener(scrollListener);
        // Clicking a photo opens the browser on the adapter's whole list at that position, telling
        // it whether the user is a teacher.
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开老师浏览界面
                openTeacherPhotoBrowser(UserPhotosActivity.this, photoAdapter.getData(), position, SignInUser.getInstance().isTeacher());
            }
        });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Fires when the last visible item is within two of the end. Example: 15 items, first
            // visible 6, 8 visible gives 14 >= 13, so the next page loads unless one is already
            // loading or the container reports no more.
            if ((firstVisibleItem + visibleItemCount >= totalItemCount - 2)
                    && !loading && hasMorePhotos()) {
                loadNextPage();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    /**
     * 获取当前Activity的名字
     */
    private String getActivityName() {
        // Passed as the album picker's event key, so it identifies this screen by its class name.
        return this.getClass().getSimpleName();
    }

    /**
     * 显示网络错误的视图
     */
    private void showNetworkError() {
        showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
    }

    /**
     * 请求数据失败或异常的时候调用该方法
     */
    private void onRequestFailed() {
        // Undoes the increment made in requestPhotos, so the failed page is asked for again on the
        // next scroll.
        loading = false;
        currentPage--;
    }

    /**
     * 加载首页数据
     */
    private void loadFirstPage() {
        // The Loading view stays until the response replaces it with the grid, the no-data view or
        // the network error view.
        showErrorView(BaseErrorView.ErrorType.Loading);
        requestPhotos(true);
    }

    /**
     * 加载下页数据
     */
    private void loadNextPage() {
        // Set before the request so further onScroll calls are ignored until the response clears
        // it.
        loading = true;
        requestPhotos(false);
    }

    /**
     * 判断是否还有更多的数据
     */
    private boolean hasMorePhotos() {
        return photoContainer == null ? false : photoContainer.hasMore();
    }

    /**
     * 打开老师的照片浏览界面.
     * 
     * @param photoData 数据列表
     * @param position  被选中的数据位置
     * @param jumpFromTeacherRole 当前用户是否为老师
     */
    public void openTeacherPhotoBrowser(Context context, List<AlbumPhotoData> photoData, int position, boolean jumpFromTeacherRole) {
        // Clears the selected teacher, then hands the list and position to the browser through
        // static fields of its fragment; the list is the adapter's own reference, not a copy.
        // Returning with RESULT_OK refreshes this grid in onActivityResult.
        GlobalData.getInstance().setSelectedTeacher(null);
        Intent browserIntent = new Intent(context, TeacherPhotoBrowserActivity.class);
        TeacherPhotoBrowserFragment.photoList = photoData;
        TeacherPhotoBrowserFragment.currentPosition = position;
        // 使用fragment的静态变量进行传参
        browserIntent.putExtra("jumpfromteacherrole", jumpFromTeacherRole);
        startActivityForResult(browserIntent, REQUEST_TEACHER_BROWSER);
    }

    /**
     * 上传照片
     * 
     * @param photoFile 照片文件
     */
    public void uploadPhoto(File photoFile) {
        // Missing or absent files only show an error toast; otherwise the path goes to
        // UploadPhotoActivity, whose RESULT_OK refreshes the grid.
        if (photoFile == null || !photoFile.exists()) {
            showToast(R.string.api_upload_image_get_file_error_tip, ToastUtil.ToastType.ERROR);
            return;
        }
        Intent intent = new Intent(this, UploadPhotoActivity.class);
        intent.putExtra("photoFilePath", photoFile.getAbsolutePath());
        startActivityForResult(intent, REQUEST_UPLOAD_PHOTO);
    }

    /**
     * 打开自定义相册
     */
    public void openAlbumPicker() {
        // Starts the picker with an empty selection and a limit of nine; it is started without a
        // request code, so onActivityResult never sees its result.
        List<Object> selectedList = new ArrayList<Object>();
        Intent pickerIntent = new Intent(this, AlbumPhotoWallActivity.class);
        pickerIntent.putExtra("photoselectlist", (Serializable)selectedList);
        pickerIntent.putExtra("maxselectphotonum", 9);
        pickerIntent.putExtra("eventkey", getActivityName());
        pickerIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        pickerIntent.putExtra("photo_upload_type", photoUploadType);
        startActivity(pickerIntent);
    }

    /**
     * 拍摄并上传照片
     */
    public void takePhoto() {
        // Requires external storage because the capture file is created there; the parent folders
        // are made before the camera writes to the file.
        if (!DeviceUtils.isExternalStorageReady()) {
            showToast("SD卡不存在，不能拍照", ToastUtil.ToastType.ERROR);
            return;
        }
        // 关闭聊天室的返回键快速关闭功能
        GlobalData.getInstance().setCanQuitChatroom(false);
        cameraFile = new File(CourserUtils.createImageFilePath(this));
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraFile)), REQUEST_CAMERA);
    }

    /**
     * 从相册选取照片并上传
     */
    public void pickPhoto() {
        // 关闭聊天室的返回键快速关闭功能
        GlobalData.getInstance().setCanQuitChatroom(false);
        Intent intent = null;
        // Below API 19 a generic image chooser is used; from 19 on, a pick from the external media
        // store.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Crop extras ask the picker for a square image of outputWidth by outputHeight written to
        // cropFile at quality 70 instead of returned as data.
        if (cropEnabled) {
            cropFile = new File(CourserUtils.createImageFilePath(this));
            cropFile.getParentFile().mkdirs();
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputWidth);
            intent.putExtra("outputY", outputHeight);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            if (imageFormat.endsWith("jpg")) {
                intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            } else {
                intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.PNG.toString());
            }
            intent.putExtra("outputQuality", 70);
            intent.putExtra("noFaceDetection", true);
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onRetry() {
        // The error view's retry always restarts from page one.
        loadFirstPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored in both blocks below.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // Ignored if the camera wrote no file; otherwise cropped when cropAfterCapture
                    // is set, else rotated into a cache file and then compressed and uploaded.
                    if (cameraFile != null && cameraFile.exists()) {
                        if (cropAfterCapture) {
                            cropImage(Uri.fromFile(cameraFile), outputWidth, outputHeight, REQUEST_CROP);
                        } else {
                            ImageUtils.rotateImageAsync(this, cameraFile,
                                FileUtils.getCacheFile(this, imageFormat),
                                new ImageUtils.FileCallback() {
                                    @Override
                                    public void onResult(File result) {
                                        compressAndUpload(result);
                                    }
                                });
                        }
                    }
                    break;
                // With cropping, the cropped file is uploaded as is; without it, the returned URI
                // is resolved, rotated and compressed first.
                case REQUEST_PICK:
                    if (cropEnabled) {
                        // 读取剪切的图片
                        if (cropFile != null && cropFile.exists()) {
                            uploadPhoto(cropFile);
                        }
                    } else {
                        // 读取手机图库的图片
                        if (data != null) {
                            Uri originalUri = data.getData();
                            if (originalUri != null) {
                                loadPhotoFromUri(originalUri);
                            }
                        }
                    }
                    break;
                case REQUEST_CROP:
                    // 读取拍照后裁剪的图片
                    if (cameraFile != null && cameraFile.exists()) {
                        uploadPhoto(cameraFile);
                    }
                    break;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // Only the upload and browser screens lead to a refresh; an empty adapter after them
            // shows the no-data view.
            if (REQUEST_UPLOAD_PHOTO == requestCode
                    || REQUEST_TEACHER_BROWSER == requestCode) {
                // 从上传或浏览界面返回之后更新当前照片墙
                if (photoAdapter != null && photoAdapter.getCount() > 0) {
                    // A pending Add re-attaches the adapter and scrolls to the first item;
                    // otherwise the grid is only redrawn.
                    if (pendingSelection >= 0) {
                        pendingSelection = -1;
                        photoGridView.setAdapter(photoAdapter);
                        photoGridView.setSelection(0);
                    } else {
                        photoAdapter.notifyDataSetChanged();
                    }
                } else {
                    showErrorView(BaseErrorView.ErrorType.NoData);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores cameraFile before any result can arrive, so the REQUEST_CAMERA branch can find
        // the captured file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.activity_user_userphotosactivity);
        // Registered before the first request and unregistered in onDestroy, so photo events reach
        // the adapter only while this activity exists.
        EventBus.getDefault().register(this);
        initViews();
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignores events lacking data or action. Add shows the grid and marks a pending scroll to the
     * top; Edit updates the note only; Delete shows the no-data view once the last photo is gone.
     */
    public void onEvent(PhotoActionSuccessEvent event) {
        if (event == null || event.photoData == null || event.action == null)
            return;
        switch (event.action) {
            case Add:
                if (photoAdapter != null) {
                    photoAdapter.addPhoto(event.photoData);
                    if (photoAdapter.getCount() > 0) {
                        hideErrorView();
                        pendingSelection = 0;
                    }
                }
                break;
            case Edit:
                if (photoAdapter != null) {
                    photoAdapter.updatePhotoNote(event.photoData);
                }
                break;
            case Delete:
                if (photoAdapter != null) {
                    photoAdapter.removePhoto(event.photoData);
                    if (photoAdapter.getCount() <= 0) {
                        showErrorView(BaseErrorView.ErrorType.NoData);
                    }
                }
                break;
        }
    }

    /** Fragment中为空处理*/
    public void onEvent(TeacherPhotoEmptyEvent event) {
        // Any non-null event shows the no-data view without checking the adapter.
        if (event != null) {
            showErrorView(BaseErrorView.ErrorType.NoData);
        }
    }

    @Override
    protected void onResume() {
        // Same refresh as after the upload or browser screens, but only when the adapter has
        // items; an empty adapter leaves the current view as it is.
        super.onResume();
        if (photoAdapter != null && photoAdapter.getCount() > 0) {
            if (pendingSelection >= 0) {
                pendingSelection = -1;
                photoGridView.setAdapter(photoAdapter);
                photoGridView.setSelection(0);
            } else {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }
}
