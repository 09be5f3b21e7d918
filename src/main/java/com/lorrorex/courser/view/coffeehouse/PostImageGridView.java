/*
 * Shows a post's images either as one sized image or as a grid backed by CoffeeGridAdapter, and
 * opens the photo preview at the tapped image. initViews runs from onFinishInflate, so setData
 * must come after inflation. The imageInfos list is shared by updateImages and both click
 * handlers, which rebuild full-size and preview URL lists from it on each tap. A grid tap on an
 * item that is not an ImageInfo goes to the blank-item listener. The grid and blank-item listeners
 * are released on detach and restored on attach.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.imageadapter.CoffeeGridAdapter;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.DynamicWidthImageView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PostImageGridView extends FrameLayout {

    private GridView imageGridView;
    private CoffeeGridAdapter imageAdapter;

    private DynamicWidthImageView oneImageCornerView;
    private DynamicWidthImageView oneImageView;

    /**
     * Called with a null view when a grid item that is not an image is tapped. It can be set
     * either directly or through setOnBlankItemClickListener.
     */
    public OnClickListener blankItemClickListener;

    private List<ImageInfo> imageInfos;

    private AdapterView.OnItemClickListener gridItemClickListener;
    /**
     * Holds the blank-item listener only between detach and the next attach.
     */
    private OnClickListener savedBlankItemClickListener;

    public PostImageGridView(Context context) {
        super(context);
    }

    public PostImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        oneImageView = (DynamicWidthImageView) findViewById(R.id.post_image_one_image_view);
        oneImageCornerView = (DynamicWidthImageView) findViewById(R.id.post_image_one_image_view_corner);
        imageGridView = (GridView) findViewById(R.id.post_image_grid_view);
        imageAdapter = new CoffeeGridAdapter(getContext());
        imageGridView.setAdapter(imageAdapter);
        // A single-image tap opens the preview at index 0, passing the full URL list and the
        // preview list.
        oneImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CourserApplication.getAppDelegate().onEvent("Picture");
                List<String> imageUrls = getPhotoURLStrs();
                List<ImageInfo> previewUrls = getPreviewURLImg();
                if (imageUrls != null && imageUrls.size() > 0) {
                    ActivityNavigator.openPhotoPreview(getContext(), imageUrls, previewUrls, 0);
                    GlobalData.getInstance().setFromFlag(2);
                }

            }
        });
        gridItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourserApplication.getAppDelegate().onEvent("Picture");
                Object tag = parent.getAdapter().getItem(position);
                // Only ImageInfo items open the preview. adjustPosition maps the grid position to
                // an image index, and a negative result opens nothing.
                if ((tag != null) && (tag instanceof ImageInfo)) {
                    int realPosition = imageAdapter.adjustPosition(position);
                    if (realPosition >= 0) {
                        List<String> imageUrls = getPhotoURLStrs();
                        if (imageUrls != null && imageUrls.size() > 0) {
                            ActivityNavigator.openPhotoPreview(getContext(), imageUrls, getPreviewURLImg(), realPosition);
                            GlobalData.getInstance().setFromFlag(2);
                        }
                    }
                } else {
                    if (blankItemClickListener != null) {
                        blankItemClickListener.onClick(null);
                    }
                }
            }
        };
        imageGridView.setOnItemClickListener(gridItemClickListener);
    }

    private void updateImages() {
        // A single null entry counts as empty, so all three views are hidden.
        if (imageInfos == null || imageInfos.size() == 0 || (imageInfos.size() == 1 && imageInfos.get(0) == null)) {
            oneImageView.setVisibility(View.GONE);
            oneImageCornerView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        } else {
            if (imageInfos.size() == 1) {
                imageGridView.setVisibility(View.GONE);
                oneImageView.setVisibility(View.VISIBLE);
                oneImageCornerView.setVisibility(View.VISIBLE);

                ImageInfo imageInfo = imageInfos.get(0);
                // The thumbnail is used when it has a non-empty URL, and its width and height also
                // size both image views.
                if ((imageInfo.thumbnail != null) && (!TextUtils.isEmpty(imageInfo.thumbnail.url))) {
                    imageInfo = imageInfo.thumbnail;
                }
                ImageUtils.setImageViewSize(oneImageView, imageInfo.width, imageInfo.height);
                ImageUtils.setImageViewSize(oneImageCornerView, imageInfo.width, imageInfo.height);

                // The placeholder background is set when loading starts and cleared on completion.
                // It stays in place if loading fails or is cancelled.
                ImageLoaderHelper.getInstance().displayImage(oneImageView, imageInfo.url, R.color.transparent, 0, true,new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        oneImageView.setBackgroundResource(R.drawable.pic_default_item);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        oneImageView.setBackgroundResource(R.color.transparent);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });


            } else {
                imageGridView.setVisibility(View.VISIBLE);
                oneImageView.setVisibility(View.GONE);
                oneImageCornerView.setVisibility(View.GONE);
                imageAdapter.setImages(imageInfos);
            }
        }
    }

    /**
     * 获取当前消息所带图片的URL
     */
    private List<String> getPhotoURLStrs() {
        // Returns null for a null or empty list. Null entries are skipped, and getPreviewURLImg
        // skips the same entries, so the two lists keep matching indices.
        List<String> photoURLStrs = null;
        if (null != imageInfos && 0 != imageInfos.size()) {
            photoURLStrs = new ArrayList<String>();
            for (ImageInfo photo : imageInfos) {
                if (null != photo) {
                    photoURLStrs.add(photo.url);
                }
            }
        }
        return photoURLStrs;
    }


    private List<ImageInfo> getPreviewURLImg() {
        List<ImageInfo> previewURLImg = null;
        if (null != imageInfos && 0 != imageInfos.size()) {
            previewURLImg = new ArrayList<ImageInfo>();
            for (ImageInfo photo : imageInfos) {
                if (null != photo) {
                    previewURLImg.add(photo.preview);
                }
            }
        }
        return previewURLImg;
    }


    @Override
    protected void onDetachedFromWindow() {
        // The listeners are released on detach and set again in onAttachedToWindow.
        savedBlankItemClickListener = blankItemClickListener;
        blankItemClickListener = null;
        imageGridView.setOnItemClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The saved listener is restored only if no new one was set while detached.
        if (blankItemClickListener == null) {
            blankItemClickListener = savedBlankItemClickListener;
        }
        savedBlankItemClickListener = null;
        imageGridView.setOnItemClickListener(gridItemClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Appends the image unless the list already contains an equal one, creating the list if
     * needed. For example, calling this with A and then B leaves two images, which switches the
     * display to the grid.
     */
    public void setData(ImageInfo image) {
        if (imageInfos == null) {
            imageInfos = new ArrayList<ImageInfo>();
        }
        if (!imageInfos.contains(image)) {
            imageInfos.add(image);
        }
        updateImages();
    }

    /**
     * Passing the same list object again does nothing, so changes made to that list after it was
     * set are not redrawn.
     */
    public void setData(List<ImageInfo> imageInfos) {
        if (this.imageInfos != imageInfos) {
            this.imageInfos = imageInfos;
            updateImages();
        }
    }

    public void setOnBlankItemClickListener(OnClickListener listener) {
        this.blankItemClickListener = listener;
    }
}
