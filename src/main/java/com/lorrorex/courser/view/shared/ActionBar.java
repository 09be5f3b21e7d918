/*
 * Builds the video action strip of download, share, favorite, evaluate and chat buttons over a
 * Course. After inflation, initViews binds and wires the children. setData stores the course, and
 * refreshItems then restyles every button from it, while setDownloadStatus redraws only the
 * download icon. Share, download and chat clicks go to an OnActionListener. The favorite item runs
 * its own request and reports back through onToggled. The evaluate button fades a vote panel in
 * and out, and the panel hides again after two seconds or as soon as a vote starts.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.AddDataEvent;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.bean.RemoveDataEvent;
import com.lorrorex.courser.fragment.mylexue.MyFocusCourserFragment;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.course.EvaluateView;
import com.lorrorex.xshchkt.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;

/**
 * 视频的动作条
 */
public class ActionBar extends RelativeLayout {

    /**
     * 下载动作的按钮。
     */
    private ActionBarItem downloadItem;

    /**
     * 分享动作的按钮。
     */
    private ActionBarItem shareItem;

    /**
     * 收藏的按钮。
     */
    private ActionBarItem favoriteItem;

    /**
     * 点评的按钮。
     */
    private ActionBarItem evaluateItem;

    /**
     * 直聊的按钮容器。
     */
    private LinearLayout chatLayout;

    /**
     * 评价按钮布局。
     */
    private EvaluateView evaluateView;

    /**
     * 评价按钮状态回调接口。
     */
    private EvaluateView.EvaluateListener evaluateListener;

    /**
     * 动作的回调接口。
     */
    private OnActionListener actionListener;

    /**
     * 当前视频的信息。
     */
    private Course course;

    /**
     * 当前播放视频的下载情况。
     */
    private boolean downloaded;

    public ActionBar(Context context) {
        super(context);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 创建收藏的url。
     * @param videoId 视频Id。
     * @param isFavorite 是否是收藏状态。
     * @return
     */
    private String buildVideoUrl(int videoId, boolean isFavorite) {
        // The string sent is the opposite of isFavorite: false formats "true" and true formats
        // "false", each with the video id and the signed-in session id. So the url that
        // refreshItems gives for the unselected state asks for "true", and its selectedUrl asks
        // for "false".
        return isFavorite ? String.format(ApiUrls.videoCollectUrl, videoId, "false", SignInUser.getInstance().getSessionId())
                : String.format(ApiUrls.videoCollectUrl, videoId, "true", SignInUser.getInstance().getSessionId());
    }

    /**
     * 刷新所有的按钮的状态。
     */
    private void refreshItems() {
        // Nothing happens until setData supplies a course. The child views must already be bound
        // by onFinishInflate.
        if (course != null) {
            //下载按钮
            downloadItem.setActionItemIcon( course.real_diamond_price > 0 || course.diamond_price > 0 ? R.drawable.toolbar_download_btn_disabled :
                    downloaded ? R.drawable.toolbar_download_btn_finish :
                    R.drawable.tab_download_btn_selector);
            // Price wins over download state, matching the icon above. If real_diamond_price or
            // diamond_price is above 0, both icon and text show disabled. For example,
            // diamond_price 5 with downloaded true is still disabled. With both prices at 0, the
            // icon is finished if downloaded, otherwise the normal selector.
            downloadItem.setActionItemText(course.real_diamond_price > 0 || course.diamond_price > 0 ? R.string.actionbar_download_disabled :
                    R.string.actionbar_download);

            //设置收藏按钮的url
            favoriteItem.configure(course.collect, buildVideoUrl(course.video_id, false), buildVideoUrl(course.video_id, true));

            // Once either vote is recorded, the item is locked and shows that vote's icon, with
            // praise winning if both are set. For example, praised false and criticaled true gives
            // the bad icon on a disabled item.
            if (course.praised || course.criticaled) {
                evaluateItem.setEnabled(false);
                evaluateItem.setActionItemIcon(course.praised ? R.drawable.toolbar_appraise_good_btn_selected : R.drawable.toolbar_appraise_bad_btn_selected);
            } else {
                evaluateItem.setEnabled(true);
                evaluateItem.setActionItemIcon(R.drawable.tab_good_btn_selector);
            }
            //设置评价的视频Id
            evaluateView.setVideoId(course.video_id);
        }
    }

    private void initViews() {
        downloadItem = (ActionBarItem)this.findViewById(R.id.view_shared_actionbar_download);
        shareItem = (ActionBarItem)this.findViewById(R.id.view_shared_actionbar_share);
        favoriteItem = (ActionBarItem)this.findViewById(R.id.view_shared_actionbar_favorite);
        chatLayout = (LinearLayout)this.findViewById(R.id.view_shared_actionbar_chat);

        evaluateItem = (ActionBarItem)this.findViewById(R.id.view_shared_actionbar_evaluate);
        evaluateView = (EvaluateView) this.findViewById(R.id.view_shared_actionbar_evalute_container);

        //赋值按钮的图标
        downloadItem.setActionItemIcon(R.drawable.tab_download_btn_selector);
        shareItem.setActionItemIcon(R.drawable.tab_share_btn_selector);

        //赋值按钮的文字
        downloadItem.setActionItemText(R.string.actionbar_download);
        shareItem.setActionItemText(R.string.actionbar_share);
        evaluateItem.setActionItemText(R.string.actionbar_evaluate);

        downloadItem.setOnClickListener(clickListener);
        shareItem.setOnClickListener(clickListener);
        chatLayout.setOnClickListener(clickListener);
        evaluateItem.setOnClickListener(clickListener);

        // evaluateCallback forwards to evaluateListener only when it is called. So
        // setOnEvaluateListener may be set before or after inflation.
        evaluateView.setOnEvaluateListener(evaluateCallback);

        // Favorite uses one text for both states, can be toggled back and forth (clickable true)
        // and plays the zoom animation. Its urls and current state arrive later through configure
        // in refreshItems.
        favoriteItem.setupItemFull(R.drawable.tab_collection_btn_selector,R.drawable.toolbar_collection_btn_default,
                R.string.actionbar_favorite, R.string.actionbar_favorite, true, true);
        // Only the toggle is acted on here. ActionBarItem already restores its own icon and text
        // on failure through refresh.
        favoriteItem.setOnActionListener(new ActionBarItem.ActionItemListener() {
            @Override
            public void onRequestStarted() {

            }

            @Override
            public void onToggled() {
                if (course != null) {
                    // ActionBarItem flips its own selected flag before calling onToggled. Flipping
                    // course.collect here keeps the course in step with the button.
                    course.collect = !course.collect;
                    if (course.collect) {
                        // A named event goes through the application delegate. Then an add event
                        // keyed by the focus fragment's simple class name is posted with the whole
                        // course. Unfavoriting posts a remove event carrying only the video id.
                        CourserApplication.getAppDelegate().onEvent("VideoCollect");
                        // 抛收藏的消息。
                        EventBus.getDefault().post(AddDataEvent.build(MyFocusCourserFragment.class.getSimpleName(), course));
                    } else {
                        // 去掉收藏
                        CourserApplication.getAppDelegate().onEvent("AbandonVideoCollect");
                        EventBus.getDefault().post(RemoveDataEvent.build(MyFocusCourserFragment.class.getSimpleName(), course.video_id));
                    }
                    // The toast follows the new value; for example, collect now true shows the
                    // favor success string.
                    ToastUtil.getInstance().showToast(getContext(),
                            course.collect ? R.string.course_main_dialog_favor_success : R.string.course_main_dialog_unfavor_success,
                            ToastUtil.ToastType.DONE);
                }
            }
            @Override
            public void onRequestFailed() {

            }
        });
    }

    /**
     * 点击事件。
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Share, download and chat are forwarded only when actionListener is set. Evaluate is
            // handled here and never reaches the listener. Share, Download and Chat are the only
            // ActionType values this class sends.
            switch (view.getId()) {
                case R.id.view_shared_actionbar_share://分享
                    if (actionListener != null)
                        actionListener.onAction(ActionType.Share);
                    break;
                case R.id.view_shared_actionbar_download://下载
                    if (actionListener != null) {
                        actionListener.onAction(ActionType.Download);
                    }
                    break;
                case R.id.view_shared_actionbar_evaluate://评价
                    // Only a fully shown panel, visible with alpha at least 1, is hidden. While it
                    // is still fading in, alpha is below 1, so a click starts showing it again.
                    if (evaluateView.getVisibility() == VISIBLE && evaluateView.getAlpha() >= 1.0f) {
                        //如果点评已经显示。
                        hideEvaluate();
                    } else {
                        //显示点评
                        showEvaluate();
                    }
                    break;
                case R.id.view_shared_actionbar_chat://直聊
                    if (actionListener != null) {
                        actionListener.onAction(ActionType.Chat);
                    }
                    break;
            }
        }
    };

    /**
     * 隐藏点评的任务。
     */
    private Runnable hideEvaluateTask = new Runnable() {
        @Override
        public void run() {
            //如果在显示点评的情况下则隐藏点评
            if (evaluateView != null && evaluateView.getVisibility() == VISIBLE) {
                ActionBar.this.hideEvaluate();
            }
        }
    };

    /**
     * 评价的监听器。包装一层。
     */
    private EvaluateView.EvaluateListener evaluateCallback = new EvaluateView.EvaluateListener() {
        @Override
        public void onVoteSuccess(EvaluateView.VoteType vote) {
            if (evaluateListener != null) {
                evaluateListener.onVoteSuccess(vote);
            }
        }

        @Override
        public void onVoteFailed(EvaluateView.VoteType vote) {
            if (evaluateListener != null) {
                evaluateListener.onVoteFailed(vote);
            }
        }

        @Override
        public void onVoteStart(EvaluateView.VoteType vote) {
            if (evaluateListener != null) {
                evaluateListener.onVoteStart(vote);
            }
            // Hiding when a vote starts also removes the pending two-second hide.
            hideEvaluate();
        }
    };

    /**
     * 显示评价视图，默认显示2s。
     */
    private void showEvaluate() {
        // Fades alpha to 1 over 300 ms, and VISIBLE is set only when the animation ends.
        ViewPropertyAnimator.animate(evaluateView).alpha(1f)
                .setDuration(300).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                evaluateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });

        // Schedules hideEvaluateTask two seconds from now. hideEvaluate removes any pending run of
        // it.
        postDelayed(hideEvaluateTask, 2000);
    }

    /**
     * 取消显示评价视图
     */
    private void hideEvaluate() {
        // Removing the pending task first keeps a scheduled hide from running again after this
        // one.
        removeCallbacks(hideEvaluateTask);

        ViewPropertyAnimator.animate(evaluateView).alpha(0f)
                .setDuration(300).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // GONE is set only after the fade to 0 finishes, so the panel disappears once it
                // is already invisible.
                evaluateView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
    }

    /**
     * 获取评价按钮。
     * @return
     */
    public ActionBarItem getEvaluteBtn() {
        return evaluateItem;
    }

    /**
     * 获取评价按钮的icon的图标。
     * @return
     */
    public ImageView getEvaluteImageView() {
        // Returns null until inflation has bound the evaluate item's views.
        return evaluateItem.getActionItemIconView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * 设置动作条的数据。
     * @param course 视频信息。
     */
    public void setData(Course course) {
        // Passing null leaves the button looks as they were, since refreshItems skips everything
        // when there is no course.
        this.course = course;

        refreshItems();
    }

    /**
     * 设置视频的下载信息。
     * @param info
     */
    public void setDownloadInfo(DownloadInfo info) {
        // Any non-null info counts as downloaded; its contents are not read.
        setDownloadStatus((info != null));
    }

    /**
     * 设置视频的下载状态。
     * @param downloaded
     */
    public void setDownloadStatus(boolean downloaded) {
        this.downloaded = downloaded;

        // Repeats the icon rule from refreshItems but leaves the text alone. With no course yet,
        // only downloaded decides the icon.
        downloadItem.setActionItemIcon(course != null && (course.real_diamond_price > 0 || course.diamond_price > 0) ? R.drawable.toolbar_download_btn_disabled :
                downloaded ? R.drawable.toolbar_download_btn_finish : R.drawable.tab_download_btn_selector);
    }

    /**
     * 设置动作的回调函数。
     * @param listener
     */
    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 评价按钮状态回调接口。
     * @param listener
     */
    public void setOnEvaluateListener(EvaluateView.EvaluateListener listener) {
        evaluateListener = listener;
    }

    /**
     * 视频播放的动作回调
     */
    public interface OnActionListener {
        /**
         * Called from clickListener on the UI thread with Share, Download or Chat.
         */
        void onAction(ActionType action);
    }

    /**
     * 视频的动作类型枚举。
     */
    public enum ActionType {
        Download, Favorite, Like, Unlike, Share, Question, Back, Chat, Evaluate
    }
}
