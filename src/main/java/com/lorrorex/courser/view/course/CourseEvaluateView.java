/*
 * Provides a like and unlike panel, usually hosted in a Dialog supplied through setParentDialog.
 * Tapping like or unlike calls submitEvaluation, which checks connectivity and builds a GET url
 * from videoId and the session id. It then queues a GsonRequest and at once tells the listener the
 * vote was submitted and dismisses the dialog, without waiting for the reply. The reply later
 * reaches the listener as onEvaluateSucceeded or onEvaluateFailed. Tapping the background or the
 * cancel button only dismisses the dialog. setVideoId must supply a positive id first, or a vote
 * tap does nothing.
 */
package com.lorrorex.courser.view.course;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.lorrorex.xshchkt.R;

/**
 * 课程评价控件
 */
public class CourseEvaluateView extends RelativeLayout implements View.OnClickListener {

    /**
     * 评价类型
     */
    public static enum EvaluateType {
        /**
         * The type chooses between the praise url and the critical url, and it is passed back
         * unchanged in every callback.
         */
        Like,// 喜欢
        UnLike// 不喜欢
    }

    /**
     * 评价事件的回调接口
     */
    public interface EvaluateListener {
        /**
         * Fires as soon as the request is queued, before the server has answered.
         */
        void onEvaluateSubmit(EvaluateType type);//回调返回点击的类型

        void onEvaluateSucceeded(EvaluateType type);

        /**
         * Fires for a network error, a null response or a response that is not successful. It does
         * not fire when the common status handler has already dealt with the response.
         */
        void onEvaluateFailed(EvaluateType type);
    }

    /**
     * Defaults to 0, which blocks any request until setVideoId sets a positive value.
     */
    private int videoId;// 章节id
    private EvaluateListener listener;// 评价事件的回调

    public CourseEvaluateView(Context context) {
        super(context);
    }

    public CourseEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseEvaluateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Dialog parentDialog;// 父级弹框

    /**
     * 初始化控件中的每一个组件
     */
    private void initViews() {
        // 注册点击事件
        findViewById(R.id.evaluate_view).setOnClickListener(this);
        findViewById(R.id.courser_evaluate_like).setOnClickListener(this);
        findViewById(R.id.courser_evaluate_unlike).setOnClickListener(this);
        findViewById(R.id.view_evaluate_cancle_btn).setOnClickListener(this);
    }


    /**
     * 提交评价内容
     *
     * @param type 评价类型
     */
    private void submitEvaluation(final EvaluateType type) {
        // 判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            // With no network only a toast is shown, and no listener callback runs.
            ToastUtil.getInstance().show(getContext(), R.string.no_internet_available);
            return;
        }
        // 章节id 大于0
        if (videoId > 0) {
            String url;
            // Both url templates are filled in the same order: video id first, then session id.
            if (type == EvaluateType.Like) {
                // 拼接 喜欢url地址  章节id + 令牌
                url = String.format(ApiUrls.videoPraiseUrl, videoId, SignInUser.getInstance().getSessionId());
            } else {
                // 拼接 不喜欢的地址  章节id + 令牌
                url = String.format(ApiUrls.videoCriticalUrl, videoId, SignInUser.getInstance().getSessionId());
            }
            GsonRequest request = new GsonRequest(Request.Method.GET, url, ContractBase.class, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((ContractBase) response);
                }

                // When handleCommonStatus returns true for a non-null response, neither callback
                // runs. Otherwise, success needs a non-null response whose isSeccuss is true, and
                // every other case is reported as a failure.
                protected void handleResponse(ContractBase response) {
                    // 处理通用状态，已处理的不再继续
                    if (response == null || !CommonResponseHandler.handleCommonStatus(getContext(), response.status, response.error_info)) {
                        // 当接口的返回数据 正常返回
                        if (response != null && response.isSeccuss()) {
                            // 回调成功
                            onSubmitSucceeded(type);
                            // 加载失败
                        } else {
                            onSubmitFailed(type);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Transport errors show a toast built from the VolleyError and then report failure
                // for the same type.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 提示用户请求出错
                    ToastUtil.getInstance().show(getContext(), ErrorMessages.getNoNetworkMessage(error, getContext()), ToastUtil.ToastType.ERROR);
                    // 回调加载失败
                    onSubmitFailed(type);
                }
            });

            // The request goes to RequestManager with this view passed alongside it.
            RequestManager.add(request, this);
            // 通知观察者已提交
            if (listener != null) {
                listener.onEvaluateSubmit(type);
            }
            // 关闭父级
            if (parentDialog != null && parentDialog.isShowing()) {
                // The dialog closes right after queuing, and the result callbacks still reach the
                // listener later, because they use the listener field, not the dialog.
                parentDialog.dismiss();
            }
        }
    }

    /**
     * 加载失败
     *
     * @param type 传入的类型，喜欢或则不喜欢
     */
    private void onSubmitFailed(final EvaluateType type) {
        // Re-enables this view before passing the failure on.
        setEnabled(true);
        // 将当前的状态信息 通知到订阅者
        if (listener != null) {
            listener.onEvaluateFailed(type);
        }
    }

    /**
     * 成功时的回调
     *
     * @param type 传入的类型，喜欢或则不喜欢
     */
    private void onSubmitSucceeded(EvaluateType type) {
        if (listener != null) {
            listener.onEvaluateSucceeded(type);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.evaluate_view:
            // The background and the cancel button do the same thing: they close the parent dialog
            // if it is showing, and otherwise do nothing.
            case R.id.view_evaluate_cancle_btn:
                // 父级dialog
                if (parentDialog != null && parentDialog.isShowing()) {
                    parentDialog.dismiss();
                    return;
                }
                break;
            case R.id.courser_evaluate_like://点击喜欢 请求接口
                submitEvaluation(EvaluateType.Like);
                break;
            case R.id.courser_evaluate_unlike:// 点击不喜欢  请求接口
                submitEvaluation(EvaluateType.UnLike);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化组件
        initViews();
    }

    /**
     * 设置 事件回调的监听
     *
     * @param listener 评价事件的回调
     */
    public void setOnEvaluateListener(EvaluateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置父级dialog
     *
     * @param dialog 父级弹框
     */
    public void setParentDialog(Dialog dialog) {
        // The dialog is closed both after a vote is submitted and on a cancel tap.
        this.parentDialog = dialog;
    }

    /**
     * 设置当前的章节id
     */
    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
