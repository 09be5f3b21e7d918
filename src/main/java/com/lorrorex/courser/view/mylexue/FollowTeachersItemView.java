/*
 * Shows one followed teacher in a list with avatar, play count, fan count, video count and an
 * unfollow button. Children are bound in onFinishInflate, and setTeacher then stores the teacher
 * and the following flag and fills the row. Tapping unfollow sends a GET request through Volley.
 * On success a toast is shown and a RemoveDataEvent is posted on the EventBus so listeners can
 * drop the row; failures show an error toast.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RemoveDataEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

/**
 * Description:我的关注的单个导师样式
 */
public class FollowTeachersItemView extends LinearLayout {

    private TextView nameText;
    private TextView playTimesText;
    private TextView fansText;
    private TextView videoCountText;
    private CircularImage avatarView;
    private View centerDivider;
    private View longDivider;
    /**
     * Current row data, read both when binding and again when an unfollow response arrives.
     */
    private Teacher teacher;
    /**
     * Chooses which of the two dividers the row shows.
     */
    private boolean following;

    public FollowTeachersItemView(Context context) {
        super(context);
    }

    public FollowTeachersItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowTeachersItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.teacher_name);
        playTimesText = (TextView) findViewById(R.id.teacher_video_paly_times);
        fansText = (TextView) findViewById(R.id.teacher_fans_num);
        videoCountText = (TextView) findViewById(R.id.teacher_video_num);
        centerDivider = findViewById(R.id.teacher_center_divider);
        longDivider = findViewById(R.id.teacher_long_divider);
        avatarView = (CircularImage) findViewById(R.id.menufragment_menu_avator);

        // Wired once at inflation, so the button acts on whatever teacher is stored at the moment
        // of the tap.
        findViewById(R.id.teacher_cancel_following).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFollow();
            }
        });
    }

    private void bindTeacher() {
        if (teacher != null) {
            nameText.setText(teacher.teacher_name);
            //显示头像
            ImageLoaderHelper.getInstance().displayImage(avatarView, teacher.teacher_icon == null ? null : teacher.teacher_icon.url, 0);

            playTimesText.setText(CourserUtils.formatCount(teacher.video_play_times));
            // Prefers display_fans_count when it is positive, otherwise the raw fans_count; for
            // example, 0 and 120 shows the formatted 120.
            fansText.setText(CourserUtils.formatCount(teacher.display_fans_count > 0 ? teacher.display_fans_count : teacher.fans_count));
            videoCountText.setText(String.valueOf(teacher.video_count));

            // Exactly one divider is visible: the long one when following is true, the centre one
            // otherwise.
            centerDivider.setVisibility(following ? GONE : VISIBLE);
            longDivider.setVisibility(following ? VISIBLE : GONE);
        }
    }

    private void cancelFollow() {
        if (teacher != null) {
            // The unfollow URL template is filled with the teacher id first, then the session id.
            String url = String.format(ApiUrls.unfollowUrl, teacher.teacher_id, SignInUser.getInstance().getSessionId());
            GsonRequest<ContractBase> request = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    ContractBase.class,
                    null,
                    new Response.Listener<ContractBase>() {
                        @Override
                        public void onResponse(ContractBase response) {
                            //错误状态已统一处理
                            if (response != null && CommonResponseHandler.handleCommonStatus(getContext(), response.status, response.error_info)) {
                                return;
                            }
                            //当前对象为空的话，不执行后续的操作
                            if (teacher == null) {
                                return;
                            }
                            // A null response, or one not reporting success, falls through to the
                            // generic failure toast.
                            if (response != null && response.isSeccuss()) {
                                ToastUtil.getInstance().showToast(getContext(), "已经取消关注", ToastUtil.ToastType.DONE);
                                //发送关注数据变化事件
                                EventBus.getDefault().post(RemoveDataEvent.build(FollowTeachersItemView.class.getSimpleName(), teacher.teacher_id));
                            } else {
                                showError();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error shows two toasts in a row, first the
                            // network-specific message and then the generic failure.
                            ToastUtil.getInstance().showToast(getContext(), ErrorMessages.getNoNetworkMessage(error, getContext()), ToastUtil.ToastType.ERROR);
                            showError();
                        }
                    });
            // Queued through RequestManager with this view passed alongside the request.
            RequestManager.add(request, this);
        }
    }

    private void showError() {
        ToastUtil.getInstance().showToast(getContext(), "操作失败", ToastUtil.ToastType.ERROR);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * teacher may be null; then nothing is rebound and unfollow taps are ignored.
     */
    public void setTeacher(Teacher teacher, boolean following) {
        this.teacher = teacher;
        this.following = following;
        bindTeacher();
    }
}
