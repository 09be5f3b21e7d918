/*
 * Shows a post's vote options as a list of PostOptionItemView rows with one submit button, and
 * sends the chosen option ids to the server. setData stores the post and calls renderOptions,
 * which restores earlier votes, reuses or inflates one row per option and sets the button text and
 * enabled state from post.isVoted(). Each row tap comes back through onOptionClicked, which for
 * single-choice posts unchecks the other rows and enables the button while something is checked.
 * The button either opens the result page or runs submitVote; on success the post is flagged voted
 * and re-rendered after a delay, which makes the rows read-only.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostOption;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片投票View
 */
public class PostOptionView extends LinearLayout implements PostOptionItemView.OptionClickListener {

    /**
     * Rows now in optionsContainer, in option order; rebuilt on each render and read by the vote,
     * click and validity logic.
     */
    private List<PostOptionItemView> optionViews;
    /**
     * Pool of inflated rows indexed by option position, kept across renders so option i reuses row
     * i instead of inflating a new one.
     */
    private List<PostOptionItemView> itemViews;
    private LayoutInflater inflater;
    private Post post;//卡片实体
    private Button submitButton;//提交按钮
    private LinearLayout optionsContainer;//投票容器
    private boolean canSubmit = false;//是否可以提交按钮

    public PostOptionView(Context context) {
        super(context);
    }

    public PostOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绘制卡片的投票布局
     * 1. 如果卡片数据为空，或者卡片没有相应选项，则隐藏布局
     * 2. 如果卡片投过票（post.isVoted()为true），则显示选中状态
     */
    private void renderOptions() {
        if (post == null || post.getOptions() == null || post.getOptions().size() == 0) {
            setVisibility(GONE);
            return;
        }
        //清除原有的选项
        optionsContainer.removeAllViews();
        // Cleared together with the container so it only holds the rows of this render.
        optionViews.clear();
        //显示多项选中
        markVotedOptions();
        optionsContainer.setVisibility(VISIBLE);
        // Starts true for a voted post so the show-result button stays enabled; otherwise it turns
        // true once any option is already checked.
        boolean hasChecked = post.isVoted();
        for (int i = 0; i < post.getOptions().size(); i++) {
            PostOption option = post.getOptions().get(i);
            PostOptionItemView view;
            //每次的选项框都用的相同的
            if (itemViews.size() > i && itemViews.get(i) != null) {
                view = itemViews.get(i);
            } else {
                view = (PostOptionItemView) inflater.inflate(R.layout.view_coffeehouse_post_optionitemview, null);
                itemViews.add(view);
            }
            // Even indexes get #f2f2f2 and odd ones #fbfbfb. Rows are enabled only while the post
            // has not been voted on.
            view.setData(option, i % 2 == 0 ? Color.parseColor("#f2f2f2") : Color.parseColor("#fbfbfb"), !post.isVoted(), this);
            optionViews.add(view);
            optionsContainer.addView(view);
            //如果用户是初次投票，则根据checkbox不同状态判断按钮是否可用
            //如果不是，则一直显示“查看投票结果”,并一直可用
            hasChecked = hasChecked ? hasChecked : option.isChecked;
        }
        //设置按钮文案
        submitButton.setText(!post.isVoted() ? R.string.post_card_option_submit_text : R.string.post_card_option_show_result_text);
        //设置按钮状态
        submitButton.setEnabled(hasChecked);
        setVisibility(VISIBLE);
    }

    /**
     * 弹出提示Toast
     */
    private void showSubmitError(int postId) {
        // A failure for a post this view no longer shows is ignored, so a late response never
        // touches another post's button.
        if (post != null && post.getPostID() == postId) {
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
            ToastUtil.getInstance().show(getContext(), R.string.post_card_option_submit_fail_text, ToastUtil.ToastType.ERROR);
        }
    }

    /**
     * 判断该选项是否已选，
     * 如果没有投票结果，则为false
     * 否则根据返回的vote_result进行判断
     */
    private boolean isOptionVoted(PostOption option) {
        // Linear scan of vote_result for the option's id; false when there is no option, no post
        // or no results.
        if (option == null) {
            return false;
        }
        if (post == null || post.vote_result == null || post.vote_result.length == 0) {
            return false;
        }
        for (int i = 0; i < post.vote_result.length; i++) {
            if (option.option_id == post.vote_result[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示用户曾投过的所有选项
     */
    private void markVotedOptions() {
        // Does nothing unless the post is voted and has a non-empty vote_result. Then every
        // option's isChecked is overwritten, so options absent from vote_result end up unchecked.
        if (post == null || post.getOptions() == null || post.getOptions().size() == 0 || !post.voted
                || post.vote_result == null || post.vote_result.length == 0) {
            return;//没有选项或未投过票
        }
        for (PostOption option : post.getOptions()) {
            option.isChecked = isOptionVoted(option);
        }
    }

    private void onVoteSuccess(int postId) {
        // The postId check skips all of this when the view was given another post while the
        // request was running.
        if (post != null && post.getPostID() == postId) {
            showVoteResult();
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
            post.voted = true;
            // After 800 ms on the main handler, renderOptions runs against whatever post is bound
            // then. That switches the button to the result text and disables the rows.
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderOptions();
                }
            }, 800);
        }

    }

    /**
     * 判断是否已经选择过投票
     *
     * @return 是否选择过
     */
    private boolean hasCheckedOption() {
        // Reads the live checkbox states of the current rows, not the options' isChecked flags.
        if (optionViews == null || optionViews.size() == 0) {
            return false;
        }
        for (PostOptionItemView itemView : optionViews) {
            if (itemView != null && itemView.getOptionCheckBox() != null && itemView.getOptionCheckBox().isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提交用户投票内容
     */
    private void submitVote() {
        // Checks run in order: a checked option, then a network connection, then a bound post.
        // Each failure returns before any request is built.
        if (!hasCheckedOption()) {
            ToastUtil.getInstance().show(getContext(), "请先投票", ToastUtil.ToastType.ERROR);
            return;//用户未选择
        } else if (!NetworkUtil.isNetworkConnected(getContext())) {
            ToastUtil.getInstance().show(getContext(), R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }
        if (post == null) {
            return;
        }
        final String votes = getVotes();//返回提交的投票选项,如 2,4,5
        if (!TextUtils.isEmpty(votes)) {
            // Disabled while the request runs. Every response and error path re-enables it, but
            // only if the same post is still bound.
            submitButton.setEnabled(false);
            final int postId = post.getPostID();
            // Session id, post id and the comma-joined option ids fill the URL template in that
            // order, e.g. post 17 with options 2 and 5 gives (session, 17, "2,5").
            String voteUrl = String.format(ApiUrls.postVoteUrl, SignInUser.getInstance().getSessionId(), postId, votes);
            RequestManager.add(new GsonRequest<ContractBase>(Request.Method.GET, voteUrl, ContractBase.class, null,
                    new Response.Listener<ContractBase>() {
                        @Override
                        public void onResponse(ContractBase response) {
                            // When the common status handler returns true, the response counts as
                            // handled there: the button is re-enabled and neither the success nor
                            // the error path runs.
                            if (response != null && CommonResponseHandler.handleCommonStatus(getContext(), response.status, response.error_info)) {
                                if (post != null && post.getPostID() == postId && submitButton != null) {
                                    submitButton.setEnabled(true);
                                }
                                return;
                            }
                            if (response != null && response.isSeccuss()) {
                                onVoteSuccess(postId);
                            } else {
                                showSubmitError(postId);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showSubmitError(postId);
                }
            }), this);
        }
    }

    /**
     * 跳转到投票详情页面
     */
    private void showVoteResult() {
        if (post == null || getContext() == null) {
            return;
        }
        ActivityNavigator.openSharedPost(getContext(), getContext().getResources()
                .getString(R.string.post_card_option_show_result_title), post.getVoteResultURL(), post);
    }

    /**
     * 返回提交的投票选项,如 2,4,5
     */
    private String getVotes() {
        // Joins the ids of checked rows with commas and drops the trailing comma: ids 2, 4 and 5
        // build "2,4,5," and return "2,4,5". Returns null when no row qualifies, which submitVote
        // treats as nothing to send.
        if (optionViews == null || optionViews.size() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (PostOptionItemView itemView : optionViews) {
            if (itemView != null && itemView.getOptionCheckBox() != null && itemView.getOptionCheckBox().isChecked()
                    && itemView.getOptionKey() != null) {
                sb.append(itemView.getOptionKey()).append(",");
            }
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : null;
    }

    private OnClickListener submitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (post != null) {
                // For a voted post the button only opens the result page; otherwise it submits the
                // vote.
                if (post.isVoted()) {
                    CourserApplication.getAppDelegate().onEvent("VoteResult");
                    showVoteResult();
                } else {
                    CourserApplication.getAppDelegate().onEvent("Vote");
                    submitVote();
                }
            }
        }
    };

    @Override
    public void onOptionClicked(View optionView) {
        if (post != null) {
            // Reset on every tap and recomputed from the rows, so the button reflects the state
            // after this click.
            canSubmit = false;
            if (post.getOptionType() == Post.OPTION_TYPE_SINGLE) {//单选,如果选择新的项，取消其他项并开放提交功能
                for (PostOptionItemView optionItemView : optionViews) {
                    if (optionItemView != null && optionItemView.getOptionCheckBox() != null) {
                        // Compared by identity with the checkbox passed from the tapped row, so
                        // only that row keeps its state; e.g. tapping row 2 unchecks rows 0, 1 and
                        // 3.
                        if (optionItemView.getOptionCheckBox() != optionView) {
                            optionItemView.getOptionCheckBox().setChecked(false);
                        }
                    }
                    if (optionItemView != null && optionItemView.getOptionCheckBox() != null) {
                        if (optionItemView.getOptionCheckBox().isChecked()) {
                            submitButton.setEnabled(true);
                            canSubmit = true;
                        }
                    }
                    if (!canSubmit) {
                        submitButton.setEnabled(false);
                    }
                }
            } else if (post.getOptionType() == Post.OPTION_TYPE_MULTIPLE) {//多选提交按钮需要选择项可用
                // Multiple choice leaves other rows untouched. The button ends enabled if any row
                // is checked, because once canSubmit is true the later disable step is skipped.
                for (PostOptionItemView optionItemView : optionViews) {
                    if (optionItemView != null && optionItemView.getOptionCheckBox() != null) {
                        if (optionItemView.getOptionCheckBox().isChecked()) {
                            submitButton.setEnabled(true);
                            canSubmit = true;
                        }
                    }
                    if (!canSubmit) {
                        submitButton.setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both lists are emptied on detach, so a later render inflates fresh rows instead of
        // reusing the old ones.
        if (optionViews != null) {
            optionViews.clear();
        }
        if (itemViews != null) {
            itemViews.clear();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lists and views are set up here, so setData must not run before inflation finishes. The
        // view stays hidden until renderOptions finds options.
        optionViews = new ArrayList<PostOptionItemView>();
        itemViews = new ArrayList<PostOptionItemView>();
        optionsContainer = (LinearLayout) findViewById(R.id.coffeehouse_options_container);
        inflater = LayoutInflater.from(getContext());
        submitButton = (Button) findViewById(R.id.coffeehouse_submit_vote);
        submitButton.setOnClickListener(submitListener);
        setVisibility(View.GONE);
    }

    public void setData(Post data) {
        post = data;
        renderOptions();
    }

}
