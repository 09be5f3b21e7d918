/*
 * Shows a swipeable, full-screen pager over the shared static photoList, starting at the static
 * currentPosition. For each photo it shows the caption and praise count, lets any role praise the
 * photo and save it, and lets the teacher role edit or delete it. onCreate clamps the position and
 * picks currentPhoto. onCreateView builds the views, and each page change moves currentPhoto and
 * calls refreshPage. Bitmaps reported by the pager land in bitmapCache, which gates saving. A
 * short tap between the header and the footer slides both out or back in, while a press held for
 * 500 ms or more leaves them as they are.
 */
package com.lorrorex.courser.fragment.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.PhotoPagerAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.PhotoActionSuccessEvent;
import com.lorrorex.courser.bean.TeacherPhotoEmptyEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.ImageBrowserView;
import com.lorrorex.courser.view.widget.InterceptedEventRelativeLayout;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * currentPhoto must stay equal to photoList.get(currentPosition). onPageSelected, onCreate and
 * onDeleteSuccess each update both together.
 */
public class TeacherPhotoBrowserFragment extends ModelBaseFragment {

    public static final String EXTRA_TEACHER_PHOTO_INDEX = "teacherphotoindex";
    public static final String EXTRA_TEACHER_PHOTO_INFO = "teacherphotoinfo";
    /**
     * Argument key read in onCreate. When the key or the arguments bundle is absent, the fragment
     * acts in the teacher role.
     */
    public static final String EXTRA_JUMP_FROM_TEACHER_ROLE = "jumpfromteacherrole";

    private HeadBar headBar;
    private ViewPager viewPager;
    private View footerContainer;
    private PhotoPagerAdapter pagerAdapter;
    private Teacher teacher;
    private TextView descriptionText;
    private View priseContainer;
    private TextView priseCountText;
    private View backButton;
    private View hasPrisedImageView;
    private View noPrisedImageView;
    private View downloadButton;
    private View teacherRoleHeadbarContainer;
    private View studentRoleHeadbarContainer;
    private View editContainer;
    private View editBtnContainer;
    private View deleteBtnContainer;
    private View roleHeadbarContainer;

    /**
     * A new Timer is made on each accepted ACTION_DOWN and is cancelled and dropped on ACTION_UP
     * or ACTION_CANCEL, so at most one is pending.
     */
    private Timer longPressTimer;

    private InterceptedEventRelativeLayout rootContainer;
    /**
     * Flipped at the moment hideActionBar or showActionBar starts, not when the animation ends, so
     * the next tap's direction is already settled during the slide.
     */
    private boolean actionBarHidden = false;
    /**
     * Set only by the header animation's listener, so it is true for the header slide. Taps and
     * new long-press timers are ignored while it is true.
     */
    private boolean isAnimating = false;

    /**
     * Written from the Timer's background thread and read on the UI thread in touchListener, so it
     * is volatile.
     */
    private volatile boolean longPressed = false;
    /**
     * Static, so its value outlives this fragment and is shared with other code that sets it. It
     * is clamped into 0..size-1 in onCreate and after each deletion.
     */
    public static int currentPosition;

    private AlbumPhotoData currentPhoto;

    /**
     * Static and not copied: removing a photo in onDeleteSuccess changes this same list object for
     * every holder of the reference.
     */
    public static List<AlbumPhotoData> photoList;

    /**
     * Chooses which header container is shown and animated, and whether the edit and delete
     * buttons exist. Defaults to true when no argument says otherwise.
     */
    private boolean isTeacherRole = true;
    /**
     * Shown while a delete request is running and closed on every delete outcome: handled common
     * status, failure and success.
     */
    private Dialog loadingDialog = null;

    /**
     * Keyed by photo URL. Saving and the download button only work for photos whose bitmap has
     * landed here through imageLoadListener. It holds up to an eighth of the heap, and the least
     * recently used bitmaps leave it first.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        // Measuring entries in bytes makes the cache limit a byte budget. With a 256 MB heap the
        // limit is 32 MB, which holds about eight 1024x1024 ARGB_8888 bitmaps of 4 MB each before
        // the oldest is evicted.
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Back and Left both leave the browser through close(), so the caller receives RESULT_OK.
     * Every other header button is ignored.
     */
    private HeadBar.HeadBarClickListener headBarClickListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton buttonID) {
            switch (buttonID) {
                case Back:
                case Left:
                    close();
                    break;
                default:
                    break;
            }
        }

    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.photo_browser_delete_btn_container:
                    // Only the Ok button deletes, and it uses whatever currentPhoto is at the
                    // moment Ok is tapped.
                    ConfirmDialog dialog = DialogUtils.showCustomAlertWithText(getContext(), getContext().
                            getString(R.string.user_photos_delete_dialog_content), null, new ConfirmDialog.OnDialogButtonListener() {
                        @Override
                        public void onButtonClick(ConfirmDialog.DialogButton buttonID) {
                            switch (buttonID) {
                                case Ok:
                                    if (currentPhoto != null) {
                                        deletePhoto(currentPhoto);
                                    }
                                    break;
                            }
                        }
                    });
                    // The dialog is made non-cancelable and immune to outside touches, so it can
                    // only be left through its buttons.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    break;
                case R.id.photo_browser_edit_btn_container:
                    if (currentPhoto != null) {
                        // The edit screen receives the photo's id, its URL (null when the photo
                        // has no image object) and its current note. An Edit result is picked up
                        // later by onEvent.
                        ActivityNavigator.openUploadPhoto(getContext(), currentPhoto.photo_id, currentPhoto.photo != null ? currentPhoto.photo.url : null,
                                currentPhoto.note);
                    }
                    break;
            }
        }
    };

    /**
     * Receives load results from the pager's pages and caches each bitmap under its URL. A bitmap
     * may arrive for a page that is not current; refreshPage then enables download once that page
     * is selected.
     */
    ImageBrowserView.ImageLoadCallback imageLoadListener = new ImageBrowserView.ImageLoadCallback() {
        @Override
        public void onLoadComplete(String id, Bitmap bitmap) {
            // Takes the same lock as getCachedBitmap, so puts and gets on the cache do not
            // interleave.
            synchronized (bitmapCache) {
                bitmapCache.put(id, bitmap);
            }
            // Enables the button only when the loaded URL is the photo now shown. currentPhoto and
            // its photo object must be non-null here.
            if (currentPhoto.photo.url.equals(id)){
                setDownloadEnabled(true);
            }
        }

        // Failed and cancelled loads leave nothing in the cache, so download stays disabled for
        // that photo.
        @Override
        public void onLoadFailed(String id) {

        }

        @Override
        public void onLoadCancelled(String id) {

        }
    };

    /**
     * Sends a GET to the delete URL, built from the session id and the photo id. A common status
     * handled by CommonResponseHandler only closes the dialog. A null or unsuccessful body, or a
     * transport error, goes to onDeleteFailed, and success goes to onDeleteSuccess with the same
     * photo object.
     */
    private void deletePhoto(final AlbumPhotoData photo) {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            ToastUtil.getInstance().show(getActivity(), R.string.no_internet_available);
        } else if (photo != null) {
            loadingDialog = DialogUtils.showLoadingDialog(getContext(), false);
            String url = String.format(ApiUrls.albumDeleteUrl,
                    SignInUser.getInstance().getSessionId(), photo.photo_id);
            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET,
                    url,
                    ContractBase.class, null, new Response.Listener<ContractBase>() {

                public void onResponse(ContractBase response) {
                    // When handleCommonStatus returns true the response counts as dealt with: the
                    // loading dialog is closed and neither the success nor the failure path runs.
                    if (response != null && CommonResponseHandler.handleCommonStatus(getActivity(), response.status, response.error_info)) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        return;
                    }
                    if (response == null || !response.isSeccuss()) {
                        onDeleteFailed();
                    } else {
                        onDeleteSuccess(photo);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onDeleteFailed();
                }
            });
            RequestManager.add(request, this);
        }
    }

    /**
     * Toggles the header and footer only for taps in the band between the bottom of the role
     * header and the top of the footer. For example, with the header at y=0 and 120 px tall and
     * the footer at y=1700, a touch at y=80 or y=1750 is ignored and one at y=900 toggles. Every
     * path returns false.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final float y = event.getY();
            final float actionbarHeight = roleHeadbarContainer.getY();
            final float viewHeight = roleHeadbarContainer.getHeight();
            final float bottomViewStart = footerContainer.getY();
            // Returns false without toggling for touches in the header or footer area.
            if (y < ( actionbarHeight + viewHeight) || y > bottomViewStart) {
                // Touches outside the band still clear a pending long press when the gesture ends
                // there, so a later tap starts from a reset flag.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    cancelLongPressTimer();
                }
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press that starts during an animation starts no timer, and its release is
                    // also blocked from toggling by the isAnimating checks below.
                    if (!isAnimating) {
                        startLongPressTimer();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release before the 500 ms timer fires toggles the bars, while a release
                    // after it does nothing. For example, lifting at 300 ms hides visible bars,
                    // and lifting at 600 ms leaves them.
                    if (!longPressed) {
                        if (actionBarHidden && !isAnimating) {
                            showActionBar();
                        } else if (!isAnimating) {
                            hideActionBar();
                        }
                    }
                    // Runs after the toggle decision because it resets longPressed to false, which
                    // would otherwise turn every release into a short tap.
                    cancelLongPressTimer();
                    break;
            }

            return false;
        }
    };

    private void initViews(View view) {
        headBar = (HeadBar) view.findViewById(R.id.photo_browser_headbar);
        viewPager = (ViewPager) view.findViewById(R.id.photo_browser_pager);
        footerContainer = view.findViewById(R.id.photo_browser_footer_container);
        // The container chosen here is the one touchListener measures and the hide and show
        // animations move.
        if (isTeacherRole) {
            roleHeadbarContainer = view.findViewById(R.id.photo_browser_teacher_role_headbar_container);
        } else {
            roleHeadbarContainer = view.findViewById(R.id.photo_browser_student_role_headbar_container);
        }
        rootContainer = (InterceptedEventRelativeLayout) view.findViewById(R.id.photo_browser_teacher_root_container);
        rootContainer.setOnTouchListener(touchListener);
        rootContainer.setInterceptEvent(false);
        headBar.setOnHeadBarClickListener(headBarClickListener);

        descriptionText = (TextView) view.findViewById(R.id.photo_browser_description_text);
        priseContainer = view.findViewById(R.id.photo_browser_prise_container);
        priseCountText = (TextView) view.findViewById(R.id.photo_browser_prise_count_text);
        backButton = view.findViewById(R.id.back_button);
        hasPrisedImageView = view.findViewById(R.id.photo_browser_has_prised_imageview);
        noPrisedImageView = view.findViewById(R.id.photo_browser_no_prised_imageview);
        downloadButton = view.findViewById(R.id.photo_browser_download_btn);
        teacherRoleHeadbarContainer = view.findViewById(R.id.photo_browser_teacher_role_headbar_container);
        studentRoleHeadbarContainer = view.findViewById(R.id.photo_browser_student_role_headbar_container);
        editContainer = view.findViewById(R.id.photo_browser_edit_container);
        editBtnContainer = view.findViewById(R.id.photo_browser_edit_btn_container);
        deleteBtnContainer = view.findViewById(R.id.photo_browser_delete_btn_container);
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        // Both roles show the download button. Only the teacher role shows the edit container and
        // wires the edit and delete buttons.
        if (isTeacherRole) {
            teacherRoleHeadbarContainer.setVisibility(View.VISIBLE);
            studentRoleHeadbarContainer.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.VISIBLE);
            editBtnContainer.setOnClickListener(buttonClickListener);
            deleteBtnContainer.setOnClickListener(buttonClickListener);
        } else {
            teacherRoleHeadbarContainer.setVisibility(View.GONE);
            studentRoleHeadbarContainer.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });

        priseContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                praisePhoto();
            }
        });

        // Each swipe stores the new index in the static currentPosition, re-reads currentPhoto
        // from photoList, then redraws the header, praise state and download state.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentPosition = arg0;
                currentPhoto = photoList.get(currentPosition);
                refreshPage();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        pagerAdapter = new PhotoPagerAdapter(getContext());
        pagerAdapter.setPhotos(photoList);
        viewPager.setAdapter(pagerAdapter);
        // Jumps without smooth scrolling to the position clamped in onCreate.
        viewPager.setCurrentItem(currentPosition, false);
        pagerAdapter.setListener(imageLoadListener);
    }

    private String urlToFileName(String imageUrl)
    {
        return imageUrl.replace("http://", "").replaceAll("[^\\w]", "");
    }

    /**
     * Removes the deleted photo from the shared list, then either closes the browser when the list
     * is empty or moves to a valid neighbour. For example, deleting index 2 of 3 photos leaves
     * size 2, and the position is clamped to 1.
     */
    private void onDeleteSuccess(AlbumPhotoData photo) {
        showToast(R.string.user_photos_delete_success_text, ToastUtil.ToastType.DONE);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (photo != null && photoList != null) {
            // List.remove(Object) removes the first element equal to the given photo. Passing the
            // object captured when the request was sent removes that photo even if the user swiped
            // meanwhile.
            photoList.remove(photo);
        }
        if (photoList == null || photoList.size() == 0) {
            // Posted on the default EventBus before closing, so subscribers learn the list is now
            // empty.
            EventBus.getDefault().post(TeacherPhotoEmptyEvent.build());
            close();
        } else {
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > photoList.size() - 1) {
                currentPosition = photoList.size() - 1;
            }
            currentPhoto = photoList.get(currentPosition);
            refreshPage();
            // A new adapter is built over the shortened list instead of reusing the old one, and
            // then the pager scrolls to the clamped position.
            pagerAdapter = new PhotoPagerAdapter(getContext());
            pagerAdapter.setPhotos(photoList);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition, true);
        }
    }

    private void setDownloadEnabled(boolean enabled) {
        downloadButton.setEnabled(enabled);
    }

    /**
     * Download is enabled only when the current photo's bitmap is still in the cache. Evicted or
     * never-loaded photos keep it disabled until imageLoadListener caches them again.
     */
    private void refreshPage() {
        updateHeader();
        updatePraiseState();

        if (currentPhoto != null && getCachedBitmap(currentPhoto.photo.url) != null) {
            setDownloadEnabled(true);
        } else {
            setDownloadEnabled(false);
        }
    }

    /**
     * With no selected teacher, the title falls back to a fixed string. A null currentPhoto shows
     * a count of "0" and an empty caption.
     */
    private void updateHeader() {
        if (teacher == null) {
            headBar.setTitle("我的相册");
        } else {
            headBar.setTitle(teacher.teacher_name);
        }
        if (currentPhoto != null) {
            priseCountText.setText(CourserUtils.formatCount(currentPhoto.praised));
            descriptionText.setText(currentPhoto.note);
        } else {
            priseCountText.setText("0");
            descriptionText.setText("");
        }
    }

    /**
     * Swaps the praised and not-praised icons and disables the count text once the photo is
     * praised. It also rewrites the count and caption, so it can run alone after a praise.
     */
    private void updatePraiseState() {
        if (currentPhoto != null) {
            priseCountText.setText(CourserUtils.formatCount(currentPhoto.praised));
            descriptionText.setText(currentPhoto.note);
            if (currentPhoto.has_praised) {
                noPrisedImageView.setVisibility(View.GONE);
                hasPrisedImageView.setVisibility(View.VISIBLE);
                priseCountText.setEnabled(false);
            } else {
                noPrisedImageView.setVisibility(View.VISIBLE);
                hasPrisedImageView.setVisibility(View.GONE);
                priseCountText.setEnabled(true);
            }
        } else {
            priseCountText.setText("0");
            descriptionText.setText("");
        }
    }

    /**
     * Both closing paths report RESULT_OK to the host activity before finishing it.
     */
    private void close() {
        setResultOk();
        getActivity().finish();

    }

    /**
     * Saves only a bitmap already in the cache and downloads nothing itself. If the bitmap is
     * missing it does nothing. Failure toasts come from saveBitmapToGallery, so only success is
     * toasted here.
     */
    private void savePhoto() {
        if (currentPhoto != null && currentPhoto.photo.url != null) {
            String url = currentPhoto.photo.url;
            Bitmap bitmap = getCachedBitmap(url);
            if (bitmap != null) {
                if (saveBitmapToGallery(getActivity(), bitmap, url)) {
                    ToastUtil.getInstance().show(getActivity(), R.string.imagebrowse_save_success,
                            ToastUtil.ToastType.DONE);
                }
            }
        }
    }

    /**
     * Already-praised photos send no request. has_praised is set locally by onPraiseSuccess, so a
     * second tap is ignored.
     */
    private void praisePhoto() {
        if (currentPhoto != null) {
            if (!currentPhoto.has_praised) {
                requestPraise();
            }
        }
    }

    /**
     * Updates the local copy instead of refetching. For example, praised 9 becomes 10 and
     * has_praised becomes true. updatePraiseState redraws from currentPhoto, so if the user swiped
     * away the change is stored but not shown.
     */
    private void onPraiseSuccess(AlbumPhotoData photo) {
        photo.praised++;
        photo.has_praised = true;
        updatePraiseState();
        showToastMessage(R.string.teacher_album_prise_success, ToastUtil.ToastType.DONE);
    }

    private void onPraiseFailed() {
        showToastMessage(R.string.teacher_album_prise_failed, ToastUtil.ToastType.ERROR);
    }


    private void requestPraise() {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            ToastUtil.getInstance().show(getActivity(), R.string.no_internet_available);
        } else {
            // Captures the photo when the request is sent, so a swipe before the response does not
            // credit the wrong photo.
            final AlbumPhotoData photo = currentPhoto;
            // The teacher id comes from the selected teacher when there is one, and otherwise from
            // the signed-in user.
            String url = String.format(ApiUrls.teacherAlbumPraiseUrl,
                    SignInUser.getInstance().getSessionId(),
                    currentPhoto.photo_id,
                    (teacher != null) ? teacher.teacher_id : SignInUser.getInstance().getTeacherId());
            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET,
                    url,
                    ContractBase.class, null, new Response.Listener<ContractBase>() {

                public void onResponse(ContractBase response) {
                    if (response != null && CommonResponseHandler.handleCommonStatus(getActivity(), response.status, response.error_info)) {
                        return;
                    }
                    if (response == null || !response.isSeccuss()) {
                        onPraiseFailed();
                    } else {
                        onPraiseSuccess(photo);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport error shows the network message and then the generic
                    // praise-failed toast, so the user sees two toasts.
                    ToastUtil.getInstance().
                            show(getActivity(), ErrorMessages.getNoNetworkMessage(error, getActivity()), ToastUtil.ToastType.ERROR);
                    onPraiseFailed();
                }
            });
            RequestManager.add(request, this);
        }
    }

    private void onDeleteFailed() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        showToast(R.string.user_photos_delete_failed_text, ToastUtil.ToastType.ERROR);
    }

    /**
     * fillAfter keeps both bars in their slid-out position after the animation. Only the header
     * animation has a listener, so isAnimating follows the header while the footer slides
     * alongside it.
     */
    private void hideActionBar() {
        actionBarHidden = true;
        Animation top = AnimationUtils.loadAnimation(getActivity(), R.anim.photo_browser_actionbar_top_out);
        top.setFillAfter(true);
        top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        roleHeadbarContainer.startAnimation(top);
        Animation bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.photo_browser_actionbar_bottom_out);
        bottom.setFillAfter(true);
        footerContainer.startAnimation(bottom);
    }

    /**
     * Mirror of hideActionBar that uses the slide-in animations and clears actionBarHidden.
     */
    private void showActionBar() {
        actionBarHidden = false;
        Animation top = AnimationUtils.loadAnimation(getActivity(), R.anim.photo_browser_actionbar_top_in);
        top.setFillAfter(true);
        top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        roleHeadbarContainer.startAnimation(top);
        Animation bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.photo_browser_actionbar_bottom_in);
        bottom.setFillAfter(true);
        footerContainer.startAnimation(bottom);
    }

    /**
     * Resets the flag and replaces any running timer, so each press gets a fresh 500 ms window.
     * The TimerTask runs on the Timer's own thread and only sets the volatile flag.
     */
    private void startLongPressTimer() {
        longPressed = false;
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
        longPressTimer = new Timer();
        longPressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                longPressed = true;
            }
        }, 500);
    }

    /**
     * Cancelling also stops the Timer's thread. Clearing the flag here is what readies the next
     * gesture.
     */
    private void cancelLongPressTimer() {
        longPressed = false;
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }

    }

    private void setResultOk() {
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Returns null for a URL that never loaded or that the LruCache has evicted.
     */
    public Bitmap getCachedBitmap(String id) {
        synchronized (bitmapCache) {
            return bitmapCache.get(id);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the photo directory, then asks the media
     * scanner to index the file. It returns true only when the write succeeded. Unmounted storage,
     * a name collision, or an I/O exception each show a toast and return false.
     */
    public boolean saveBitmapToGallery(Context context, Bitmap bitmap, String id)
    {
        boolean result = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String path = StoragePaths.getPhotoDirectory();
            File file = new File(path);
            // 如果该路径不存在则创建
            if (file.exists() == false) {
                file.mkdir();
            }

            // A random 15-character name makes each save a new file. The exists check below
            // triggers only when that random name is already taken.
            String fileName = StringUtils.randomAlphanumeric(15) + ".jpg";
            File jpgFile = new File(file, fileName);
            if (jpgFile.exists() == false)
            {
                FileOutputStream outStream = null;
                String filePath = jpgFile.getPath();

                try {
                    outStream = new FileOutputStream(jpgFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    outStream.flush();
                    //广播文件更新系统相册
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                    result = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(context, R.string.imagebrowse_save_fail, ToastUtil.ToastType.ERROR);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(context, R.string.imagebrowse_save_fail, ToastUtil.ToastType.ERROR);
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ToastUtil.getInstance().show(context, R.string.imagebrowse_file_already_download, ToastUtil.ToastType.ATTENTION);
            }
        } else {
            ToastUtil.getInstance().show(context, R.string.imagebrowse_file_sdcard_not_exist, ToastUtil.ToastType.ATTENTION);
        }
        return result;
    }

    /**
     * Sets RESULT_OK like close() and returns false.
     */
    @Override
    public boolean onBackPressed() {
        setResultOk();
        return false;
    }

    /**
     * With no photos the host activity is finished right away. Otherwise the static position is
     * clamped: 7 with 5 photos becomes 4, and -1 becomes 0. The current photo and the role
     * argument are then read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (photoList == null || photoList.size() == 0) {
            getActivity().finish();
        } else {
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition > photoList.size() - 1) {
                currentPosition = photoList.size() - 1;
            }
            currentPhoto = photoList.get(currentPosition);

            if (getArguments() != null) {
                isTeacherRole = getArguments().getBoolean(EXTRA_JUMP_FROM_TEACHER_ROLE, true);
            }
        }
    }

    /**
     * The selected teacher is re-read each time the view is created. refreshPage runs after
     * initViews because it needs the views found there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        teacher = GlobalData.getInstance().getSelectedTeacher();
        View v = inflater.inflate(R.layout.fragment_teacher_photobrowserfragment, null);
        initViews(v);
        refreshPage();
        return v;
    }

    /**
     * Applies an Edit result to the photo being shown: its note is replaced and the caption
     * redrawn. Events for other photos, or actions other than Edit, change nothing.
     */
    public void onEvent(PhotoActionSuccessEvent event) {
        if (event != null
                && event.photoData != null
                && event.action != null) {
            if (currentPhoto.photo_id == event.photoData.photo_id) {
                switch (event.action) {
                    case Edit:
                        currentPhoto.note = event.photoData.note;
                        descriptionText.setText(currentPhoto.note);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
