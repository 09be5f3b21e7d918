/*
 * Shows one inbox entry: a reply the user received, with the reply text, an optional first reply
 * image and a quote of the original post. onFinishInflate looks up the children, applies extra
 * spacing to the quote and image on newer platform levels, and installs two click handlers.
 * Tapping the image opens a photo preview built from imageInfos. Tapping the reply area builds a
 * Post and a PostCommentInfo, stores them in GlobalData and opens the reply screen. setData stores
 * the message and its reply images before bindData resets visibilities and fills the children, so
 * both handlers act on the message bound last.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.MyPostMessageData;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.DynamicWidthImageView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收件箱子项View
 */
public class MyPostMessageItemView extends LinearLayout {

    private PostHeaderView headerView;// 头部View
    private TextView repliedContentView;// 文字
    private DynamicWidthImageView repliedImageView;
    private DynamicWidthImageView repliedImageContainer;

    private View repliedContainer;
    private TextView originalPostView;
    /**
     * Assigned from the bound message's replied_image_content in setData; the two preview helpers
     * read it when the image is tapped.
     */
    private List<ImageInfo> imageInfos;// 缩略图

    private MyPostMessageData data; // 数据源

    public MyPostMessageItemView(Context context) {
        super(context);
    }

    public MyPostMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPostMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 初始化
    private void initViews() {
        headerView = (PostHeaderView) findViewById(R.id.mypostmessage_item_header_view);
        repliedContentView = (TextView) findViewById(R.id.mypostmessage_item_replied_content);
        repliedImageView = (DynamicWidthImageView) findViewById(R.id.mypostmessage_item_replied_imageview);
        repliedImageContainer = (DynamicWidthImageView) findViewById(R.id.mypostmessage_item_replied_imageview_container);
        originalPostView = (TextView) findViewById(R.id.mypostmessage_item_original_post);

        repliedImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A null or empty list means the message has no reply images, so the tap does
                // nothing; otherwise the preview starts at index 0, and the matching preview
                // entries are passed alongside.
                List<String> imageList = getPhotoURLStrs();
                if (imageList != null && imageList.size() > 0) {
                    // 跳转Activity
                    ActivityNavigator.openPhotoPreview(getContext(), imageList, getPreviewURLImg(), 0);
                    GlobalData.getInstance().setFromFlag(2);
                }
            }
        });

        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_padding_top);
        int marginTop = getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_margin_top);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_padding_bottom);
        getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_margin_bottom);
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_padding_left);
        int paddingRight = getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_padding_right);
        int margin_left = getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_margin_left);

        LinearLayout.LayoutParams params_original = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The quote box takes its left margin from the margin dimension and its right margin from
        // the right-padding dimension; params_image uses the same values so the image lines up
        // with the quote.
        params_original.setMargins(margin_left, marginTop, paddingRight, 0);
        RelativeLayout.LayoutParams params_image = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelOffset(R.dimen.my_post_message_original_image_height));
        params_image.setMargins(margin_left, marginTop, paddingRight, 0);
        // The spacing is applied only from API level 20 (KITKAT_WATCH) upward; on older levels the
        // quote and image keep the parameters from the layout file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            originalPostView.setLayoutParams(params_original);
            originalPostView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            repliedImageView.setLayoutParams(params_image);
            // The same params instance goes to both image views, so both get the fixed height and
            // the same margins.
            repliedImageContainer.setLayoutParams(params_image);
        }

        repliedContainer = findViewById(R.id.mypostmessage_item_replied_container);
        repliedContainer.setVisibility(View.VISIBLE);
        repliedContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    // The target Post carries only the post id and its owner; the rest of the
                    // reply is copied into a PostCommentInfo typed MSG_REPLIED.
                    Post post = new Post();
                    post.post_id = data.post_id;
                    post.user_id = data.post_owner;

                    GlobalData.getInstance().setSelectedPost(post);
                    // The message id is stored in GlobalData together with the selected post
                    // before navigation.
                    GlobalData.getInstance().setDeleteMsgId(data.msg_id);

                    PostCommentInfo info = new PostCommentInfo();
                    info.msg_type = MyPostMessageData.MSG_REPLIED;
                    info.user_id = data.user_id;
                    info.user_name = data.user_name;
                    info.post_time = data.post_time;
                    info.text_content = data.text_content;
                    if (data.replied_image_content != null) {
                        info.image_content = data.replied_image_content;
                    }
                    // A positive comment_id means the reply was to a comment, so both that id and
                    // replied_id are passed on. Otherwise replied_id becomes the comment id:
                    // comment_id 0 and replied_id 57 give info.comment_id 57 and leave
                    // info.replied_id unset.
                    if (data.comment_id > 0) {
                        info.comment_id = data.comment_id;
                        info.replied_id = data.replied_id;

                    } else {
                        info.comment_id = data.replied_id;

                    }
                    // The input flag is set in GlobalData before the reply screen opens.
                    GlobalData.getInstance().setShowInput(true);
                    ActivityNavigator.openReplyMoreWithFlag(getContext(), info, null, true);
                }
            }
        });
    }

    private void bindData() {
        // All three views are made visible first because an earlier bind may have hidden them; the
        // steps below hide only what the current message lacks.
        repliedImageView.setVisibility(View.VISIBLE);
        repliedImageContainer.setVisibility(View.VISIBLE);
        repliedContainer.setVisibility(View.VISIBLE);
        if (data != null) {
            headerView.setData(data);
            repliedContentView.setText(data.replied_content);

            // The image shows only when the list is non-null and non-empty and its first entry has
            // a non-empty url. Only that first image is displayed, sized from its width and
            // height; any other case hides both image views.
            if (data.replied_image_content != null && data.replied_image_content.size() > 0 && !TextUtils.isEmpty(data.replied_image_content.get(0).url)) {
                ImageUtils.setImageViewSize(repliedImageView, data.replied_image_content.get(0).width, data.replied_image_content.get(0).height);
                ImageUtils.setImageViewSize(repliedImageContainer, data.replied_image_content.get(0).width, data.replied_image_content.get(0).height);
                ImageLoaderHelper.getInstance().displayImage(repliedImageView, data.replied_image_content.get(0).url,
                        R.color.transparent, 0, true, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                // A placeholder background shows while loading and is replaced by
                                // a transparent one on success; on failure the placeholder stays.
                                repliedImageView.setBackgroundResource(R.drawable.pic_default_item);

                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                repliedImageView.setBackgroundResource(R.color.transparent);
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }
                        });
            } else {
                repliedImageView.setVisibility(View.GONE);
                repliedImageContainer.setVisibility(View.GONE);
            }
            // The original post's text is inserted into the post_message_original_content format
            // string.
            originalPostView.setText(String.format(this.getResources().getString(R.string.post_message_original_content), data.text_content));

            // A message without detail makes the reply area INVISIBLE rather than GONE, so it
            // still takes up its space in the row.
            if (data.isNotHasDetail()) {
                repliedContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Null entries are skipped. The result is null, not an empty list, when there are no images,
     * which the click handler checks for.
     */
    private List<String> getPhotoURLStrs() {
        List<String> photoURLStrs = null;
        if (imageInfos != null && imageInfos.size() != 0) {
            photoURLStrs = new ArrayList<String>();
            for (ImageInfo photoInfo : imageInfos) {
                if (photoInfo != null) {
                    photoURLStrs.add(photoInfo.url);
                }
            }
        }
        return photoURLStrs;
    }

    /**
     * Skips null entries in the same way as getPhotoURLStrs, so both lists stay aligned index by
     * index.
     */
    private List<ImageInfo> getPreviewURLImg() {
        List<ImageInfo> previewURLImg = null;
        if (imageInfos != null && imageInfos.size() != 0) {
            previewURLImg = new ArrayList<ImageInfo>();
            for (ImageInfo imgInfo : imageInfos) {
                if (imgInfo != null) {
                    previewURLImg.add(imgInfo.preview);
                }
            }
        }
        return previewURLImg;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(MyPostMessageData data) {
        this.data = data;
        // imageInfos is set before bindData, so a later tap previews this message's images; data
        // must not be null here.
        this.imageInfos = this.data.replied_image_content;
        bindData();
    }

    public void setOnDeleteMyMessageListener(PostHeaderView.DeleteMessageListener listener) {
        // A null listener is ignored, so any listener already set on the header stays in place.
        if (listener != null) {
            headerView.setOnDeleteMyMessageListener(listener);
        }
    }

}
