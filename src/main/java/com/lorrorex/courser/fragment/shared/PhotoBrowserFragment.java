/*
 * Full-screen photo pager that takes its title, URL list, preview list, start position and display
 * flag from the GlobalData singleton in initViews, builds one ImageBrowserView per URL and pages
 * them in a ViewPager. A single touch listener shared by all pages tells a short tap, which closes
 * the activity, from a press held at least 300 ms within 25 px, which opens the save-image dialog.
 * currentPosition and currentUri follow the visible page and are what the save action and the
 * original-image swap read. The fragment registers with EventBus in onCreateView and unregisters
 * in onDestroy; save results arrive as DownLoadImgFileEvent and are shown as toasts on the main
 * thread.
 */
package com.lorrorex.courser.fragment.shared;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.ViewPagerAdapter;
import com.lorrorex.courser.bean.DownLoadImgFileEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.widget.ImageBrowserView;
import com.lorrorex.courser.view.widget.InterceptedEventRelativeLayout;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowserFragment extends BaseFragment {
    private static final String TAG = PhotoBrowserFragment.class.getSimpleName();

    private ViewPager viewPager;
    private HeadBar headBar;

    private List<String> photoUrls;
    // 防止重复弹出保存图片对话框
    boolean isMenuShown = false;
    private int currentPosition;
    private String photoTitle;
    private List<View> photoViews;
    private Teacher teacher;
    private View headBarContainer;
    private View titleContainer;
    private TextView indexText;
    /**
     * Compared against GlobalData's from flag; only this value shows the title container, and
     * onDestroy resets the flag to 0.
     */
    public final static int FROM_FLAG_SPECIAL = 2;
    private int fromFlag;
    private List<ImageInfo> previewList;
    private InterceptedEventRelativeLayout rootContainer;
    /**
     * Holds only the bitmap from the most recent onLoadComplete; each later load replaces the
     * reference, and onDestroy recycles whatever is held then.
     */
    private Bitmap currentBitmap;
    /**
     * The image that "save to gallery" writes out; set in initViews, onPageSelected and
     * onDownloadClick.
     */
    private Uri currentUri;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Page click handler that replaces the current page with a view loading the original image
     * instead of the preview.
     */
    ImageBrowserView.ButtonClickListener onImageClickListener = new ImageBrowserView.ButtonClickListener() {
        @Override
        public void onDownloadClick(View v) {
            // Needs a preview entry with a non-empty original URL at the current index; otherwise
            // the click does nothing.
            if (previewList != null && previewList.get(currentPosition) != null && !TextUtils.isEmpty(previewList.get(currentPosition).url)) {
                //点击查看原图，不再显示预览图，只显示原图
                ImageBrowserView imageBrowserView = new ImageBrowserView(getActivity(), previewList.get(currentPosition).url, true, previewList.get(currentPosition).size);
                imageBrowserView.loadOriginalImage(previewList.get(currentPosition).url);
                // Points saving at the original image rather than the preview that was shown
                // before.
                currentUri = Uri.parse(previewList.get(currentPosition).url);

                // Remove then add at the same index keeps every other page in place, so positions
                // stay aligned with photoUrls and previewList.
                photoViews.remove(currentPosition);
                photoViews.add(currentPosition, imageBrowserView);

                viewPagerAdapter.setItems(photoViews);
                // Setting the adapter again makes the pager rebuild its pages so the replaced view
                // appears; this resets the pager's position, hence the setCurrentItem right after.
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(currentPosition, true);

                imageBrowserView.setmOnTouchListener(touchListener);
                imageBrowserView.setListener(imageLoadListener);
                CourserApplication.getAppDelegate().onEvent("ViewOriginalImage");
            }
        }
    };

    private HeadBar.HeadBarClickListener onHeadBarClickListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Back:
                case Left:
                    getHostActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Start point of the current gesture, set on ACTION_DOWN and compared on ACTION_MOVE and
     * ACTION_UP.
     */
    float downX = 0;
    float downY = 0;
    float lastX;
    boolean isTapped = false;
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touches above the bottom edge of the head bar are left alone so they never open the
            // dialog or close the screen.
            if (motionEvent.getY() < PhotoBrowserFragment.this.headBarContainer.getY()
                    + PhotoBrowserFragment.this.headBarContainer.getHeight()) {
                //标题栏不响应触摸事件
                return false;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (fromFlag == FROM_FLAG_SPECIAL) {
                    }
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // With duration 300, isTap is true only for a hold: down at t=0 and up at
                    // t=350 within 25 px gives true, while a quick tap at t=120 gives false.
                    isTapped = isTap(downX, downY, motionEvent.getX(), motionEvent.getY(), motionEvent.getDownTime(), motionEvent.getEventTime(), 300);
                    // isMenuShown may already be true from ACTION_MOVE, which stops a second
                    // dialog for the same hold.
                    if (isTapped && !isMenuShown) {
                        isMenuShown = true;
                        DialogUtils.showSaveImageDialog(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.view_custom_selector_first:
                                        // 获取到图片后保存到相册
                                        ImageUtils.saveImageToGallery(getActivity(), currentUri);
                                        CourserApplication.getAppDelegate().onEvent("ImageDownload");
                                        break;
                                }
                            }
                        });
                    }
                    // A short tap is the only case that closes the screen: e.g. down at (100,200)
                    // and up at (110,205) after 120 ms leaves isMenuShown false, and dx=10, dy=5
                    // are within 25, so handleBackKey runs; a swipe with dx=200 does nothing.
                    float dx = Math.abs(downX - motionEvent.getX());
                    float dy = Math.abs(downY - motionEvent.getY());
                    if (!isMenuShown && dx <= 25 && dy <= 25) {
                        handleBackKey();
                    }
                    // Both flags are cleared at the end of every gesture so the next gesture can
                    // open the dialog again.
                    if (isTapped || isMenuShown) {
                        isTapped = false;
                        isMenuShown = false;
                    }
                    lastX = motionEvent.getX();
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    // Lets the dialog appear while the finger is still down: a MOVE event arriving
                    // 350 ms after the press within 25 px opens it, and the later ACTION_UP sees
                    // isMenuShown and neither reopens it nor closes the screen.
                    isTapped = isTap(downX, downY, motionEvent.getX(), motionEvent.getY(), motionEvent.getDownTime(), motionEvent.getEventTime(), 300);
                    if (isTapped && !isMenuShown) {
                        isMenuShown = true;
                        // Same dialog as on ACTION_UP, but this click handler reports no
                        // "ImageDownload" event.
                        DialogUtils.showSaveImageDialog(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.view_custom_selector_first:
                                        // 获取到图片后保存到相册
                                        ImageUtils.saveImageToGallery(getActivity(), currentUri);
                                        break;
                                }
                            }
                        });
                    }
                }
                break;
                default:
                    break;
            }
            // Always reports the event as not consumed.
            return false;
        }
    };

    ImageBrowserView.ImageLoadCallback imageLoadListener = new ImageBrowserView.ImageLoadCallback() {

        @Override
        public void onLoadFailed(String url) {
        }

        @Override
        public void onLoadComplete(String url, Bitmap bitmap) {
            // Keeps the loaded bitmap so onDestroy can recycle it.
            currentBitmap = bitmap;
        }

        @Override
        public void onLoadCancelled(String url) {
        }

    };

    private void initViews(View root) {
        // The head bar is stored both as HeadBar and as a plain View; the touch listener uses
        // headBarContainer's position and height.
        headBarContainer = headBar = (HeadBar) root.findViewById(R.id.photo_browser_headbar);
        viewPager = (ViewPager) root.findViewById(R.id.photo_browser_pager);
        titleContainer = root.findViewById(R.id.post_photo_title_container);
        indexText = (TextView) root.findViewById(R.id.photo_index_of_size);
        rootContainer = (InterceptedEventRelativeLayout) root.findViewById(R.id.root_container);
        // Passes false so this root layout does not take touch events away from the pages and
        // their listeners.
        rootContainer.setInterceptEvent(false);
        headBar.setOnHeadBarClickListener(onHeadBarClickListener);

        // 读取标题和图片数据
        photoTitle = GlobalData.getInstance().getPhotoTitle();
        photoUrls = GlobalData.getInstance().getPhotoList();
        fromFlag = GlobalData.getInstance().getFromFlag();
        previewList = GlobalData.getInstance().getPreviewList();

        // Both branches hide the head bar; only FROM_FLAG_SPECIAL shows the title container that
        // holds the index text.
        if (fromFlag == FROM_FLAG_SPECIAL) {
            headBarContainer.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            headBarContainer.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
        }

        if (photoUrls != null) {
            photoViews = new ArrayList<>();

            // i walks previewList in step with photoUrls, so a non-null previewList needs an entry
            // for every URL or get(i) throws IndexOutOfBoundsException.
            int i = 0;
            for (String photoUrl : photoUrls) {
                ImageBrowserView imageBrowserView;
                // Cached original: show it directly from its preview URL entry instead of loading
                // photoUrl.
                if (previewList != null && previewList.get(i) != null && !TextUtils.isEmpty(previewList.get(i).url) && isImageCached(previewList.get(i).url)) {
                    //说明原图已经加载成功，且已经保存在缓存中，viewpager展示原图
                    imageBrowserView = new ImageBrowserView(getActivity(), previewList.get(i).size);
                    imageBrowserView.loadOriginalImage(previewList.get(i).url);
                    imageBrowserView.setOnclickListener(onImageClickListener);
                    imageBrowserView.setmOnTouchListener(touchListener);
                    imageBrowserView.setListener(imageLoadListener);
                } else if (previewList != null && previewList.get(i) != null && !TextUtils.isEmpty(previewList.get(i).url) && !isImageCached(previewList.get(i).url)) {
                    //如果原图未加载成功，则先显示预览图，并加载原图
                    imageBrowserView = new ImageBrowserView(getActivity(), photoUrl, true, previewList.get(i).size);
                    imageBrowserView.setOnclickListener(onImageClickListener);
                    imageBrowserView.setmOnTouchListener(touchListener);
                    imageBrowserView.setListener(imageLoadListener);
                } else {
                    // No usable preview entry: show photoUrl as a plain image.
                    imageBrowserView = new ImageBrowserView(getActivity(), photoUrl);
                    imageBrowserView.setOnclickListener(onImageClickListener);
                    imageBrowserView.setmOnTouchListener(touchListener);
                    imageBrowserView.setListener(imageLoadListener);
                }

                photoViews.add(imageBrowserView);
                i++;
            }

            viewPagerAdapter = new ViewPagerAdapter(photoViews);
            viewPager.setAdapter(viewPagerAdapter);

            // The page change listener is attached only after this, so onPageSelected does not
            // fire for the start page and currentUri is set by hand below.
            currentPosition = GlobalData.getInstance().getPhotoPosition();
            viewPager.setCurrentItem(currentPosition, false);
            // Uses the cached original's URL when available so a save from the first page writes
            // the full image, otherwise the shown photo URL.
            if (photoUrls != null && photoUrls.get(currentPosition) != null) {
                if (previewList != null && previewList.get(currentPosition) != null && !TextUtils.isEmpty(previewList.get(currentPosition).url) && isImageCached(previewList.get(currentPosition).url)) {
                    currentUri = Uri.parse(previewList.get(currentPosition).url);
                } else {
                    currentUri = Uri.parse(photoUrls.get(currentPosition));
                }
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Writes the position back to GlobalData so it is kept between opens.
                GlobalData.getInstance().setPhotoPosition(currentPosition);
                updateTitle();

                ImageBrowserView imageBrowserView = (ImageBrowserView) photoViews.get(currentPosition);
                // An empty URL keeps the previous currentUri, so a save would write the previously
                // shown image.
                if (!TextUtils.isEmpty(imageBrowserView.getImageUrl())) {
                    currentUri = Uri.parse(imageBrowserView.getImageUrl());
                }
            }
        });
    }

    /**
     * 判断是否为点触事件
     *
     * @param downX    按下时x坐标位置
     * @param downY    按下时y坐标位置
     * @param upX      抬起时x坐标位置
     * @param upY      抬起时y坐标位置
     * @param downTime 触屏时间
     * @param upTime   抬起时间
     * @param duration 时长
     * @return 是否为点触事件
     */
    private boolean isTap(float downX, float downY, float upX, float upY, long downTime, long upTime, long duration) {
        // True only when the finger stayed within 25 px on both axes and was held at least
        // duration ms: dx=10, dy=5, held 310 ms with duration 300 gives true; the same move held
        // 200 ms gives false.
        float dx = Math.abs(upX - downX);
        float dy = Math.abs(upY - downY);
        if (dx <= 25 && dy <= 25 && (upTime - downTime >= duration)) {
            return true;
        }
        return false;
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        // Without a title, shows a 1-based counter: currentPosition 2 of 10 pages gives "3/10" in
        // both the head bar and the index text; with a title, the index text is left unchanged.
        if (photoTitle == null || photoTitle.equals("")) {
            int photoCount = photoViews == null ? 0 : photoViews.size();
            String imageCount = (currentPosition + 1) + "/" + photoCount;
            headBar.setTitle(imageCount);
            indexText.setText(imageCount);
        } else {
            headBar.setTitle(photoTitle);
        }
    }

    public boolean isImageCached(String imgName) {
        String key = GlobalData.getInstance().getImgCacheKey(imgName);
        // The map holds Boolean values; a missing key reads as false instead of unboxing null,
        // which would throw NullPointerException.
        return GlobalData.getInstance().getImgCacheMap().get(key) == null ? false : GlobalData.getInstance().getImgCacheMap().get(key);
    }

    @Override
    public boolean handleBackKey() {
        if (getActivity() != null) {
            getActivity().finish();

            // Must follow finish(): no enter animation, and the closing screen leaves with
            // R.anim.zoom_in.
            getActivity().overridePendingTransition(0, R.anim.zoom_in);
            return true;
        } else {
            // Returns false when the fragment is detached so the caller handles the key itself.
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        teacher = GlobalData.getInstance().getSelectedTeacher();
        // Replaced in initViews by the list from GlobalData, which may be null.
        previewList = new ArrayList<>();
        View rootView = inflater.inflate(R.layout.fragment_shared_photobrowserfragment, null);

        // Must run before updateTitle, which reads photoViews and currentPosition set here.
        initViews(rootView);

        updateTitle();
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Resets the shared flag so the next viewer opened does not inherit the special display
        // mode.
        GlobalData.getInstance().setFromFlag(0);
        EventBus.getDefault().unregister(this);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            // Releases the last loaded bitmap's pixel memory now instead of waiting for it to be
            // collected.
            currentBitmap.recycle();
            currentBitmap = null;
            System.gc();
        }

        super.onDestroy();
    }

    /**
     * 保存大图后的回调，提示保存成功或失败
     */
    public void onEvent(final DownLoadImgFileEvent event) {
        // event.bool is a Boolean and may be null; such events and events arriving after detach
        // are ignored.
        if (event != null && event.bool != null && getActivity() != null) {
            // Posts to the main looper because the event may be delivered off the UI thread and
            // the toast must be shown on it.
            Handler mainHandler = new Handler(getActivity().getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.bool) {
                        ToastUtil.getInstance().showToast(getActivity(), R.string.imagebrowse_save_success, ToastUtil.ToastType.DONE);
                    } else {
                        ToastUtil.getInstance().showToast(getActivity(), R.string.imagebrowse_save_fail, ToastUtil.ToastType.ERROR);
                    }
                }
            });
        }
    }
}
