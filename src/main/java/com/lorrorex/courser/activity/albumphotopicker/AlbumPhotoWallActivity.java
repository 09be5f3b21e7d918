/*
 * Shows a photo grid where the user picks up to a limit and receives the chosen paths through an
 * EventBus AlbumPhotoSelectEvent. Selection state is shared through static fields of
 * PhotoPickerConstants: onCreate resets them unless "jumpfrominternal" is set, which lets a
 * selection survive a trip through AlbumListActivity. Photos come from the "photolist" extra or,
 * if absent, from a background load of the first album. That load posts a LoadDataCompletedEvent
 * back to this screen, and onEvent then syncs selection flags and refreshes. The adapter receives
 * the handler, and thumbnails are loaded only for visible cells as scroll callbacks report them.
 */
package com.lorrorex.courser.activity.albumphotopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.bean.AlbumPhotoSelectEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.courser.view.widget.albumphotopicker.AlbumBean;
import com.lorrorex.courser.view.widget.albumphotopicker.AlbumHelper;
import com.lorrorex.courser.view.widget.albumphotopicker.ImageLoader2;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoPickerConstants;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoItem;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoWallAdapter;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AlbumPhotoWallActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Request code for the preview screen; onActivityResult only acts on this code.
     */
    public static final int REQUEST_BROWSE_PHOTOS = 1;
    /**
     * Same value as Activity.RESULT_OK (-1).
     */
    public static final int RESULT_OK_CODE = -1;

    private GridView gridView;
    private AlbumHelper albumHelper;
    private PhotoWallAdapter photoAdapter;
    private List<PhotoItem> photoItems;
    private TextView previewButton, navigateToAlbumsButton, finishButton, backButton;
    private TextView uploadOriginalText;
    private ImageView uploadTypeImage;
    /**
     * Last visible window seen in onScroll; reused when scrolling stops to load that window.
     */
    private int firstVisibleItem, visibleItemCount;
    private int scrollState;
    /**
     * The grid reports no idle state at first layout, so the first onScroll with visible cells
     * loads images once.
     */
    private boolean firstScroll = true;
    /**
     * Set by the background loader when no album is found; switches onEvent to the no-data view
     * and disables the albums button.
     */
    private boolean noData = false;
    /**
     * While true, onClick ignores everything except the back button.
     */
    private boolean loading = false;
    private boolean originalImage = false;
    // 该界面是否通过从相册列表跳转进入
    private boolean jumpFromInternal;

    private ImageLoader2 imageLoader;

    private void handleIntent(Intent intent) {
    }

    /**
     * Text shows selected and the selectable limit, e.g. 3 and 9 - 2 preselected = 7. Preview and
     * finish are enabled only when at least one photo is selected.
     */
    private void updateFinishButton(int selected, int max) {
        String finishText = String.format(getString(R.string.album_photo_picker_finish_text_format), selected, max);
        finishButton.setText(finishText);

        if (selected > 0) {
            previewButton.setEnabled(true);
            finishButton.setEnabled(true);
        } else {
            previewButton.setEnabled(false);
            finishButton.setEnabled(false);
        }
    }

    /**
     * Message 0 refreshes the finish button from the adapter's own selected count. Message 1 shows
     * the over-limit toast using the same limit of max minus preselected.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateFinishButton(photoAdapter.getSelectedCount(), PhotoPickerConstants.maxSelectCount - PhotoPickerConstants.preselectedCount);
                    break;
                case 1:
                    ToastUtil.getInstance().showToast(AlbumPhotoWallActivity.this, String.format(getString(R.string.album_photo_picker_exceed_max_select_photo_tip),
                            PhotoPickerConstants.maxSelectCount - PhotoPickerConstants.preselectedCount), ToastUtil.ToastType.ATTENTION);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Grid cells are recycled, so a finished load is applied only if the view's tag still equals
     * the path it was requested for (params[0]). Otherwise a reused cell would show another
     * photo's bitmap.
     */
    ImageLoader2.ImageLoadCallback imageLoadCallback = new ImageLoader2.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null) {
                if (bitmap != null) {
                    String url = (String) params[0];
                    if (url != null && url.equals((String) imageView.getTag())) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(bitmap);
                        imageView.clearAnimation();
                        imageView.startAnimation(AnimationUtils.loadAnimation(AlbumPhotoWallActivity.this, R.anim.fade_in));
                    }
                }
            }
        }
    };

    /**
     * Covers positions start to start+count-1, e.g. 12 and 9 give 12..20. Each cell is located by
     * its path tag, preferring the thumbnail path when non-empty. Cells not found on screen are
     * skipped.
     */
    private void loadVisibleImages(int start, int count) {
        for (int i = start; i < start + count; i++) {
            PhotoItem photo = (PhotoItem) photoAdapter.getItem(i);

            String imagePath = TextUtils.isEmpty(photo.thumbnailPath) ? photo.path : photo.thumbnailPath;

            ImageView imageView = (ImageView) gridView.findViewWithTag(imagePath);

            if (imageView != null) {
                Bitmap bitmap = imageLoader.getBitmapFromCache(imagePath);
                // A cached bitmap is shown at once. Otherwise a placeholder is shown centered and
                // the load goes async, with imageLoadCallback applying the result.
                if (bitmap != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(R.drawable.pic_default_item);
                    imageLoader.loadImage(imageView, imagePath, imageLoadCallback);
                }
            }
        }
    }

    /**
     * Reads the album list off the UI thread and takes only the first album's photos. The backing
     * list of the adapter is replaced on the main thread, then an event keyed by getEventKey
     * triggers onEvent to finish the refresh.
     */
    private void loadPhotos() {
        loading = true;
        showErrorView(BaseErrorView.ErrorType.Loading);

        new Thread() {
            @Override
            public void run() {
                // getAlbumList is called with true here, while AlbumListActivity calls it with
                // false.
                List<AlbumBean> albums = albumHelper.getAlbumList(true);

                final List<PhotoItem> loadedItems = new ArrayList<PhotoItem>();

                if (albums != null && albums.size() > 0) {
                    loadedItems.addAll(albums.get(0).photos);
                } else {
                    noData = true;
                }

                loading = false;

                CourserApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        photoItems.clear();
                        photoItems.addAll(loadedItems);
                        EventBus.getDefault().post(LoadDataCompletedEvent.build(getEventKey(), LoadDataType.Refresh));
                    }
                });
            }
        }.start();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector removes the default press highlight on grid cells.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        gridView.setOnScrollListener(this);

        previewButton = (TextView) findViewById(R.id.preview_photo_btn);
        uploadOriginalText = (TextView) findViewById(R.id.upload_original_drawing);
        uploadTypeImage = (ImageView) findViewById(R.id.selected_upload_type);
        uploadOriginalText.setVisibility(View.VISIBLE);
        uploadTypeImage.setVisibility(View.VISIBLE);
        finishButton = (TextView) findViewById(R.id.finish_btn);
        backButton = (TextView) findViewById(R.id.back_btn);
        navigateToAlbumsButton = (TextView) findViewById(R.id.navigate_to_albums_btn);

        previewButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        navigateToAlbumsButton.setOnClickListener(this);
        uploadOriginalText.setOnClickListener(this);
        uploadTypeImage.setOnClickListener(this);
        // originalImage was already read from GlobalData in onCreate, so the icon and text colour
        // start in the saved state.
        uploadTypeImage.setImageResource(originalImage ? R.drawable.post_originalimage_selected
                : R.drawable.post_originalimage_normal);
        setOriginalTextColor(originalImage);
        // errorView is not declared in this class; it is cast to DefaultErrorView and configured
        // for the empty-album case.
        errorView = (DefaultErrorView) findViewById(R.id.error_view);
        errorView.setEmptyDataResId(R.string.album_photo_picker_data_empty);
        errorView.setEmptyDataImageResId(R.drawable.album_placeholder);
    }

    private void refreshViews() {
        photoAdapter.notifyDataSetChanged();
        // Uses the static selectedCount, not the adapter's count, so callers must update it first.
        updateFinishButton(PhotoPickerConstants.selectedCount, PhotoPickerConstants.maxSelectCount - PhotoPickerConstants.preselectedCount);
    }

    /**
     * Sets each visible photo's flag by membership in the shared selection, which depends on
     * PhotoItem equality. Photos outside photoItems are untouched.
     */
    private void syncSelection() {
        for (PhotoItem photoItem : photoItems) {
            if (PhotoPickerConstants.selectedPhotos.contains(photoItem)) {
                photoItem.selected = true;
            } else {
                photoItem.selected = false;
            }
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * Posts paths in getSelectedPhotos order under the eventKey supplied by the caller when the
     * picker was opened, together with the original-image choice.
     */
    private void submitSelection() {
        ArrayList<String> resultPhotos = new ArrayList<String>();

        for (PhotoItem photo : getSelectedPhotos()) {
            resultPhotos.add(photo.path);
        }

        EventBus.getDefault().post(AlbumPhotoSelectEvent.build(PhotoPickerConstants.eventKey, resultPhotos, originalImage));
        finish();
    }

    /**
     * The preview receives the full maxSelectCount, not the limit reduced by preselected photos.
     * Its result returns through onActivityResult with REQUEST_BROWSE_PHOTOS.
     */
    private void openPreview() {
        List<PhotoItem> previewPhotos = this.getSelectedPhotos();

        if (previewPhotos.size() == 0) {
            ToastUtil.getInstance().showToast(this, getString(R.string.album_photo_picker_list_data_empty_error), ToastUtil.ToastType.ERROR);
        } else {
            Intent browsePhotosIntent = new Intent(AlbumPhotoWallActivity.this, PhotoBrowserActivity.class);
            browsePhotosIntent.putExtra("photolist", (Serializable) previewPhotos);
            browsePhotosIntent.putExtra("browsermode", 1);
            browsePhotosIntent.putExtra("maxselectphotonum", PhotoPickerConstants.maxSelectCount);
            browsePhotosIntent.putExtra("photo_upload_type", originalImage);
            startActivityForResult(browsePhotosIntent, REQUEST_BROWSE_PHOTOS);
        }
    }

    /**
     * Saves the selection to the static fields before switching, because AlbumListActivity
     * relaunches this screen with jumpfrominternal set and the new instance reads them back.
     */
    private void openAlbums() {
        saveSelection();

        PhotoPickerConstants.selectedCount = PhotoPickerConstants.selectedPhotos.size();

        startActivity(new Intent(this, AlbumListActivity.class));
        finish();
    }

    private void saveSelection() {
        // getSelectedPhotos reads the shared selectedPhotos for photos outside this album. It must
        // therefore be computed before the clear, or those photos would be lost.
        List<PhotoItem> photos = this.getSelectedPhotos();

        PhotoPickerConstants.selectedPhotos.clear();

        for (PhotoItem photo : photos) {
            PhotoPickerConstants.selectedPhotos.add(photo);
        }
    }

    /**
     * Tags load-completion events so onEvent ignores events meant for other screens.
     */
    protected String getEventKey() {
        return AlbumPhotoWallActivity.class.getSimpleName();
    }

    public void setOriginalTextColor(boolean original) {
        if (original) {
            uploadOriginalText.setTextColor(getResources().getColor(R.color.black));
        } else {
            uploadOriginalText.setTextColor(getResources().getColor(R.color.upload_original_img_text));
        }
    }

    public List<PhotoItem> getSelectedPhotos() {

        List<PhotoItem> tempSelectedPhotos = new ArrayList<PhotoItem>();

        // The TreeSet orders the adapter's indexes ascending, so photos come back in grid order
        // regardless of tap order.
        Set<Integer> indexs = photoAdapter.getSelectedIndexes();
        Set<Integer> integers = new TreeSet<Integer>(indexs);

        for (int index : integers) {
            tempSelectedPhotos.add(photoItems.get(index));
        }

        // 之前已选中但不在当前图片列表中的图片，加到返回列表的前面
        for (int i = 0, len = PhotoPickerConstants.selectedPhotos.size(); i < len; i++) {
            PhotoItem photoItem = PhotoPickerConstants.selectedPhotos.get(i);

            if (!tempSelectedPhotos.contains(photoItem)) {
                if (!photoItems.contains(photoItem)) {
                    // Each earlier pick from another album is inserted at index 0, which reverses
                    // their order. For stored [A, B] and grid picks at 2 and 5, the result is [B,
                    // A, p2, p5].
                    tempSelectedPhotos.add(0, photoItem);
                }
            }
        }

        return tempSelectedPhotos;
    }

    /**
     * Updates the field, the GlobalData flag and the icon; the text colour is set separately by
     * setOriginalTextColor, which every caller also invokes.
     */
    public void setUploadOriginal(boolean original) {
        originalImage = original;
        GlobalData.getInstance().setSelectUploadTypeBool(original);
        uploadTypeImage.setImageResource(originalImage ? R.drawable.post_originalimage_selected
                : R.drawable.post_originalimage_normal);
    }

    public void pauseLoading() {
        // Called from onPause so pending thumbnail loads stop while the screen is hidden.
        imageLoader.cancelTasks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK_CODE == resultCode && requestCode == REQUEST_BROWSE_PHOTOS) {
            if (data != null) {
                // The preview returns the list it was given with updated selected flags. Only
                // photos still flagged are kept, replacing the whole shared selection.
                List<PhotoItem> selectedPhotoItems = (List<PhotoItem>) data.getSerializableExtra("photolist");
                setUploadOriginal(data.getBooleanExtra("photo_upload_type", false));
                setOriginalTextColor(originalImage);
                PhotoPickerConstants.selectedPhotos.clear();

                for (int i = 0; i < selectedPhotoItems.size(); i++) {
                    PhotoItem photoItem = selectedPhotoItems.get(i);

                    if (photoItem.selected) {
                        PhotoPickerConstants.selectedPhotos.add(photoItem);
                    }
                }

                // After the shared selection is replaced, the count, grid flags, adapter count and
                // adapter indexes are updated in this order before redrawing.
                PhotoPickerConstants.selectedCount = PhotoPickerConstants.selectedPhotos.size();
                syncSelection();
                photoAdapter.setSelectedCount(PhotoPickerConstants.selectedCount);
                photoAdapter.refreshSelectedIndexes();
                refreshViews();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (loading && view.getId() != R.id.back_btn) {
            return;
        }
        switch (view.getId()) {
            case R.id.navigate_to_albums_btn:
                // With no photos loaded, the albums button does nothing.
                if (!noData) {
                    CourserApplication.getAppDelegate().onEvent("PictureAlbumtwo");
                    openAlbums();
                }
                break;

            case R.id.upload_original_drawing:
            case R.id.selected_upload_type:
                // Toggles the original-image choice; the icon and the text are both tied to it.
                setUploadOriginal(originalImage ? false : true);
                setOriginalTextColor(originalImage);
                break;

            case R.id.preview_photo_btn:
                CourserApplication.getAppDelegate().onEvent("PicturePreview");
                openPreview();
                break;

            case R.id.back_btn:
                exitPage();
                break;

            case R.id.finish_btn:
                CourserApplication.getAppDelegate().onEvent("PictureDone");
                submitSelection();
                // submitSelection has already called finish, but this code still runs and records
                // 1 or 0 from the GlobalData flag.
                if (GlobalData.getInstance().isSelectUploadTypeBool()) {
                    GlobalData.getInstance().setAlbumUploadOriginalImg(1);
                } else {
                    GlobalData.getInstance().setAlbumUploadOriginalImg(0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The adapter is created before setContentView and initViews because initViews attaches it to
     * the grid. originalImage is read before initViews so its icon matches.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);

        albumHelper = AlbumHelper.getInstance();
        albumHelper.init(getApplicationContext());

        imageLoader = ImageLoader2.getInstance();

        photoItems = new ArrayList<PhotoItem>();
        photoAdapter = new PhotoWallAdapter(this, photoItems, handler);

        setContentView(R.layout.activity_album_photo_wall);
        originalImage = GlobalData.getInstance().isSelectUploadTypeBool();
        initViews();

        Intent intent = getIntent();

        if (intent != null) {
            handleIntent(getIntent());
            jumpFromInternal = intent.getBooleanExtra("jumpfrominternal", false);
            // When opened from outside, the shared state is reset and filled from the intent, with
            // a maximum of 9 if the extra is absent. Preselected photos are only counted and are
            // not added to selectedPhotos.
            if (!jumpFromInternal) {
                PhotoPickerConstants.preselectedCount = 0;
                PhotoPickerConstants.selectedCount = 0;
                PhotoPickerConstants.selectedPhotos.clear();
                PhotoPickerConstants.maxSelectCount = intent.getIntExtra("maxselectphotonum", 9);
                PhotoPickerConstants.eventKey = intent.getStringExtra("eventkey");
                List<PhotoItem> preselectedPhotos = (List<PhotoItem>) intent.getSerializableExtra("photoselectlist");

                if (preselectedPhotos != null) {
                    PhotoPickerConstants.preselectedCount = preselectedPhotos.size();

                    // Equality passes and leaves zero selectable, e.g. max 9 with 9 preselected;
                    // only a larger preselected count closes the screen.
                    if (PhotoPickerConstants.maxSelectCount < PhotoPickerConstants.preselectedCount) {
                        ToastUtil.getInstance().showToast(this, getString(R.string.album_photo_picker_select_list_num_exceed_max_select_num), ToastUtil.ToastType.ATTENTION);
                        finish();
                        return;
                    }
                }
            }

            // The adapter's limit excludes preselected photos, e.g. 9 - 2 = 7.
            photoAdapter.setMaxSelectCount(PhotoPickerConstants.maxSelectCount - PhotoPickerConstants.preselectedCount);
            photoAdapter.setSelectedCount(PhotoPickerConstants.selectedCount);

            List<PhotoItem> allPhotoItems = (List<PhotoItem>) intent.getSerializableExtra("photolist");

            // A photo list in the intent (from AlbumListActivity) is used directly; otherwise the
            // first album is loaded in the background.
            if (allPhotoItems == null) {
                loadPhotos();
            } else {
                photoItems.addAll(allPhotoItems);
                syncSelection();
                photoAdapter.refreshSelectedIndexes();
            }

            refreshViews();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Called by EventBus for LoadDataCompletedEvent because the screen registers in onCreate and
     * unregisters in onDestroy. Events with another key or null are ignored.
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null || !getEventKey().equals(event.getEventKey())) {
            return;
        }

        if (noData) {
            hideErrorView();
            showErrorView(BaseErrorView.ErrorType.NoData);
        } else {
            // Selection flags and adapter indexes are recomputed off the UI thread. Hiding the
            // loading view and redrawing are then posted to the main thread.
            new Thread() {
                @Override
                public void run() {
                    syncSelection();
                    photoAdapter.refreshSelectedIndexes();

                    CourserApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideErrorView();
                            refreshViews();
                        }
                    });

                }
            }.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseLoading();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
        // The first callback with visible cells loads them once, since no idle state has been
        // reported yet.
        if (firstScroll && visibleCount > 0) {
            loadVisibleImages(firstVisible, visibleCount);
            firstScroll = false;
        }
        // During a finger drag, loading happens only when the first visible position changes.
        // Flings are left to the idle callback.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && firstVisible != firstVisibleItem && visibleCount > 0) {
            loadVisibleImages(firstVisible, visibleCount);
        }
        firstVisibleItem = firstVisible;
        visibleItemCount = visibleCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        scrollState = newState;
        // When scrolling stops, the last window recorded by onScroll is loaded.
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadVisibleImages(firstVisibleItem, visibleItemCount);
        }
    }
}
