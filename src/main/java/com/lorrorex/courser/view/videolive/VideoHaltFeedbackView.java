/*
 * Shows a feedback panel whose button posts a playback-stall report to the video quality endpoint.
 * Callers first store the report fields with setRequestParams; clicking the button runs
 * sendFeedback, which builds the form map and queues a Volley GsonRequest through RequestManager,
 * tagged with the class name. A successful response shows a toast and hides the panel, and a
 * failure shows a no-internet toast. Only the AttributeSet constructor inflates the layout and
 * wires the button.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交视频不流畅相关信息-界面
 * 
 */
public class VideoHaltFeedbackView extends LinearLayout implements View.OnClickListener {

	/**
	 * Set by setRequestParams and never reset; while false, a click only logs a debug message.
	 */
	private boolean hasRequestParams; // 是否有 接口的 请求参数

	// 接口 所需参数
	private String uid;
	private String time;
	private String videoId; // 视频id
	private String cdnIp;
	private boolean isLive;
	private String netStatus;

	/**
	 * 未通过xml加载本view时 can be used
	 * 
	 * 
	 */
	public VideoHaltFeedbackView(Context context) {
		// Inflates nothing, so a view built this way has no children and no button.
		super(context);
	}

	/**
	 * 通过xml 使用到本View时, need use 此构造方法
	 * 
	 * 
	 */
	public VideoHaltFeedbackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateView(context);
	}

	private void sendFeedback() {
		if (hasRequestParams) {

			Response.ErrorListener error = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.getInstance().show(getContext(), getContext().getString(R.string.no_internet_available),
							ToastUtil.ToastType.DONE);
				}
			};

			Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
				@Override
				public void onResponse(ContractBase model) {
					ToastUtil.getInstance().show(getContext(), getContext().getString(R.string.api_common_success_tip),ToastUtil.ToastType.DONE);
					// Hidden only on success, so after a failure the panel stays visible and can
					// be clicked again.
					VideoHaltFeedbackView.this.setVisibility(View.GONE);
				}
			};

			Map<String, String> logParams = new HashMap<>();
			// uid is left out when null or empty; every other field is put even when null.
			if (!TextUtils.isEmpty(uid)) {
				logParams.put("uid", uid);
			}
			logParams.put("time", time);
			logParams.put("video_id", videoId);
			logParams.put("cnd_ip", cdnIp);
			// Sent as the text "true" or "false".
			logParams.put("is_live", String.valueOf(isLive));
			logParams.put("net_status", netStatus);
			RequestManager.add(
					new GsonRequest<ContractBase>(Request.Method.POST, ApiUrls.videoQualityClaimUrl,ContractBase.class , logParams, listener, error),
					VideoHaltFeedbackView.class.getSimpleName()
			);

		} else {
			LogUtils.debug(VideoHaltFeedbackView.class.getSimpleName(), "请先调用 setNetRequestParams 设置请求参数！ ");
		}
	}

	/**
	 * 关联xml
	 */
	private void inflateView(Context context) {

		// The layout is attached into this LinearLayout, and this view becomes the button's click
		// listener.
		LayoutInflater.from(context).inflate(R.layout.pop_vodeo_halt_feedback, this, true).findViewById(R.id.btn_tell_him)
				.setOnClickListener(this);

	}

	/**
	 * 设置接口 所需参数
	 */
	public void setRequestParams(String uid, String time, String videoId, String cdnIp, boolean isLive, String netStatus) {
		// Parameters are only stored here; nothing is sent until the button is clicked.
		hasRequestParams = true;

		this.uid = uid;
		this.time = time;
		this.videoId = videoId;
		this.cdnIp = cdnIp;
		this.isLive = isLive;
		this.netStatus = netStatus;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_tell_him:
				sendFeedback();
				break;
		}

	}

}
