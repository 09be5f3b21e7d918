/*
 * Shows a list of photos, passed in the launching intent, as swipeable full-screen pages, in one
 * of three modes chosen by an intent extra: plain viewing, selecting or deleting. Selection lives
 * in each PhotoItem's flag plus a running counter checked against a maximum. Finishing posts the
 * selected paths on the EventBus and returns the whole list as the result. Backing out also
 * returns the list. A short tap between the header and footer slides both bars out or in. The
 * upload-original choice is read from and written back to GlobalData.
 */
package com.lorrorex.courser.activity.albumphotopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.AlbumPhotoSelectEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.InterceptedEventRelativeLayout;
import com.lorrorex.courser.view.widget.albumphotopicker.ImageLoader2;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoBrowserChildFragment;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoItem;
import com.lorrorex.courser.view.widget.albumphotopicker.PhotoPickerConstants;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoBrowserActivity extends FragmentActivity implements View.OnClickListener {

    final String tag = this.getClass().getSimpleName();
    
    private ImageLoader2 imageLoader;
    
    private PhotoFragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * The pager adapter holds this same list object, so removals in delete mode reach the pager
     * once notifyDataSetChanged runs.
     */
    private List<PhotoItem> photos;
    /**
     * Index of the page on screen, kept in step by onPageSelected and clamped after a deletion.
     */
    private int currentIndex;
    private int browseMode = 0; // 0 _default, 1 _browse for select, 2 _browse
                                // for delete
    private int selectedCount = 0;
    /**
     * Upper limit on selected photos; it defaults to the list size when the intent has no value,
     * and the finish label shows it minus RESERVED_COUNT.
     */
    private int maxSelectCount = 0;
    private int totalCount = 0;

    /**
     * headerHidden tracks the bars' state, animating blocks new toggles while the header animation
     * runs, and hideArmed turns true once a press has lasted 500 ms.
     */
    private boolean headerHidden = false;
    private boolean animating = false;
    private boolean hideArmed = false;
    private Timer hideTimer;

    /**
     * Applies the bitmap only when args[0] equals the view's tag, so a result whose id no longer
     * matches the view is dropped.
     */
    ImageLoader2.ImageLoadCallback imageLoadCallback = new ImageLoader2.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bmp, Object... args) {

            if (view == null || bmp == null) {
                return;
            }

            String uniqueId = (String) args[0];

            if (uniqueId == null || !uniqueId.equals((String) view.getTag())) {
                return;
            }
            view.setImageBitmap(bmp);
        }
    };

    /* header */
    private View headerContainer;
    private View backButton;
    private TextView pageIndicatorText;

    /* footer */
    private View footerLayout;
    private View footer;
    private View selectionContainer;
    private ImageView checkImage;
    private TextView finishButton;
    private View deletePhotoButton;
    private View uploadTypeLayout;
    private TextView uploadOriginalText;
    private ImageView uploadTypeImage;

    /* rootContainer */
    private InterceptedEventRelativeLayout rootContainer;

    /**
     * Checkbox drawables for select mode, set once in onCreate.
     */
    private int checkedDrawableRes;
    private int uncheckedDrawableRes;
    
    /**
     * Read from GlobalData at start and written back there by setOriginalImageChecked.
     */
    private boolean uploadOriginal = false;

    /**
     * Counts the items flagged selected, or 0 for a null list; onCreate uses it once to seed
     * selectedCount, which toggleSelection then moves by one.
     */
    private int countSelected() {
        int selectedCount = 0;
        if (photos != null) {
            for (int i = 0, count = photos.size(); i < count; i++) {
                if (photos.get(i).selected) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    /**
     * Collects the paths of selected photos in list order and posts them with the upload flag as a
     * single event, then sets the result and closes; with a null list no event is posted but the
     * result is still set.
     */
    private void finishSelection() {
        if (photos != null) {
            List<String> photoIds = new ArrayList<String>();
            for (int i = 0, count = photos.size(); i < count; i++) {
                if (photos.get(i).selected) {
                    photoIds.add(photos.get(i).path);
                }
            }

			EventBus.getDefault().post(AlbumPhotoSelectEvent.build(PhotoPickerConstants.PHOTO_SELECT_TYPE, photoIds, uploadOriginal));
        }
        setResultData();
        finish();
    }

    /**
     * The result uses RESULT_OK even here, so the caller still receives any deletions or flag
     * changes made while browsing.
     */
    private void cancelSelection() {
        setResultData();
        finish();
    }

    /**
     * Asks before removing the current photo; the dialog closes only through its buttons.
     */
    private void showDeleteDialog() {
        ConfirmDialog mConfirmDialog = DialogUtils.showCustomAlertWithText(this,
                getString(R.string.album_photo_picker_delete_photo_confirm), null,
                new ConfirmDialog.OnDialogButtonListener() {

                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        switch (button) {
                            case Ok:
                                // Removing the only remaining photo closes the browser and returns
                                // an empty list rather than leaving an empty pager.
                                if (photos.size() == 1) {
                                    photos.clear();
                                    setResultData();
                                    finish();
                                } else {
                                    photos.remove(currentIndex);
                                    // Deleting the last page steps the index back: with 3 photos
                                    // at index 2, removal leaves 2 photos and the index becomes 1.
                                    if (currentIndex > photos.size() - 1) {
                                        currentIndex = photos.size() - 1;
                                    }
                                    // Since getItemPosition returns POSITION_NONE, this rebuilds
                                    // every page from the shortened list.
                                    viewPager.removeAllViewsInLayout();
                                    pagerAdapter.notifyDataSetChanged();
                                    updateIndicator();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Selecting is refused once selectedCount reaches maxSelectCount, but deselecting always
     * works; with a max of 3 and 3 selected, tapping an unselected photo does nothing.
     */
    private void toggleSelection() {
        PhotoItem photo = photos.get(currentIndex);
        if (!photo.selected && selectedCount >= maxSelectCount) {
            return;
        }
        photo.selected = !photo.selected;
        if (photo.selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        checkImage.setImageResource(photo.selected ? checkedDrawableRes : uncheckedDrawableRes);
        updateFinishButton();
    }

    /**
     * Shows a 1-based position, so index 0 of 5 reads "1/5"; in select mode it also redraws the
     * checkbox for the photo now shown.
     */
    private void updateIndicator() {
        int totalCount = photos == null ? 0 : photos.size();
        String text = (currentIndex + 1) + "/" + totalCount;
        pageIndicatorText.setText(text);
        if (browseMode == 1) {
            PhotoItem photo = photos.get(currentIndex);
            checkImage.setImageResource(photo.selected ? checkedDrawableRes : uncheckedDrawableRes);
        }
    }

    /**
     * In select mode the label shows the selected count and the adjusted limit, and the button
     * stays disabled while nothing is selected; other modes show a fixed label.
     */
    private void updateFinishButton() {
        if (browseMode == 1) {
            String text = String.format(getString(R.string.album_photo_picker_finish_text_format),
                    selectedCount, maxSelectCount - PhotoPickerConstants.RESERVED_COUNT);
            finishButton.setText(text);
            if (selectedCount == 0) {
                finishButton.setEnabled(false);
            } else {
                finishButton.setEnabled(true);
            }
        } else {
            finishButton.setText(getString(R.string.album_photo_picker_finish_text));
        }
    }

    /**
     * Puts the whole list, selection flags included, under "photolist" and the upload flag under
     * "photo_upload_type"; the cast needs a Serializable list implementation.
     */
    private void setResultData() {
        Intent data = new Intent();
        data.putExtra("photolist", (Serializable) photos);
        data.putExtra("photo_upload_type", uploadOriginal);
        setResult(RESULT_OK, data);
    }

    /**
     * Marks the bars hidden at once, then slides the header out, with fillAfter keeping it off
     * screen afterwards; only the header animation drives the animating flag, and the footer moves
     * only when visible.
     */
    private void hideActionBar() {
        headerHidden = true;
        Animation hideBarAni = AnimationUtils.loadAnimation(this,
                R.anim.photo_browser_actionbar_top_out);
        hideBarAni.setFillAfter(true);
        hideBarAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        headerContainer.startAnimation(hideBarAni);
        if (footerLayout.getVisibility() == View.VISIBLE) {
            Animation hideFooterAni = AnimationUtils.loadAnimation(this,
                    R.anim.photo_browser_actionbar_bottom_out);
            hideFooterAni.setFillAfter(true);
            footerLayout.startAnimation(hideFooterAni);
        }
    }

    /**
     * Mirror of hideActionBar, sliding the header and any visible footer back in.
     */
    private void showActionBar() {
        headerHidden = false;
        Animation showBarAni = AnimationUtils.loadAnimation(this,
                R.anim.photo_browser_actionbar_top_in);
        showBarAni.setFillAfter(true);
        showBarAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        headerContainer.startAnimation(showBarAni);
        if (footerLayout.getVisibility() == View.VISIBLE) {
            Animation showFooterAni = AnimationUtils.loadAnimation(this,
                    R.anim.photo_browser_actionbar_bottom_in);
            showFooterAni.setFillAfter(true);
            footerLayout.startAnimation(showFooterAni);
        }
    }

    // A press held longer than 500 ms does not toggle the bars
    private void startHideTimer() {
        // Restarts on every press: an earlier timer is cancelled, and hideArmed is set after 500
        // ms on the Timer's background thread.
        hideArmed = false;
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        hideTimer = new Timer();
        TimerTask tmpTimerTask = new TimerTask() {
            @Override
            public void run() {
                hideArmed = true;
            }
        };
        hideTimer.schedule(tmpTimerTask, 500);
    }

    /**
     * Run on release or cancel so a pending task cannot arm the flag after the press has ended.
     */
    private void cancelHideTimer() {
        hideArmed = false;
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Returns false in every case, so it never consumes the touch.
     */
    View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            float touchY = ev.getY();
            float headerAbsTop = headerContainer.getY();
            float footerAbsTop = footerLayout.getY();
            // Ignore touches on the header or the visible footer
            if (footerLayout.getVisibility() == View.VISIBLE) {
                if (touchY < headerAbsTop + headerContainer.getHeight() || touchY > footerAbsTop)
                    return false;
            } else {
                if (touchY < headerAbsTop + headerContainer.getHeight())
                    return false;
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press that starts during an animation does not start the timer.
                    if (!animating) {
                        startHideTimer();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A short press, with hideArmed still false, toggles the bars; a press of 500
                    // ms or more, or one ending mid-animation, changes nothing. ACTION_CANCEL
                    // counts as a release.
                    if (!hideArmed && headerHidden && !animating) {
                        showActionBar();
                    } else if (!hideArmed && !headerHidden && !animating) {
                        hideActionBar();
                    }
                    cancelHideTimer();
                    break;
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Keeps currentIndex on the shown photo so the indicator, checkbox and delete all act on
        // it.
        @Override
        public void onPageSelected(int pos) {
            currentIndex = pos;
            updateIndicator();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // An empty or missing list shows an error and closes before any view is set up.
        photos = (List<PhotoItem>) intent.getSerializableExtra("photolist");
        if (photos == null || photos.size() == 0) {
            ToastUtil.getInstance().show(this, getString(R.string.album_photo_picker_list_data_empty_error), ToastUtil.ToastType.ERROR);
            finish();
            return;
        }
        
        browseMode = intent.getIntExtra("browsermode", 0);
        // Without the extra, the limit equals the number of photos.
        maxSelectCount = intent.getIntExtra("maxselectphotonum", photos.size());
        currentIndex = intent.getIntExtra("photoindex", 0);
        uploadOriginal = GlobalData.getInstance().isSelectUploadTypeBool();
        
        imageLoader = ImageLoader2.getInstance();

        // Counted from the incoming flags so photos the caller already selected count toward the
        // limit.
        selectedCount = countSelected();
        totalCount = photos.size();
        checkedDrawableRes = R.drawable.photo_album_picker_picture_checkbox_selector;
        uncheckedDrawableRes = R.drawable.checkbox_round_black_nonhook;

        setContentView(R.layout.activity_photo_browser);
        // Default result until setResultData replaces it.
        setResult(RESULT_CANCELED);

        // footer and footerLayout point at the same container: visibility is set through footer
        // and read through footerLayout by the touch and animation code.
        footerLayout = footer = findViewById(R.id.footer_container);
        backButton = findViewById(R.id.back_btn);
        pageIndicatorText = (TextView) findViewById(R.id.page_indicator_text);
        selectionContainer = findViewById(R.id.selectionContainer);
        checkImage = (ImageView) findViewById(R.id.selectedImage);
        finishButton = (TextView) findViewById(R.id.finish_btn);
        deletePhotoButton = findViewById(R.id.delete_photo_btn);
        uploadTypeLayout = findViewById(R.id.select_upload_type_ll);
        // The upload type toggle is shown in every mode.
        uploadTypeLayout.setVisibility(View.VISIBLE);
        uploadOriginalText = (TextView) findViewById(R.id.upload_original_drawing);
        uploadTypeImage = (ImageView) findViewById(R.id.selected_upload_type_iv);
        uploadTypeImage.setImageResource(uploadOriginal ? R.drawable.post_originalimage_selected : R.drawable.post_originalimage_normal);
        updateOriginalTextColor(uploadOriginal);

        headerContainer = findViewById(R.id.header_container);
        footerLayout = findViewById(R.id.footer_container);
        rootContainer = (InterceptedEventRelativeLayout) findViewById(R.id.root_container);
        rootContainer.setOnTouchListener(rootTouchListener);
        rootContainer.setInterceptEvent(false); // 设置点击事件穿透功能

        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);
        uploadTypeLayout.setOnClickListener(this);
        selectionContainer.setOnClickListener(this);

        // Mode 0 hides the footer and both controls, mode 1 shows the footer with the checkbox,
        // and mode 2 shows the delete button with the footer hidden; other values keep the layout
        // defaults.
        if (browseMode == 0) {
            selectionContainer.setVisibility(View.GONE);
            deletePhotoButton.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        } else if (browseMode == 1) {
            selectionContainer.setVisibility(View.VISIBLE);
            deletePhotoButton.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
        } else if (browseMode == 2) {
            selectionContainer.setVisibility(View.GONE);
            deletePhotoButton.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to six pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new PhotoFragmentPagerAdapter(getSupportFragmentManager(), photos);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);

        // Initial indicator and finish label; later updates come from page changes and selection
        // toggles.
        updateIndicator();
        updateFinishButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result and finishes before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelSelection();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                cancelSelection();
                break;
            case R.id.finish_btn:
                // Logs a PictureDone event and finishes, then stores the preview upload flag in
                // GlobalData as 1 or 0 from the saved upload type.
                CourserApplication.getAppDelegate().onEvent("PictureDone");
                finishSelection();
                if (GlobalData.getInstance().isSelectUploadTypeBool()) {
                    GlobalData.getInstance().setPreviewUploadOriginalImg(1);
                } else {
                    GlobalData.getInstance().setPreviewUploadOriginalImg(0);
                }
                break;
            case R.id.selectionContainer:
                toggleSelection();
                break;
            case R.id.delete_photo_btn:
                showDeleteDialog();
                break;
            case R.id.select_upload_type_ll:
                // Flips the flag, stores it and swaps the icon, then recolours the label.
                setOriginalImageChecked(uploadOriginal ? false : true);
                updateOriginalTextColor(uploadOriginal);
                break;
            default:
                break;
        }
    }
    
    /**
     * Black when originals are chosen, otherwise the upload_original_img_text colour.
     */
    public void updateOriginalTextColor(boolean isSelected) {
        if (isSelected) {
            uploadOriginalText.setTextColor(getResources().getColor(R.color.black));
        } else {
            uploadOriginalText.setTextColor(getResources().getColor(R.color.upload_original_img_text));
        }
    }

    /**
     * Keeps the field and GlobalData in step so code reading the global flag sees the same choice.
     */
    public void setOriginalImageChecked(boolean isSelected) {
        uploadOriginal = isSelected;
        GlobalData.getInstance().setSelectUploadTypeBool(isSelected);
        uploadTypeImage.setImageResource(isSelected ? R.drawable.post_originalimage_selected : R.drawable.post_originalimage_normal);
    }
    
    /**
     * Creates one PhotoBrowserChildFragment per item; as a state pager adapter it destroys distant
     * pages and recreates them when needed.
     */
    private class PhotoFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The activity's photos list itself, so deletions there change getCount.
         */
        private List<PhotoItem> pages;

        public PhotoFragmentPagerAdapter(FragmentManager fm, List<PhotoItem> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            PhotoBrowserChildFragment fragment = new PhotoBrowserChildFragment();
            fragment.setPhotoItem(pages.get(position));
            return fragment;
        }
        
        /**
         * Makes notifyDataSetChanged discard and recreate every page, which a deletion needs
         * because it shifts the positions of later photos.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
