/*
 * Drives the share, comment and praise buttons under a post card. onFinishInflate wires one click
 * listener to the three containers, and setData stores the post and refreshes the counts and the
 * praise look. Share either opens the share dialog at once or first loads the post's first image
 * into an off-screen ImageView behind a cancellable loading dialog. Praise flips the local state
 * and count immediately, then posts a PraiseTask to the main handler, which sends the request.
 * Each click is also reported to the registered OnActionOperatorListener with an ACTION_ code.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;

/**
 * 帖子卡片的操作区域
 *
 */
public class PostActionView extends LinearLayout {

    /**
     * Type codes passed to OnActionOperatorListener; this view itself sends only share, comment
     * and praise.
     */
    public static final int ACTION_SHARE = 0;// 分享
    public static final int ACTION_COMMENT = 1;// 评论
    public static final int ACTION_PRAISE = 2;// 赞
    public static final int ACTION_COMMENT_INFO = 3;
    public static final int ACTION_REPLY_INFO = 4;

    private View shareContainer;// 分享容器
    private View commentContainer;// 评论容器
    private View praiseContainer;// 赞的容器
    private TextView commentTitle;// 评论标题
    private TextView praiseTitle;// 赞的标题
    private ImageView praiseIcon;// 赞的图标

    private OnActionOperatorListener actionListener;// 操作事件监听

    /**
     * The most recently queued praise task, kept so that a second quick tap on the same post can
     * drop the first one before it runs.
     */
    private PraiseTask praiseTask;

    private Post post; // 数据源
    private Dialog shareDialog;
    /**
     * Never added to the layout; it is only the target for loading the share image, so the loader
     * can deliver the bitmap and the load can be cancelled by view.
     */
    private ImageView shareImageView;
    /**
     * Obtained on the first share that needs an image and shown again on later ones.
     */
    private Dialog loadingDialog ;


    public PostActionView(Context context) {
        super(context);
    }

    public PostActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 初始化
    private void initViews() {
        shareContainer = findViewById(R.id.post_action_share_container);
        commentContainer = findViewById(R.id.post_action_comment_container);
        praiseContainer = findViewById(R.id.post_action_praise_container);
        commentTitle = (TextView) findViewById(R.id.post_action_comment_title);
        praiseTitle = (TextView) findViewById(R.id.post_action_praise_title);
        praiseIcon = (ImageView) findViewById(R.id.post_action_praise_icon);


        shareContainer.setOnClickListener(clickListener);
        commentContainer.setOnClickListener(clickListener);
        praiseContainer.setOnClickListener(clickListener);
        shareImageView = new ImageView(getContext());
    }


    /**
     * 数据填充
     */
    private void bindData() {
        if (post != null) {
            // Zero comments shows the plain label; a positive count shows the formatted number
            // with 2dp of top padding.
            commentTitle.setText(post.getCommented() > 0 ? CourserUtils.formatCount(post.getCommented()) : "评论");
            commentTitle.setPadding(0, post.getCommented() > 0 ? DensityUtil.dpToPx(getContext(), 2) : DensityUtil.dpToPx(getContext(), 0), 0, 0);
            bindPraiseState();
        }
    }

    /**
     * 赞的绑定
     */
    private void bindPraiseState() {
        praiseTitle.setPadding(0, post.getPraisCount() > 0 ? DensityUtil.dpToPx(getContext(), 2) : DensityUtil.dpToPx(getContext(), 0), 0, 0);
        praiseTitle.setText(post.getPraisCount() > 0 ? CourserUtils.formatCount(post.getPraisCount()) : "赞");
        // The orange text color is chosen when either praised or isLocalPraised() is true; the
        // icon is chosen from getPraised().
        praiseTitle.setTextColor((post.praised || post.isLocalPraised()) ? Color.parseColor("#f37e00") : getResources().getColor(R.color.cafe_house_praise_text_color));
        praiseIcon.setImageResource(post.getPraised() ? R.drawable.list_coffee_praise_selected : R.drawable.list_coffee_praise_selector);
    }

    private void showShareDialog(){
        if (post != null) {
            // Used when the post has no images or its first image failed to load: the app icon
            // becomes both the UMImage and the bitmap stored in GlobalData for sharing.
            Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
            UMImage defalutMedia = new UMImage(getContext(), defaultIcon);
            GlobalData.getInstance().setSharedBitmap(defaultIcon);
            shareDialog = DialogUtils.showSharedDialog(getContext(), "", getContext().getString(R.string.post_card_shared_slogan),
                    post.share_url, defalutMedia, null, CustomSharedView.ShareKind.post);
            shareDialog.show();
        }
    }
  

    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post_action_share_container:
                    // 分享
                	CourserApplication.getAppDelegate().onEvent("SharePost");
                    if (post != null) {
                        // The listener hears about the share before any dialog logic, even when a
                        // dialog is already showing.
                        if (actionListener != null) {
                            actionListener.onActionOperated(ACTION_SHARE, post, null, null);
                        }

                        // If a share dialog is already on screen, the tap does nothing beyond the
                        // event and the listener call.
                        if (shareDialog != null && shareDialog.isShowing()){
                            break;
                        }

                        if(post.image_content == null || post.image_content.size() <= 0){
                            showShareDialog();
                            break;
                        }

                        // On the first image share the dialog comes from showLoadingDialog and
                        // gets a cancel listener that stops loading into shareImageView; on later
                        // shares the same dialog is simply shown again.
                        if(loadingDialog == null){
                            loadingDialog = DialogUtils.showLoadingDialog(getContext(),true);
                            if(loadingDialog != null){
                                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        if (shareImageView != null) {
                                            ImageLoader.getInstance().cancelDisplayTask(shareImageView);
                                        }
                                    }
                                });
                            }
                        }else {
                            loadingDialog.show();
                        }

                        // Only the first image is loaded. Whether it loads or fails, the loading
                        // dialog is dismissed and a share dialog opens; on success the loaded
                        // bitmap goes to GlobalData while the UMImage still uses the app icon.
                        ImageLoaderHelper.getInstance().displayImage(shareImageView,
                                post.image_content.get(0).url,
                                0,
                                0,
                                true,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        if(loadingDialog.isShowing()){
                                            loadingDialog.dismiss();
                                        }
                                        showShareDialog();

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        if(loadingDialog.isShowing()){
                                            loadingDialog.dismiss();
                                        }
                                        Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
                                        UMImage defalutMedia = new UMImage(getContext(), defaultIcon);
                                        GlobalData.getInstance().setSharedBitmap(bitmap);
                                        shareDialog = DialogUtils.showSharedDialog(getContext(), "", getContext().getString(R.string.post_card_shared_slogan),
                                                post.share_url, defalutMedia, null, CustomSharedView.ShareKind.post);
                                        shareDialog.show();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                }
                        );
                    }
                    break;
                case R.id.post_action_comment_container:
                    // 评论
                    if (actionListener != null) {
                        actionListener.onActionOperated(ACTION_COMMENT, post, null, null);
                    }
                    break;
                case R.id.post_action_praise_container:
                    // 赞
                    onPraiseClicked();
                    if (actionListener != null) {
                        actionListener.onActionOperated(ACTION_PRAISE, post, null, null);
                    }
                    break;
            }
        }
    };

    /**
     * 赞的点击事件
     */
    private void onPraiseClicked() {
        // When the user is not signed in, the login screen opens and nothing changes; when signed
        // in but offline, an error toast shows and nothing changes.
        if (!SignInUser.getInstance().isSignIn()) {
            // 未登录
            ActivityNavigator.openLoginHome(getContext());
        } else if (post != null) {
            // 已登录
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                ToastUtil.getInstance().showToast(getContext(), getContext().getString(R.string.no_internet_available), ToastUtil.ToastType.ERROR);
            } else {
                // 增加赞的数量
                post.praise_count = post.getPraised() ? post.praise_count - 1 : post.praise_count + 1;
                post.setPraised(!post.getPraised());
                bindPraiseState();

                // 请求服务器数据进行赞操作
                if (praiseTask != null && praiseTask.getPost() == post) {
                    CourserApplication.getMainHandler().removeCallbacks(praiseTask);
                }
                praiseTask = new PraiseTask(post);
                // Posting instead of calling run defers the request to a later pass of the main
                // looper, which is what gives removeCallbacks the chance to drop it.
                CourserApplication.getMainHandler().post(praiseTask);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the listener on detach, so the view no longer holds it once off the window.
        actionListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(Post post) {
        this.post = post;
        bindData();
    }

    private class PraiseTask implements Runnable {

        private Post post;

        public PraiseTask(Post post) {
            this.post = post;
        }

        public Post getPost() {
            return post;
        }

        @Override
        public void run() {
            // Network is checked again when the task runs; without it nothing is sent and the
            // local praise state stays flipped.
            if (post != null && NetworkUtil.isNetworkAvailable(getContext())) {
                // Tracks the number of praise requests in flight on the post itself.
                post.setPraiseRequestingCount(post.getPraiseRequestingCount() + 1);
                final Post post = this.post;
                // The state sent is read when the task runs, not when it was queued, and goes out
                // as 1 for praise or 0 for unpraise.
                final boolean praised = post.getPraised();
                String url = String.format(ApiUrls.postPraiseUrl, SignInUser.getInstance().getSessionId(), post.getPostID(), praised ? 1 : 0);
                // 赞
                GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(
                        Request.Method.GET,
                        url,
                        ContractBase.class,
                        null,
                        new Response.Listener<ContractBase>() {

                            @Override
                            public void onResponse(ContractBase baseContract) {
                                // handleCommonStatus gets the first look at the status; only when
                                // it returns false, or the body is null, is success or failure
                                // decided here, and a null body counts as failure.
                                if (baseContract == null || !CommonResponseHandler.handleCommonStatus(getContext(), baseContract.status, baseContract.error_info)) {
                                    if (baseContract != null && baseContract.isSeccuss()) {
                                        onPraiseSucceeded(post, praised);
                                    } else {
                                        onPraiseFailed(post, praised);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onPraiseFailed(post, praised);
                            }
                        });
                // The task itself is the tag the request is added under.
                RequestManager.add(request, this);
            }
        }

    }

    private void onPraiseSucceeded(Post post, boolean praised) {
    }

    private void onPraiseFailed(Post post, boolean praised) {
    }

    /**
     * 操作事件监听器
     */
    public interface OnActionOperatorListener {
        /**
         * comment and reply are null in every call made from this view.
         */
        public void onActionOperated(int type, Post post, PostCommentInfo comment, PostReplyInfo reply);
    }

    public void setOnActionOperatorListener(OnActionOperatorListener l) {
        this.actionListener = l;
    }
}
