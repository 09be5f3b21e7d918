/*
 * Like/unlike control for one video. After inflation it registers itself as click listener on the
 * like and unlike containers, and each click goes through handleVote. A vote is sent only when the
 * network is up, the user is signed in and a positive video id has been set; otherwise it shows a
 * toast, opens the login screen or does nothing. The vote is a Volley GsonRequest queued through
 * RequestManager. The EvaluateListener hears onVoteStart right after queuing, then onVoteSuccess
 * or onVoteFailed from the response callbacks.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

public class EvaluateView extends LinearLayout implements View.OnClickListener {

    private EvaluateListener listener;

    /**
     * Must be set through setVideoId before voting. A zero or negative id makes handleVote return
     * without any listener call.
     */
    private int videoId;

    public EvaluateView(Context context) {
        super(context);
    }

    public EvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from onFinishInflate, once the XML children with these ids exist.
     */
    private void bindClickListeners() {
        findViewById(R.id.evaluate_like_container).setOnClickListener(this);
        findViewById(R.id.evaluate_unlike_container).setOnClickListener(this);
    }

    private void handleVote(final VoteType voteType) {
        //判断网络可用
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            ToastUtil.getInstance().showToast(getContext(), R.string.no_internet_available);
        } else {
            if (!SignInUser.getInstance().isSignIn()) {
                ActivityNavigator.openLoginHome(getContext());
            } else {
                if (videoId <= 0) {
                    return;
                }
                // Both endpoints take the video id and then the session id as format arguments.
                String url;
                if (voteType == VoteType.Like) {
                    // 点赞
                    url = String.format(ApiUrls.videoPraiseUrl, videoId, SignInUser.getInstance().getSessionId());
                } else {
                    //吐槽
                    url = String.format(ApiUrls.videoCriticalUrl, videoId, SignInUser.getInstance().getSessionId());
                }

                // A GET with no body; the session id is carried in the URL.
                GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(
                        Request.Method.GET,
                        url,
                        ContractBase.class,
                        null,
                        new Response.Listener<ContractBase>() {

                            @Override
                            public void onResponse(final ContractBase data) {
                                // A null body skips the common status handler and is reported as a
                                // failure. A non-null body goes to handleCommonStatus first; when
                                // that returns true, neither success nor failure is reported.
                                if (data == null || !CommonResponseHandler.handleCommonStatus(getContext(), data.status, data.error_info)) {
                                    if (null != data && data.isSeccuss()) {
                                        notifySuccess(voteType);
                                    } else {
                                        notifyFailure(voteType);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.getInstance().showToast(getContext(), ErrorMessages.getNoNetworkMessage(error, getContext()), ToastUtil.ToastType.ERROR);
                                // A request error shows a toast built from the VolleyError, then
                                // reports failure.
                                notifyFailure(voteType);
                            }
                        });
                // The request is queued before onVoteStart fires, so the listener hears of the
                // start only after submission.
                RequestManager.add(request, this);

                if (listener != null) {
                    listener.onVoteStart(voteType);
                }
            }
        }
    }

    private void notifyFailure(VoteType voteType) {
        // Re-enables the view on failure; the success path leaves the enabled state unchanged.
        setEnabled(true);
        if (listener != null) {
            listener.onVoteFailed(voteType);
        }
    }

    private void notifySuccess(VoteType voteType) {
        if (listener != null) {
            listener.onVoteSuccess(voteType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evaluate_like_container:
                handleVote(VoteType.Like);
                break;
            case R.id.evaluate_unlike_container:
                handleVote(VoteType.UnLike);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindClickListeners();
    }

    public void setOnEvaluateListener(EvaluateListener listener) {
        this.listener = listener;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Chooses the endpoint in handleVote and is passed back unchanged to every listener callback.
     */
    public static enum VoteType {
        Like,//点赞
        UnLike //吐槽
    }

    public static interface EvaluateListener {
        void onVoteSuccess(VoteType voteType);

        void onVoteFailed(VoteType voteType);

        void onVoteStart(VoteType voteType);
    }

}
