/*
 * Shows one image for a full-screen browser, first as a preview through bigImageView and, once the
 * image is marked as cached or the caller asks for it, as a full-size image in originalImageView.
 * Construction inflates the layout and labels the download button with imageSizeKb, then starts
 * loading when a URL was passed in. setImage picks the path by checking GlobalData's image cache
 * map, and loadOriginalImage writes true into that map after a successful load, so later views for
 * the same URL go straight to the full-size path. Progress from the loader reaches the button text
 * by way of progressHandler, and load results are reported to the optional ImageLoadCallback.
 */
package com.lorrorex.courser.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.util.ConvertUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.polites.android.GestureImageView;

public class ImageBrowserView extends RelativeLayout {

    private GestureImageView bigImageView;
    private GestureImageView originalImageView;
    private Button downloadButton;
    private View loadingProgress;
    private View loadingErrorContainer;
    private int imageSizeKb;
    private String imageUrl;
    /**
     * Size threshold in bytes (1 MiB) at which the button label switches from KB to M. Field
     * initializers run before the constructor body, so this value is already set when initView
     * calls setDownLoadViewSize.
     */
    private int originalSizeLimit = 1024 * 1024;
    private ButtonClickListener buttonClickListener;
    private ImageLoadCallback imageLoadCallback;
    private int index;
    /**
     * Only read in initView, so it has to be assigned before initView runs, as the four-argument
     * constructor does.
     */
    private boolean auto = false;
    private String progressText;
    private android.view.View.OnTouchListener touchListener;

    public ImageBrowserView(Context context) {
        super(context);
        initView();
    }

    public ImageBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ImageBrowserView(Context context, String imageUrl) {
        super(context);
        this.imageUrl = imageUrl;
        initView();
    }

    public ImageBrowserView(Context context, String imageUrl, boolean auto, int imageSizeKb) {
        super(context);
        this.imageUrl = imageUrl;
        this.imageSizeKb = imageSizeKb;
        this.auto = auto;
        initView();

    }

    public ImageBrowserView(Context context, int imageSizeKb) {
        super(context);
        this.imageSizeKb = imageSizeKb;
        initView();

    }

    /**
     * Every constructor ends here, so imageUrl, imageSizeKb and auto must already be assigned;
     * constructors that take no size leave imageSizeKb at 0 and get a "1KB" label.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_image_browser, this);
        bigImageView = (GestureImageView) findViewById(R.id.image_browse_big_image);
        originalImageView = (GestureImageView) findViewById(R.id.image_browse_big_original_image);
        downloadButton = (Button) findViewById(R.id.view_download_first_pic_btn);
        loadingProgress = findViewById(R.id.loading_progressbar);
        loadingErrorContainer = findViewById(R.id.loading_error_container);
        // setDownLoadViewSize makes the button visible, so the visibility check below has to come
        // after it to get the final say.
        setDownLoadViewSize(downloadButton);

        bigImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onDownloadClick(v);
                }

            }
        });

        // The button starts visible only for an auto view whose URL has no true entry in the cache
        // map; otherwise it stays hidden until a full-size load completes.
        if (!isImageCached(imageUrl) && auto) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            setImage(imageUrl);
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the view; loader progress
     * is posted through it so the button text changes on that thread. Only what == 1 carrying a
     * String in obj is handled.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // show download progress on the button
                case 1:
                    String mProgress = (String) msg.obj;
                    downloadButton.setText(mProgress);
                    break;
                default:
                    break;
            }
        }
    };

    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Converts imageSizeKb to bytes and picks a unit. For example 2048 KB gives 2097152 bytes,
     * above the 1048576 limit, so ConvertUtils.formatMbShort plus "M" is used; 1 KB gives 1024
     * bytes, not above 1024, so the label keeps "1" and reads 1KB.
     */
    public void setDownLoadViewSize(TextView tv) {
        String s = "";
        int length = imageSizeKb * 1024;
        if (length > originalSizeLimit) {
            String panoramaSizeK = ConvertUtils.formatMbShort(length);
            s = panoramaSizeK + "M";
        } else {
            String panoramaSizeL = "1";
            if (length > 1024) {
                panoramaSizeL = ConvertUtils.formatKbShort(length);
            }
            s = panoramaSizeL + "KB";
        }
        tv.setText("查看原图(" + s + ")");
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the URL even when it is null or empty, so getImageUrl reflects the last call; only a
     * non-empty URL starts a load.
     */
    public void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
        if (this.imageUrl == null || TextUtils.isEmpty(this.imageUrl)) {
            return;
        }
        // The position comes from GlobalData, not from this view, and the full-size load uses that
        // preview entry's url rather than the URL passed in.
        int position = GlobalData.getInstance().getPhotoPosition();
        if (isImageCached(this.imageUrl) && GlobalData.getInstance().getPreviewList() != null
                && GlobalData.getInstance().getPreviewList().get(position) != null) {
            loadOriginalImage(((ImageInfo) GlobalData.getInstance().getPreviewList().get(position)).url);
        } else {
            // Preview path: the spinner shows while loading, and failure and cancellation both
            // swap it for the error container before notifying the callback.
            ImageLoaderHelper.getInstance().displayImage(bigImageView, this.imageUrl, 0, 0, true, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingProgress.setVisibility(VISIBLE);
                    loadingErrorContainer.setVisibility(GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingProgress.setVisibility(GONE);
                    loadingErrorContainer.setVisibility(VISIBLE);
                    if (imageLoadCallback != null) {
                        imageLoadCallback.onLoadFailed(imageUri);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bigImageView.setImageBitmap(loadedImage);
                    loadingProgress.setVisibility(GONE);
                    if (imageLoadCallback != null) {
                        imageLoadCallback.onLoadComplete(imageUri, loadedImage);
                    }
                    // A finished preview hides originalImageView so only one of the two image
                    // views is visible at a time.
                    originalImageView.setVisibility(GONE);
                    bigImageView.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingProgress.setVisibility(GONE);
                    loadingErrorContainer.setVisibility(VISIBLE);
                    if (imageLoadCallback != null) {
                        imageLoadCallback.onLoadCancelled(imageUri);
                    }
                }
            });
        }
    }

    /**
     * Replaces imageUrl with the full-size URL, so getImageUrl and the cache checks inside the
     * callbacks below use this URL from now on.
     */
    public void loadOriginalImage(String img) {
        this.imageUrl = img;
        if (this.imageUrl == null || TextUtils.isEmpty(this.imageUrl)
                || originalImageView == null) {
            return;
        }
        ImageLoaderHelper.getInstance().displayImage(originalImageView, this.imageUrl, 0, 0, true, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The preview stays on screen until the full-size bitmap arrives.
                loadingErrorContainer.setVisibility(GONE);
                originalImageView.setVisibility(GONE);
                bigImageView.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingErrorContainer.setVisibility(VISIBLE);
                if (imageLoadCallback != null) {
                    imageLoadCallback.onLoadFailed(imageUri);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                originalImageView.setImageBitmap(loadedImage);
                if (imageLoadCallback != null) {
                    imageLoadCallback.onLoadComplete(imageUri, loadedImage);
                }
                originalImageView.setVisibility(VISIBLE);
                bigImageView.setVisibility(GONE);
                // This test runs before the map entry below is written, so only the first
                // successful load of a URL shows the completion text, which fades to alpha 0 over
                // 2000 ms and is then hidden; later loads just hide the button.
                if (!isImageCached(imageUrl)) {
                    downloadButton.setVisibility(VISIBLE);
                    downloadButton.setText("已完成");
                    downloadButton.animate().alpha(0).setDuration(2000).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            downloadButton.setVisibility(GONE);
                        }
                    });

                } else {
                    downloadButton.setVisibility(GONE);
                }
                // Recording the URL as cached is what sends future setImage calls for it to the
                // full-size path.
                String key = GlobalData.getInstance().getImgCacheKey(imageUrl);
                GlobalData.getInstance().getImgCacheMap().put(key, true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadingErrorContainer.setVisibility(VISIBLE);
                if (imageLoadCallback != null) {
                    imageLoadCallback.onLoadCancelled(imageUri);
                }
            }
        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Percent is computed against the declared size, not the loader's total. With
                // imageSizeKb 200 the size is 204800 bytes, so current 102400 gives 10240000 /
                // 204800 = 50, shown as 50%; a zero size or a current at or past the size shows
                // 100%.
                if (imageSizeKb > 0 && current >= 0 && current < imageSizeKb * 1024) {
                    progressText = current * 100 / (imageSizeKb * 1024) + "%";
                } else {
                    progressText = "100%";
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = progressText;
                progressHandler.sendMessage(msg);

            }
        });
    }

    /**
     * A URL with no entry counts as not cached; otherwise the stored Boolean is unboxed and
     * returned.
     */
    public boolean isImageCached(String url) {
        String key = GlobalData.getInstance().getImgCacheKey(url);
        if (GlobalData.getInstance().getImgCacheMap().get(key) == null) {
            return false;
        }
        return (Boolean) GlobalData.getInstance().getImgCacheMap().get(key);
    }

    public void setListener(ImageLoadCallback imageLoadCallback) {
        this.imageLoadCallback = imageLoadCallback;
    }

    public void setOnclickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }


    /**
     * Applies the listener to both image views so gestures reach it whichever one is showing; both
     * exist once initView has run.
     */
    public void setmOnTouchListener(android.view.View.OnTouchListener listener) {
        this.touchListener = listener;
        if (bigImageView != null) {
            bigImageView.setOnTouchListener(listener);

        }
        if (originalImageView != null) {
            originalImageView.setOnTouchListener(listener);
        }
    }

    /**
     * Receives results from both the preview load and the full-size load, so a single image can
     * report completion twice.
     */
    public static interface ImageLoadCallback {
        void onLoadComplete(String url, Bitmap bitmap);

        void onLoadFailed(String url);

        void onLoadCancelled(String url);
    }

    public static interface ButtonClickListener {
        void onDownloadClick(View view);
    }
}
