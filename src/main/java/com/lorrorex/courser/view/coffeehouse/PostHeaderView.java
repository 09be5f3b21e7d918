/*
 * Draws the header row of a coffeehouse card for one of three bound sources: a post alone, a
 * comment together with its post, or a message about the user's posts. The header shows the
 * avatar, gender icon, name, relative time, floor number, reply type and owner badge. Binding must
 * come after onFinishInflate, because initViews fills the child-view fields that every bind method
 * writes into. Tapping the avatar opens a photo preview. Tapping the operation view opens a
 * report/delete menu; its choices build a GET URL from whichever objects are bound and queue it
 * through RequestManager. Delete results show a toast, and on success the matching caller-supplied
 * listener is called.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.chat.AudioPlayerHelper;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.MyPostMessageData;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.TextUtils;

public class PostHeaderView extends RelativeLayout {

    private CircularImage avatarView;
    private ImageView genderIcon;
    private TextView userNameView;
    private TextView postTimeView;
    private TextView postStairView;
    private TextView repliedTypeView;
    private View operationView;
    private View commonLine;

    private View ownerContainer;


    /**
     * The combination of these three fields picks the behaviour. A comment with a post means a
     * comment, a post alone means a post, and a message means a message. The avatar tap checks
     * message first, while the menu, report and delete paths check comment plus post, then post,
     * then message.
     */
    private Post post;
    private PostCommentInfo comment;
    private MyPostMessageData message;
    /**
     * bindPostAndComment sets this to true when the comment author's user_id equals the post
     * author's. bindPostWithOwner takes it from the caller.
     */
    private boolean isOwner;

    private DeleteMessageListener deleteMessageListener;
    private DeleteCommentListener deleteCommentListener;
    private MoreOperationListener moreOperationListener;

    private boolean isMessageBound, isPostBound;

    /**
     * deleteContent fills one of these with the object it is deleting. The response callback then
     * tests comment, post and message in that order to pick which success or failure handler runs.
     */
    private Post deletingPost;
    private PostCommentInfo deletingComment;
    private MyPostMessageData deletingMessage;

    private String deleteUrl;

    public PostHeaderView(Context context) {
        super(context);
    }

    public PostHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private String getDrawableUri(int sex) {
        return "drawable://" + CourserUtils.getDefaultAvatarRes(sex);
    }


    /**
     * Does nothing when message is null. Assistants and teachers get the red name colour. An anonymous
     * sender gets the sex-based default avatar and the anonymous name.
     */
    private void bindMessage() {
        if (message != null) {
            isMessageBound = true;
            commonLine.setVisibility(View.VISIBLE);

            // Made visible here first; further down it is switched to INVISIBLE when the message
            // has no detail.
            repliedTypeView.setVisibility(VISIBLE);


            // sex 0 picks the boy icon, 1 the girl icon, and any other value the unknown icon.
            // bindPost and bindComment use the same mapping.
            genderIcon.setImageResource(message.sex == 0 ? R.drawable.coffee_sex_boy :
                    (message.sex == 1 ? R.drawable.coffee_sex_girl : R.drawable.coffee_sex_unknow));

            if (message.isAnonymous()) { // 匿名情况,头像显示默认图片

                int defaultRes = getDefaultAvatar(message.sex);
                avatarView.setImageResource(defaultRes);

                userNameView.setText(R.string.defult_anonymous_name);
                userNameView.setTextColor(getContext().getResources().getColor(R.color.post_card_username_normal_color));
            } else {
                // Assistants and teachers get the red colour; every other role gets the normal
                // colour.
                userNameView.setTextColor(getContext().getResources().getColor(
                        (message.role == MyPostMessageData.ROLE_ASSISTANT || message.role == MyPostMessageData.ROLE_TEACHER) ? R.color.post_card_username_red_color :
                                R.color.post_card_username_normal_color));
                // A null or empty user_name falls back to the default user name string.
                userNameView.setText(TextUtils.isEmpty(message.user_name) ?
                        getContext().getResources().getString(R.string.defult_user_name)
                        : message.user_name);

                // A missing user_icon sends a null URL. The loader also receives the no-avatar
                // resource and the sex-based default resource.
                ImageLoaderHelper.getInstance().displayImage(avatarView, message.user_icon == null ? null : message.user_icon.url, CourserUtils.getNoAvatarRes(),
                        CourserUtils.getDefaultAvatarRes(message.sex));
            }
            // post_time is a long in seconds, so 1500000000 becomes 1500000000000 ms.
            postTimeView.setText(DateUtils.formatRelativeDate(getContext(), new Date(message.post_time * 1000)));

            // INVISIBLE rather than GONE keeps the space the reply text would take, so the header
            // layout does not shift between rows.
            if (message.isNotHasDetail()) {
                repliedTypeView.setVisibility(View.INVISIBLE);
            } else {
                repliedTypeView.setVisibility(View.VISIBLE);
                // MSG_POST shows the "commented on you" text; any other value shows "replied to
                // you".
                repliedTypeView.setText(message.msg_type == MyPostMessageData.MSG_POST ? getResources().getString(R.string.post_message_comment_you) :
                        getResources().getString(R.string.post_message_replied_you));
            }


            // The owner badge shows only for a non-anonymous post owner, so an anonymous author is
            // never marked as the owner.
            if (message.isPostOwner() && !message.isAnonymous()) {
                ownerContainer.setVisibility(VISIBLE);
            } else {
                ownerContainer.setVisibility(GONE);
            }

        }
    }

    /**
     * Does nothing when post is null. The owner badge follows isOwner alone, and no floor number
     * or reply type is set here.
     */
    private void bindPost() {
        if (post != null) {
            isPostBound = true;
            commonLine.setVisibility(View.VISIBLE);

            genderIcon.setImageResource(post.getSex() == 0 ? R.drawable.coffee_sex_boy :
                    (post.getSex() == 1 ? R.drawable.coffee_sex_girl : R.drawable.coffee_sex_unknow));

            if (post.isAnonymous()) { // 匿名情况,头像显示默认图片

                int defaultRes = getDefaultAvatar(post.getSex());
                avatarView.setImageResource(defaultRes);

                userNameView.setText(R.string.defult_anonymous_name);
                userNameView.setTextColor(getContext().getResources().getColor(R.color.post_card_username_normal_color));
            } else {
                ImageLoaderHelper.getInstance().displayImage(avatarView, post.getUserIcon() == null ? null : post.getUserIcon().url, CourserUtils.getNoAvatarRes(),
                        CourserUtils.getDefaultAvatarRes(post.getSex()));

                userNameView.setTextColor(getContext().getResources().getColor(
                        (post.getRole() == Post.ROLE_ASSISTANT || post.getRole() == Post.ROLE_TEACHER) ? R.color.post_card_username_red_color :
                                R.color.post_card_username_normal_color));
                userNameView.setText(TextUtils.isEmpty(post.user_name) ?
                        getContext().getResources().getString(R.string.defult_user_name)
                        : post.getUserName());
            }

            // Multiplying by 1000L makes the product a long, so a seconds value is converted to
            // milliseconds without int overflow.
            postTimeView.setText(DateUtils.formatRelativeDate(getContext(), new Date((post.getPostTime() * 1000L))));
            ownerContainer.setVisibility(isOwner ? VISIBLE : GONE);
        }
    }

    private int getDefaultAvatar(int sex) {
        return CourserUtils.getDefaultAvatarRes(sex);
    }

    /**
     * Does nothing when comment is null. Unlike the post and message headers it hides commonLine
     * and shows the floor number. An anonymous comment always hides the owner badge; any other
     * comment follows isOwner.
     */
    private void bindComment() {
        if (comment != null) {
            commonLine.setVisibility(View.GONE);
            genderIcon.setImageResource(comment.sex == 0 ? R.drawable.coffee_sex_boy :
                    (comment.sex == 1 ? R.drawable.coffee_sex_girl : R.drawable.coffee_sex_unknow));

            if (comment.isAnonymous()) { // 匿名情况,头像显示默认图片
                int defaultRes = getDefaultAvatar(comment.sex);
                avatarView.setImageResource(defaultRes);
                userNameView.setText(R.string.defult_anonymous_name);
                userNameView.setTextColor(getContext().getResources().getColor(R.color.post_card_username_normal_color));

                //匿名的隐藏
                ownerContainer.setVisibility(GONE);

            } else {
                // 匿名情况下，不显示owner标识
                ownerContainer.setVisibility(isOwner ? VISIBLE : GONE);

                ImageLoaderHelper.getInstance().displayImage(avatarView, comment.user_icon == null ? null : comment.user_icon.url, CourserUtils.getNoAvatarRes(),
                        CourserUtils.getDefaultAvatarRes(comment.sex));

                userNameView.setTextColor(getContext().getResources().getColor(
                        (comment.role == Post.ROLE_ASSISTANT || comment.role == Post.ROLE_TEACHER) ? R.color.post_card_username_red_color :
                                R.color.post_card_username_normal_color));
                userNameView.setText(TextUtils.isEmpty(comment.user_name) ?
                        getContext().getResources().getString(R.string.defult_user_name)
                        : comment.user_name);
            }

            postTimeView.setText(DateUtils.formatRelativeDate(getContext(), new Date((comment.post_time * 1000L))));
            // The floor number is the stair value followed by the character 楼, so stair 3 shows
            // "3楼".
            postStairView.setText(comment.stair + "楼");
            postStairView.setVisibility(VISIBLE);
        }
    }

    /**
     * Runs from onFinishInflate, so every id looked up here must exist in the inflated layout.
     * repliedTypeView starts GONE, and only bindMessage makes it visible.
     */
    private void initViews() {
        avatarView = (CircularImage) findViewById(R.id.post_header_user_avatar);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // sex stays 0 when nothing is bound. An anonymous sender gives the drawable URI
                // and a null name. A non-anonymous sender without an icon leaves both the URL and
                // the name null.
                int sex = 0;
                String userUrl = null;
                String userName = null;
                if (message != null) {
                    sex = message.sex;
                    if (message.isAnonymous()) {
                        userUrl = getDrawableUri(message.sex);
                        userName = null;
                    } else {
                        if (message.user_icon != null) {
                            userUrl = message.user_icon.url;
                            userName = message.user_name;
                        }
                    }
                } else if (comment != null) {
                    sex = comment.sex;
                    if (comment.isAnonymous()) {
                        userUrl = getDrawableUri(comment.sex);
                        userName = null;
                    } else {
                        if (comment.user_icon != null) {
                            userUrl = comment.user_icon.url;
                            userName = comment.user_name;
                        }
                    }
                } else if (post != null) {
                    sex = post.getSex();
                    if (post.isAnonymous()) {
                        userUrl = getDrawableUri(post.getSex());
                        userName = null;
                    } else {
                        if (post.getUserIcon() != null) {
                            userUrl = post.getUserIcon().url;
                            userName = post.getUserName();
                        }
                    }
                }
                // This is android.text.TextUtils, named in full because the file imports a
                // different TextUtils. Any still-empty URL becomes the sex-based default avatar
                // URI, so the preview always gets one non-empty entry.
                if (android.text.TextUtils.isEmpty(userUrl)) {
                    userUrl = "drawable://" + CourserUtils.getDefaultAvatarRes(sex);
                }

                GlobalData.getInstance().setCanQuitChatroom(false);
                GlobalData.getInstance().setImageUrl(userUrl);
                GlobalData.getInstance().setTeacherName(userName);
                List<String> urls = new ArrayList<String>();
                urls.add(userUrl);
                // The preview gets a one-element list opened at index 0, with the user name, which
                // may be null, as the last argument.
                ActivityNavigator.openPhotoPreviewTitled(getContext(), urls, null, 0, userName);

            }
        });
        genderIcon = (ImageView) findViewById(R.id.post_header_user_gender_icon);
        userNameView = (TextView) findViewById(R.id.post_header_user_name);
        postTimeView = (TextView) findViewById(R.id.post_header_post_time);
        postStairView = (TextView) findViewById(R.id.post_header_post_stair);
        repliedTypeView = (TextView) findViewById(R.id.post_header_post_replied_type);
        repliedTypeView.setVisibility(View.GONE);

        operationView = findViewById(R.id.post_header_operation_view);
        commonLine = findViewById(R.id.post_header_common_line);

        ownerContainer = findViewById(R.id.post_header_owner_container);
        operationView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu opens only when something is bound, and any playing audio is stopped
                // first. The report option is always offered. The delete flag comes from
                // comment.owner for a comment, post.isOwner() for a post, and is true for a
                // message.
                if (post != null || message != null || comment != null) {
                    if (AudioPlayerHelper.getInstance().isPlaying()) {
                        AudioPlayerHelper.getInstance().finish();
                    }
                    CourserApplication.getAppDelegate().onEvent("MoreMenu");
                    if (comment != null && post != null) {
                        showMoreMenu(true, comment.owner);
                    } else if (post != null) {
                        showMoreMenu(true, post.isOwner());
                    } else {
                        showMoreMenu(true, true);
                    }
                }
            }
        });
    }

    /**
     * The first selector starts the report path: a signed-out user is sent to the login screen,
     * otherwise a confirmation dialog leads to reportPost. The second selector shows a delete
     * confirmation that leads to deleteContent.
     */
    private void showMoreMenu(boolean isReport, boolean isDeleteOp) {
        DialogUtils.showReportDeleteDialog(getContext(), isReport, isDeleteOp, new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_custom_selector_first:
                        if (!SignInUser.getInstance().isSignIn()) {
                            ActivityNavigator.openLoginHome(getContext());
                            return;
                        }
                        CourserApplication.getAppDelegate().onEvent("ReportContent");
                        DialogUtils.showCustomAlertDialog(getContext(), R.string.coffeehouse_report_text,
                                R.string.coffeehouse_report_content_text, new ConfirmDialog.OnDialogButtonListener() {

                                    @Override
                                    public void onButtonClick(ConfirmDialog.DialogButton which) {
                                        switch (which) {
                                            case Ok:
                                                reportPost();
                                                break;
                                        }
                                    }
                                });
                        break;
                    case R.id.view_custom_selector_second:
                        CourserApplication.getAppDelegate().onEvent("DeleteContent");
                        // The dialog text is the post text when a post is bound without a comment.
                        // Otherwise it is the comment text when no message is bound, and the
                        // post-message text when one is.
                        DialogUtils.showCustomAlertWithText(getContext(), (post != null && comment == null) ? getResources().getString(R.string.coffeehouse_delete_post_text) :
                                (message == null ? getResources().getString(R.string.coffeehouse_delete_comment_text) : getResources().getString(R.string.coffeehouse_delete_postmessage_text)),
                                "", new ConfirmDialog.OnDialogButtonListener() {

                                    @Override
                                    public void onButtonClick(ConfirmDialog.DialogButton which) {
                                        switch (which) {
                                            case Ok:
                                                deleteContent();
                                                break;
                                        }
                                    }
                                });
                        break;

                }
            }
        });
    }


    /**
     * Shows the network error toast and stops when there is no connection. The report toast is
     * shown before the request is built. The URL choice follows the same comment-plus-post, post,
     * message order as the menu, and the method returns when nothing is bound.
     */
    private void reportPost() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil.getInstance().show(getContext(), R.string.no_internet_available, ToastType.ERROR);
            return;
        }
        ToastUtil.getInstance().show(getContext(), R.string.coffeehouse_report_toast_text, ToastType.ATTENTION);
        String url = null;
        if (post != null && comment != null) {
            url = String.format(ApiUrls.postReportCommentUrl, SignInUser.getInstance().getSessionId(), post.getPostID(), comment.comment_id);
        } else if (post != null) {
            url = String.format(ApiUrls.postReportUrl, SignInUser.getInstance().getSessionId(), post.getPostID());
        } else if (message != null) {
            // A comment_id of 0 picks the comment-report URL, with replied_id in the comment slot.
            // Any other comment_id picks the reply-report URL, which carries both comment_id and
            // replied_id.
            if (message.comment_id == 0) {
                url = String.format(ApiUrls.postReportCommentUrl, SignInUser.getInstance().getSessionId(), message.post_id, message.replied_id);
            } else {
                url = String.format(ApiUrls.postReportReplyUrl, SignInUser.getInstance().getSessionId(), message.post_id, message.comment_id, message.replied_id);
            }
        } else {
            return;
        }

        // Captured in a final local, so the callbacks get the post that was bound when the request
        // was sent even if the view is rebound before the response arrives.
        final Post currentPost = post;


        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET, url,
                ContractBase.class, null, new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                // When the shared status handler returns true, it has dealt with the response and
                // nothing else runs.
                if (response != null && CommonResponseHandler.handleCommonStatus(getContext(), response.status, response.error_info)) {
                    return;
                }
                if (response != null && response.isSeccuss()) {
                    onPostUpdated(currentPost);
                } else {
                    onPostRefreshed(currentPost);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onPostRefreshed(currentPost);

            }
        });

        RequestManager.add(request, PostHeaderView.this);
    }

    private void onPostUpdated(Post post) {

    }

    private void onPostRefreshed(Post post) {

    }

    /**
     * Uses the same network check as reportPost and the same comment-plus-post, post, message
     * priority. It records the target in the matching deleting field and the URL in deleteUrl,
     * then sends a GET request.
     */
    private void deleteContent() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil.getInstance().show(getContext(), R.string.no_internet_available, ToastType.ERROR);
            return;
        }
        if (post != null || message != null || comment != null) {
            if (comment != null && post != null) {
                deletingComment = comment;
                deleteUrl = String.format(ApiUrls.postDeleteCommentUrl, SignInUser.getInstance().getSessionId(), post.getPostID(), comment.comment_id);
            } else if (post != null) {
                deletingPost = post;
                deleteUrl = String.format(ApiUrls.postDeleteUrl, SignInUser.getInstance().getSessionId(), post.getPostID());
            } else {
                deletingMessage = message;
                deleteUrl = String.format(ApiUrls.postMsgClearIdUrl, SignInUser.getInstance().getSessionId(), message.msg_id);
            }

            Response.Listener<ContractBase> responseListener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase response) {
                    if (response != null && CommonResponseHandler.handleCommonStatus(getContext(), response.status, response.error_info)) {
                        return;
                    }
                    // A successful response calls the success handler for the recorded kind; any
                    // other non-null or null response calls that kind's failure handler.
                    if (response != null && response.isSeccuss()) {
                        if (deletingComment != null) {
                            onCommentDeleted(deletingComment);
                        } else if (deletingPost != null) {
                            onPostDeleted(deletingPost);
                        } else {
                            onMessageDeleted(deletingMessage);
                        }
                    } else {
                        if (deletingComment != null) {
                            onCommentDeleteFailed(deletingComment);
                        } else if (deletingPost != null) {
                            onPostDeleteFailed(deletingPost);
                        } else {
                            onMessageDeleteFailed(deletingMessage);
                        }
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport error always goes to onPostDeleteFailed. That handler shows the
                    // same failure toast as the comment and message failure handlers.
                    onPostDeleteFailed(deletingPost);
                }
            };
            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET, deleteUrl,
                    ContractBase.class, null, responseListener, errorListener);
            RequestManager.add(request, PostHeaderView.this);
        }
    }

    /**
     * The success toast is followed by the delete-comment listener, but only when both the comment
     * and the listener are non-null.
     */
    private void onCommentDeleted(PostCommentInfo comment) {
        if (getContext() != null) {
            ToastUtil.getInstance().show(getContext(), "删除成功", ToastType.DONE);
            if ((comment != null) && (deleteCommentListener != null)) {
                deleteCommentListener.onDeleteComment(comment);
            }
        }
    }

    private void onCommentDeleteFailed(PostCommentInfo comment) {
        if (getContext() != null) {
            ToastUtil.getInstance().show(getContext(), "删除失败", ToastType.ERROR);
        }
    }

    /**
     * A deleted post is reported to the more-operation listener; there is no separate post-delete
     * listener.
     */
    private void onPostDeleted(Post post) {
        if (getContext() != null) {
            ToastUtil.getInstance().show(getContext(), "删除成功", ToastType.DONE);
            if ((post != null) && (moreOperationListener != null)) {
                moreOperationListener.onMoreOperation(post);
            }
        }
    }

    private void onPostDeleteFailed(Post post) {
        if (getContext() != null) {
            ToastUtil.getInstance().show(getContext(), "删除失败", ToastType.ERROR);
        }
    }

    private void onMessageDeleted(MyPostMessageData message) {
        if (getContext() != null) {
            ToastUtil.getInstance().show(getContext(), "删除成功", ToastType.DONE);
            if ((message != null) && (deleteMessageListener != null)) {
                deleteMessageListener.onDeleteMessage(message);
            }
        }
    }

    private void onMessageDeleteFailed(MyPostMessageData message) {
        if (getContext() != null) {
            ToastUtil.getInstance().show(getContext(), "删除失败", ToastType.ERROR);
        }
    }

    /**
     * Both arguments must be non-null, because user_id is read from each. For example,
     * post.user_id 42 and comment.user_id 42 give isOwner true, so the badge shows unless the
     * comment is anonymous. Only bindComment runs.
     */
    public void bindPostAndComment(Post post, PostCommentInfo comment) {
        this.post = post;
        this.comment = comment;
        this.isOwner = post.user_id == comment.user_id;
        bindComment();
    }

    public void bindPostWithOwner(Post post, boolean owner) {
        this.post = post;
        this.isOwner = owner;
        bindPost();
    }

    public void setOnDeleteMyMessageListener(DeleteMessageListener listener) {
        this.deleteMessageListener = listener;
    }

    public void setDeleteCommentListener(DeleteCommentListener listener) {
        this.deleteCommentListener = listener;
    }

    public void setOnMoreOperationListener(MoreOperationListener listener) {
        this.moreOperationListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * A post or comment bound earlier stays set. The avatar tap will use the message, while the
     * menu, report and delete paths still prefer the post and comment.
     */
    public void setData(MyPostMessageData message) {
        this.message = message;
        bindMessage();
    }

    /**
     * Binds with isOwner false, so a post set this way never shows the owner badge.
     */
    public void setData(Post post) {
        bindPostWithOwner(post, false);
    }

    /**
     * Called only after a post is deleted successfully.
     */
    public interface MoreOperationListener {
        public void onMoreOperation(Post post);
    }

    /**
     * Called only after a message is deleted successfully.
     */
    public interface DeleteMessageListener {
        public void onDeleteMessage(MyPostMessageData message);
    }

    /**
     * Called only after a comment is deleted successfully.
     */
    public interface DeleteCommentListener {
        public void onDeleteComment(PostCommentInfo comment);
    }
}
