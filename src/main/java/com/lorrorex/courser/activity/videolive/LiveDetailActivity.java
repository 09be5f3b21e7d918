/*
 * Shows the detail page of one live class, whose id comes from the launching intent, and lets the
 * user enroll, pay, attend, or download and open its handout PDF. Each onResume calls
 * loadLiveDetail, which asks LiveDetailModel for data under a key built from the class name and
 * liveId; the two onEvent handlers accept only events carrying that key, then render the data
 * through showLiveDetail and updateEnrollViews. Enrolling posts a buy request in createOrder; free
 * orders go on to queryPayResult and onPaySuccess, paid ones open the order screen, and failures
 * go through handleBuyStatus or handlePayFinish. liveData, productId, payBuyData and the single
 * loadingDialog are shared across these steps, and EventBus registration in onCreate is undone in
 * onDestroy.
 */
package com.lorrorex.courser.activity.videolive;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.course.PDFDetailActivity;
import com.lorrorex.courser.activity.pay.PayEvent;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.activity.pay.PayItem;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.model.LiveDetailModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.LiveDetailData;
import com.lorrorex.courser.model.contact.PayBuyData;
import com.lorrorex.courser.model.contact.PayFinishData;
import com.lorrorex.courser.model.contact.TagData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.update.DownloadThread;
import com.lorrorex.courser.update.ProgressListener;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.OnlineConfigHelper;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.common.ProgressButton;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.courser.view.widget.TabListView.TagItem;
import com.lorrorex.courser.view.widget.TabListView.TagListView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the live id; onCreate reads it with -1 as the default and closes the
     * screen for any negative value.
     */
    public static final String EXTRA_LIVE_ID = "liveId";
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    /**
     * Handout folder below external storage. The user id and live id are appended with no
     * separator, so user 7 and live 42 give "/courser/pdf/live7_42/".
     */
    public static final String LIVE_PDF_DIR = "/courser/pdf/live";//讲义的存储目录
    /**
     * Latest data read from the model in onEvent; the handout, enroll, teacher and live-entry
     * actions all read it, and it stays null until the first load completes.
     */
    private LiveDetailData liveData;
    // 直播ID
    private int liveId;
    private long tickIntervalMillis = 1000;
    // 从推送进入
    private boolean skipFromPush;
    // UI
    // 标题
    private TextView titleView;
    // 角标
    private ImageView coinTypeIcon;
    // 原价
    private TextView originalPriceView;
    // 现价
    private TextView realPriceView;
    //讲义开关
    ProgressButton handoutButton;
    // 免费标志
    private ImageView freeTypeIcon;
    // 报名或开始上课
    private Button enrollButton;
    private LiveCountDownTimer countDownTimer;
    /**
     * Milliseconds until the class starts: the server's seconds times 1000, set each time
     * showLiveDetail sees the enroll status.
     */
    private long timeLeftMillis;
    //直播状态
    private ImageView liveStatusIcon;
    //直播报名状态图标
    private ImageView enrollStatusIcon;
    // 剩余座位
    private View remainingSeatContainer;
    // Seat Count
    private TextView remainingSeatCount;
    // 上课时间
    private TextView dateView;
    // 上课开始时间
    private TextView startTimeView;
    // 上课结束时间
    private TextView endTimeView;
    // 课程封面
    private DynamicHeightImageView coverImage;
    // 课程简介TAG容器
    private View tagContainer;
    // 课程简介TAG的View
    private TagListView tagListView;
    // 课程描述
    private TextView descriptionView;
    //优惠券
    private TextView couponView;
    // 老师头像
    private CircularImage teacherAvatar;
    // 老师头像容器
    private View teacherAvatarContainer;
    // 老师名称
    private TextView teacherNameView;
    // 共几集
    private TextView videoCountView;
    // 返回按钮
    private View backContainer;
    private View videoPlayContainer;
    /**
     * Created once in createOrder and reused; each result path dismisses it if it is showing, and
     * so does onDestroy.
     */
    private Dialog loadingDialog;
    /**
     * Order returned by the buy request; it must be set before queryPayResult, which reads its
     * server trade number.
     */
    private PayBuyData payBuyData;
    /**
     * Product id from the last rendered detail; it is used as the string id in pay events and the
     * order screen, while the buy request itself reads the id from the LiveDetailData.
     */
    private int productId;
    // 缓存的Tag
    private List<TagItem> tagItems = new ArrayList<TagItem>();

    // 解析错误
    private int resolvePayErrorRes(ContractBase result) {
        int err = R.string.pay_result_fail;
        if (result != null) {
            if (result.isIllegalOrder()) {
                err = R.string.product_pay_illegal_order;
            } else if (result.isOrderOutOfTime()) {
                err = R.string.product_pay_out_of_time;
            } else if (result.isOutOfService()) {
                err = R.string.product_pay_out_of_service_live;
            } else if (result.isProductLackMall()) {
                err = R.string.product_pay_lack_mall;
            }
        }
        return err;
    }

    /**
     * Fills every view from one detail response. The handout button is refreshed first from
     * liveData; productId is cached for later pay events. Example pricing: original 30 and real 20
     * show a struck "原价: 30" and "20", with the free icon hidden; original 30 and real 0 show "原价:
     * ¥30" and the free icon.
     */
    private void showLiveDetail(LiveDetailData data) {
        updateHandoutButton();
        this.productId = data.getProductId();
        titleView.setText(data.getLiveName());
        if (data.getPriceType() == 1) {
            coinTypeIcon.setVisibility(View.VISIBLE);
            coinTypeIcon.setImageResource(R.drawable.details_money_icon);
        } else {
            coinTypeIcon.setVisibility(View.GONE);
        }
        // The original price shows only when it is positive and above the current price; equal
        // prices hide it.
        if (data.getOrigPrice() > 0 && data.getOrigPrice() > data.getRealPrice()) {
            originalPriceView.setVisibility(View.VISIBLE);
            if (data.getRealPrice() > 0) {
                originalPriceView.setText("原价: " + data.getOrigPrice());
            } else {
                originalPriceView.setText("原价: ¥" + data.getOrigPrice());
            }
            // setFlags replaces all paint flags, so anti-aliasing is set again together with the
            // strike-through.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            originalPriceView.setVisibility(View.GONE);
        }
        if (data.getRealPrice() > 0) {
            realPriceView.setVisibility(View.VISIBLE);
            freeTypeIcon.setVisibility(View.GONE);
            realPriceView.setText(String.valueOf(data.getRealPrice()));
        } else {
            realPriceView.setVisibility(View.GONE);
            freeTypeIcon.setVisibility(View.VISIBLE);
        }
        // This line decides the final coin icon visibility from the real price alone; the
        // priceType branch above only affects which image it holds.
        coinTypeIcon.setVisibility(data.getRealPrice() > 0 ? View.VISIBLE : View.GONE);
        ImageLoaderHelper.getInstance().displayImage(
                teacherAvatar, data.getTeacher() == null || data.getTeacher().teacher_icon == null ? null : data.getTeacher().teacher_icon.url,
                CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(data.getTeacher() == null ? 0 : data.getTeacher().teacher_sex));
        ImageLoaderHelper.getInstance().displayImage(coverImage, data.getLiveCover() == null ? null : data.getLiveCover().url, R.color.transparent);
        teacherNameView.setText(data.getTeacher() == null ? "" : data.getTeacher().teacher_name);
        if (data.getTeacher() != null) {
            videoCountView.setText(String.format(getString(R.string.course_main_video_count), data.getTeacher().video_count));
        }
        descriptionView.setText(data.getLiveDescription());
        showTags(data.getLiveTags());
        dateView.setText(data.getLiveDate());
        startTimeView.setText(data.getLiveStart());
        endTimeView.setText(data.getLiveEnd());
        updateEnrollViews(data);
        // Only a class that has not started gets a countdown. Any running timer is cancelled
        // first, so reloads never leave two timers. The tick interval equals the whole duration;
        // only onFinish does work, and it reloads the page when the class should start.
        if (data.getLiveStatus() == LiveDetailData.LIVE_STATUS_ENROLL) { // 未开始
            timeLeftMillis = data.getLiveTimeLeft() * 1000L;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countDownTimer = new LiveCountDownTimer(timeLeftMillis, timeLeftMillis);
            countDownTimer.start();
        }
        // The coupon line shows when the class accepts live tickets. Its text stays empty if the
        // ticket price is 0 or the class is free, as judged by the free icon set above; a blank
        // ticket name falls back to "直播券".
        couponView.setVisibility(data.getAcceptLiveTicket() > 0 ? View.VISIBLE : View.GONE);
        if (data.getLiveTicketPrice() != 0) {
            if (freeTypeIcon.getVisibility() == View.VISIBLE) {
                couponView.setText("");
            } else {
                couponView.setText(
                        String.format(getString(R.string.live_detail_coupon)
                                , data.getLiveTicketPrice()
                                , TextUtils.isEmpty(data.getLiveTicketName()) ? "直播券" : data.getLiveTicketName()));
            }
        } else {
            couponView.setText("");
        }
    }

    /**
     * Reacts to a failed buy request. The three codes handled here each get a fixed screen
     * reaction, and 73 also closes the page. Any other code goes first to CommonResponseHandler;
     * only when that returns false is the pay error toast shown.
     */
    private void handleBuyStatus(PayBuyData data) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        switch (data.getStatus()) {
            case 70:
                showToast2(R.string.live_detail_has_enroll_full, ToastUtil.ToastType.DONE);
                remainingSeatContainer.setVisibility(View.GONE);
                enrollStatusIcon.setVisibility(View.VISIBLE);
                enrollStatusIcon.setImageResource(R.drawable.videolive_full_icon);
                break;
            case 73:
                showToast2(R.string.product_pay_out_of_service_live, ToastUtil.ToastType.DONE);
                finish();
                break;
            // Jumps only when the response names the existing order; otherwise nothing happens.
            case 77: // 订单已经存在需要跳转到订单详情.
                if (!TextUtils.isEmpty(data.getExistOrderId())) {
                    ActivityNavigator.openOrderDetailById(this, data.getExistOrderId());
                }
                break;
            default:
                if (!CommonResponseHandler.handleCommonStatus(this, data.getStatus(), data.getErrorInfo())) {
                    showPayError(data);
                }
                break;
        }
    }

    //支付失败处理
    private void handlePayFinish(PayFinishData data) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (data == null) {
            ToastUtil.getInstance().show(this, R.string.pay_result_fail, ToastUtil.ToastType.ERROR);
        } else {
            ToastUtil.getInstance().show(this, resolvePayErrorRes(data), ToastUtil.ToastType.ERROR);
            EventBus.getDefault().post(PayItem.create(String.valueOf(productId), "productLive", data.getStatus()));
        }
    }

    /**
     * An empty or null tag list hides the whole tag area; otherwise items are rebuilt and handed
     * to the tag view.
     */
    private void showTags(List<TagData> tags) {
        if (tags != null && tags.size() > 0) {
            buildTagItems(tags);
            tagListView.setTags(tagItems);
        } else {
            tagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the status badge, the enroll badge, the seat counter and the button text for each live
     * status. The button reads "start class" once the user has bought the class, and "enroll"
     * otherwise.
     */
    private void updateEnrollViews(LiveDetailData data) {
        switch (data.getLiveStatus()) {
            case LiveDetailData.LIVE_STATUS_ENROLL: // 未开始
                liveStatusIcon.setVisibility(View.VISIBLE);
                liveStatusIcon.setImageResource(R.drawable.videolive_signup_icon);
                if (data.isHasBought()) {
                    remainingSeatContainer.setVisibility(View.GONE);
                    enrollStatusIcon.setVisibility(View.VISIBLE);
                    enrollStatusIcon.setImageResource(R.drawable.videolive_alreadysignup_icon);
                    enrollButton.setText(R.string.live_detail_start_class); // 已报名，等待开课
                } else {
                    enrollButton.setText(R.string.live_detail_start_enroll);
                    if (data.getLeftHead() > 0) {
                        remainingSeatContainer.setVisibility(View.VISIBLE);
                        enrollStatusIcon.setVisibility(View.GONE);
                        // The counter shows seats taken out of the total: total 50 with 12 left
                        // shows 38 of 50. A negative difference, such as 10 left of 8, is shown as
                        // 0.
                        int totalAttendedCount = data.getTotalHead() - data.getLeftHead();
                        remainingSeatCount.setText(String.format(getString(R.string.live_left_head), (totalAttendedCount > 0 ? totalAttendedCount : 0), data.getTotalHead()));
                    } else { // 人满
                        remainingSeatContainer.setVisibility(View.GONE);
                        enrollStatusIcon.setVisibility(View.VISIBLE);
                        enrollStatusIcon.setImageResource(R.drawable.videolive_full_icon);
                    }
                }
                break;

            case LiveDetailData.LIVE_STATUS_LIVE: // 上课中
                liveStatusIcon.setVisibility(View.VISIBLE);
                liveStatusIcon.setImageResource(R.drawable.videolive_live_icon);
                enrollStatusIcon.setVisibility(data.isHasBought() ? View.VISIBLE : View.GONE);
                enrollStatusIcon.setImageResource(R.drawable.videolive_alreadysignup_icon);
                remainingSeatContainer.setVisibility(View.GONE);
                enrollButton.setText(data.isHasBought() ? R.string.live_detail_start_class : R.string.live_detail_start_enroll);
                break;

            case LiveDetailData.LIVE_STATUS_END: // 上课结束
                liveStatusIcon.setVisibility(View.VISIBLE);
                liveStatusIcon.setImageResource(R.drawable.videolive_end_icon);
                enrollStatusIcon.setVisibility(View.GONE);
                remainingSeatContainer.setVisibility(View.GONE);
                enrollButton.setText(data.isHasBought() ? R.string.live_detail_start_class : R.string.live_detail_start_enroll);
                break;

            case LiveDetailData.LIVE_STATUS_SEE_BACK: // 已经录制好的回播
                liveStatusIcon.setVisibility(View.VISIBLE);
                liveStatusIcon.setImageResource(R.drawable.videolive_replay_icon);
                enrollStatusIcon.setVisibility(View.GONE);
                remainingSeatContainer.setVisibility(View.GONE);
                // Replay is normally redirected away in onEvent before rendering, but if it
                // reaches here the enroll button is hidden.
                enrollButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the order before queryPayResult runs, because the query reads the trade number from
     * payBuyData. The PayEvent is posted after the query is queued.
     */
    private void onOrderCreated(PayBuyData result) {
        payBuyData = result;
        queryPayResult();
        if (payBuyData != null) {
            EventBus.getDefault().post(PayEvent.create(
                    String.valueOf(productId), payBuyData.getServerTradeNO(), "productLive"));
        }
    }

    /**
     * Runs only for a successful result. It updates the cached diamond balance, tells listeners
     * that the profile and the purchase changed, and reloads the detail so the bought state shows
     * on the page.
     */
    private void onPaySuccess(PayFinishData data) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (data != null && data.isSeccuss()) {
            ToastUtil.getInstance().show(this, R.string.live_detail_has_enroll_success, ToastUtil.ToastType.DONE);
            SignInUser.getInstance().setUserDiamondBalance(data.getDiamondBalance());
            EventBus.getDefault().post(UserProfileEvent.build(true));
            PayInfo payInfo = PayInfo.createWithExtra(
                    String.valueOf(productId), "productLive", data.getRealVideoId());
            EventBus.getDefault().post(payInfo);
            loadLiveDetail();
        }
    }

    /**
     * Each tag gets its list position as id and starts checked; the title comes from the tag name.
     */
    private void buildTagItems(List<TagData> tags) {
        if (tagItems != null && tagItems.size() > 0) {
            tagItems.clear();
        }
        for (int i = 0; i < tags.size(); i++) {
            TagItem tagItem = new TagItem();
            tagItem.setId(i);
            tagItem.setChecked(true);
            tagItem.setTitle(tags.get(i).tag_name);
            tagItems.add(tagItem);
        }
    }

    // 初始化视图
    private void initViews() {
        // Hidden until updateHandoutButton finds a download URL.
        handoutButton = (ProgressButton) findViewById(R.id.livedetail_course_handout);
        handoutButton.setVisibility(View.GONE);
        handoutButton.setOnProgressButtonClickListener(new ProgressButton.ProgressClickListener() {
            @Override
            public void onProgressClick() {
                if (!SignInUser.getInstance().isSignIn()) {
                    ActivityNavigator.openLoginHome(LiveDetailActivity.this);
                } else if (!liveData.isHasBought()) {
                    DialogUtils.showCustomAlertWithFourTexts(LiveDetailActivity.this, "", "已付费的同学才可以免费下载哦", "前往购买", "取消", new ConfirmDialog.OnDialogButtonListener() {
                        @Override
                        public void onButtonClick(ConfirmDialog.DialogButton buttonType) {
                            if (buttonType == ConfirmDialog.DialogButton.Cancel) {
                            } else if (buttonType == ConfirmDialog.DialogButton.Ok) {
                                //购买
                                CourserApplication.getAppDelegate().onEvent("LiveBuy");
                                // Taking the purchase from this dialog follows the same path as
                                // the enroll button.
                                onEnrollClicked();
                            }
                        }
                    });
                } else if (handoutButton.getText().equals(handoutButton.defaultLabel)) {
                    if (liveData != null && !TextUtils.isEmpty(liveData.download_url)) {
                        CourserApplication.getAppDelegate().onEvent("FileDownload");
                        // The directory and file name are built the same way in
                        // updateHandoutButton and in the browse branch below, so all three must
                        // stay in step or saved files will not be found. The name is the text
                        // after the last "/": "x/y/a.pdf" gives "a.pdf", and a URL with no slash
                        // is used whole.
                        String dirPath = Environment.getExternalStorageDirectory().getPath() + LIVE_PDF_DIR + SignInUser.getInstance().getUserId() + "_" + liveData.getLiveId() + "/";
                        String fileName = liveData.download_url.substring(liveData.download_url.lastIndexOf("/") + 1, liveData.download_url.length());
                        DownloadThread downThread = new DownloadThread(liveData.download_url, dirPath, fileName);
                        downThread.setListener(new ProgressListener() {
                            @Override
                            public void onStatusChanged(int status) {
                            }

                            @Override
                            public void onProgress(long completedBytes, long totalBytes, final int progress) {
                                // Progress arrives off the main thread, so the view update is
                                // posted to the main handler.
                                CourserApplication.getMainHandler().post(new Runnable() {
                                    public void run() {
                                        // Only multiples of 5 reach the button: 37 is skipped and
                                        // 40 is drawn.
                                        if (progress % 5 == 0 /*防止刷新过于频繁*/) {
                                            handoutButton.setProgress(progress);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFinished(int status, boolean result) {
                            }
                        });
                        downThread.start();
                        // The button's progress mode begins right after the thread starts, so the
                        // text leaves the default label and repeated taps do not start a second
                        // download.
                        handoutButton.startProgress();
                    }
                } else if (handoutButton.getText().equals(handoutButton.progressLabel)) {
                } else if (handoutButton.getText().equals(handoutButton.browseLabel)) {
                    CourserApplication.getAppDelegate().onEvent("ViewFile");
                    Intent intent = new Intent();
                    String dirPath = Environment.getExternalStorageDirectory().getPath() + LIVE_PDF_DIR + SignInUser.getInstance().getUserId() + "_" + liveData.getLiveId() + "/";
                    String filePath = dirPath + liveData.download_url.substring(liveData.download_url.lastIndexOf("/") + 1, liveData.download_url.length());
                    intent.putExtra("filePath", filePath);
                    intent.setClass(LiveDetailActivity.this, PDFDetailActivity.class);
                    startActivity(intent);
                }
            }

        });
        backContainer = findViewById(R.id.header_back_container);
        titleView = (TextView) findViewById(R.id.live_detail_course_title);
        coinTypeIcon = (ImageView) findViewById(R.id.live_detail_course_coin_type);
        realPriceView = (TextView) findViewById(R.id.live_detail_course_real_price);
        originalPriceView = (TextView) findViewById(R.id.live_detail_course_original_price);
        freeTypeIcon = (ImageView) findViewById(R.id.live_detail_course_free_type);
        remainingSeatContainer = findViewById(R.id.live_detail_remaining_seat_container);
        liveStatusIcon = (ImageView) findViewById(R.id.live_detail_live_status);
        enrollStatusIcon = (ImageView) findViewById(R.id.live_detail_enroll_status);
        remainingSeatCount = (TextView) findViewById(R.id.live_detail_remaining_seat_count);
        dateView = (TextView) findViewById(R.id.live_detail_date);
        startTimeView = (TextView) findViewById(R.id.live_detail_start_time);
        endTimeView = (TextView) findViewById(R.id.live_detail_end_time);
        // 课程简介
        tagContainer = findViewById(R.id.live_detail_course_tag_container);
        tagListView = (TagListView) findViewById(R.id.live_detail_taglistview);
        descriptionView = (TextView) findViewById(R.id.live_detail_course_description);
        // 老师信息
        teacherAvatar = (CircularImage) findViewById(R.id.live_detail_teacher_avatar);
        teacherAvatarContainer = findViewById(R.id.live_detail_teacher_avatar_container);
        teacherNameView = (TextView) findViewById(R.id.live_detail_course_teacher_name);
        videoCountView = (TextView) findViewById(R.id.live_detail_course_video_count);
        // 开始上课
        enrollButton = (Button) findViewById(R.id.live_detail_course_enroll);
        videoPlayContainer = findViewById(R.id.live_detail_videoplayview_container);
        coverImage = (DynamicHeightImageView) findViewById(R.id.live_detail_cover_image);
        couponView = (TextView) findViewById(R.id.live_detail_course_live_coupon);
        enrollButton.setOnClickListener(this);
        teacherAvatarContainer.setOnClickListener(this);
        addErrorView((RelativeLayout) findViewById(R.id.live_detail_errorview_container));
        // Retry from the error view repeats the same keyed load.
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadLiveDetail();
            }
        });
        // When the page was opened from a push, back goes to the home screen instead of closing;
        // the flag is cleared first so a second back acts normally. onBackPressed does the same.
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipFromPush) {
                    skipFromPush = false;
                    ActivityNavigator.launchHome(LiveDetailActivity.this);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Posts a buy request for one unit of this product and shows a dialog that cannot be
     * cancelled. Responses are dropped once the activity is finishing. A failure that is not a
     * lack of currency goes to handleBuyStatus. Otherwise a total price of 0 goes straight to
     * onOrderCreated, and a priced order with a trade number opens the full order screen with the
     * ticket details.
     */
    private void createOrder(final LiveDetailData liveDetail) {
        if (loadingDialog == null) {
            loadingDialog = DialogManager.getInstance(this).showLoading(true, "正在报名...");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
        Response.Listener<PayBuyData> listener = new Response.Listener<PayBuyData>() {
            @Override
            public void onResponse(PayBuyData result) {
                if (LiveDetailActivity.this == null || isFinishing()) {
                    return;
                }
                if (result != null) {
                    if (!result.isSeccuss() && !result.isLackCNY()) {
                        handleBuyStatus(result);
                    } else {
                        if (result.getTotalPrice() == 0) {
                            onOrderCreated(result);
                        } else if (!TextUtils.isEmpty(result.getServerTradeNO())) {
                            ActivityNavigator.openProductOrderFull(
                                    LiveDetailActivity.this,
                                    result.getServerTradeNO(),
                                    liveDetail.getLiveName(),
                                    liveDetail.getLiveCover() == null ? "null" : liveDetail.getLiveCover().url,
                                    "productLive",
                                    String.valueOf(productId),
                                    liveDetail.getAcceptLiveTicket(),
                                    liveDetail.getLiveTicketName(),
                                    liveDetail.getLiveTicketPrice());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                } else {
                    // A null parsed body is handled like a network failure.
                    showNetworkError();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (LiveDetailActivity.this == null || isFinishing()) {
                    return;
                }
                showNetworkError();
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("product_id", String.valueOf(liveDetail.getProductId()));
        params.put("num", String.valueOf(1));
        // Channel id of the app build, sent as a string.
        params.put("OEMTag", CourserUtils.getChannelId(CourserApplication.getAppContext()) + "");
        GsonRequest<PayBuyData> payBuyRequest = new GsonRequest<PayBuyData>(
                Request.Method.POST, ApiUrls.payBuyUrl, PayBuyData.class, params, listener, errorListener);
        RequestManager.add(payBuyRequest, this);
    }

    /**
     * Shows the resolved pay error, posts a PayItem with the failing status, and closes the
     * loading dialog; a null result does nothing.
     */
    private void showPayError(PayBuyData result) {
        if (result != null) {
            ToastUtil.getInstance().show(this, resolvePayErrorRes(result), ToastUtil.ToastType.ERROR);
            EventBus.getDefault().post(
                    PayItem.create(String.valueOf(productId), "productLive", result.getStatus()));
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Reads what the model stored under this screen's key; callers must treat null as no data.
     */
    private LiveDetailData getCachedLiveDetail() {
        return LiveDetailModel.getInstance().getLiveDetailData(getLiveDetailKey());
    }

    // 获取数据
    private void loadLiveDetail() {
        // The loading view is shown before the request, so the page stays covered until an event
        // arrives. The model is reset and given liveId before loadData is called with the key that
        // the onEvent filters compare.
        showErrorView(ErrorType.Loading);
        LiveDetailModel.reset();
        LiveDetailModel.getInstance().setLiveId(liveId);
        LiveDetailModel.getInstance().loadData(getLiveDetailKey());
    }

    // 点击报名或开始上课
    private void onEnrollClicked() {
        if (SignInUser.getInstance().isSignIn()) {
            switch (liveData.getLiveStatus()) {
                case LiveDetailData.LIVE_STATUS_ENROLL: // 未开课
                    if (liveData.isHasBought()) {
                        showToast2(R.string.live_detail_has_enroll_wait_live, ToastUtil.ToastType.DONE);
                    } else {
                        // The network is checked before any request so the user gets a toast
                        // instead of the error view.
                        if (!NetworkUtil.isNetworkAvailable(this)) {
                            showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                            return;
                        }
                        // 创建订单
                        createOrder(liveData);
                    }
                    break;

                case LiveDetailData.LIVE_STATUS_LIVE: // 可以上课
                    if (liveData.isHasBought()) {
                        if (!NetworkUtil.isNetworkAvailable(this)) {
                            showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                            return;
                        }
                        activityTracker.onEvent("LiveAttendClass");
                        if (NetworkUtil.isWifiConnected(this)) {
                            enterLive();
                        } else {
                            DialogUtils.showCustomAlertWithFourTexts(this, "",
                                    getString(R.string.course_main_dialog_play_non_wifi_title),
                                    getString(R.string.course_main_dialog_play_non_wifi_ok),
                                    getString(R.string.course_main_dialog_non_wifi_cancel),
                                    new ConfirmDialog.OnDialogButtonListener() {
                                        @Override
                                        public void onButtonClick(ConfirmDialog.DialogButton buttonType) {
                                            if (buttonType == ConfirmDialog.DialogButton.Ok) {
                                                enterLive();
                                            }
                                        }
                                    }
                            );
                        }
                    } else {
                        showToast2(R.string.live_detail_live_can_not_enroll, ToastUtil.ToastType.DONE);
                    }
                    break;

                case LiveDetailData.LIVE_STATUS_END: // 上课结束
                    showToast2(R.string.live_detail_end, ToastUtil.ToastType.DONE);
                    break;
            }
        }
    }

    /**
     * A missing teacher is passed as id -1 and an empty name; a missing cover is passed as a null
     * URL.
     */
    private void enterLive() {
        ActivityNavigator.openLive(this,
                liveData.getLiveId(),
                liveData.getLiveName(),
                liveData.getLiveCover() == null ? null : liveData.getLiveCover().url, liveData.getTeacher() == null ? -1 : liveData.getTeacher().teacher_id,
                liveData.getTeacher() == null ? "" : liveData.getTeacher().teacher_name);
    }

    //知道订单后的支付流程
    private void queryPayResult() {
        Response.Listener<PayFinishData> listener = new Response.Listener<PayFinishData>() {
            @Override
            public void onResponse(PayFinishData result) {
                if (LiveDetailActivity.this == null || isFinishing()) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (result != null && result.isSeccuss()) {
                    onPaySuccess(result);
                } else if (result == null
                        || !CommonResponseHandler.handleCommonStatus(LiveDetailActivity.this, result.getStatus(), result.getErrorInfo())) {
                    handlePayFinish(result);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (LiveDetailActivity.this == null || isFinishing()) {
                    return;
                }
                handlePayFinish(null);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", SignInUser.getInstance().getSessionId());
        params.put("server_trade_no", payBuyData.getServerTradeNO());
        GsonRequest<PayFinishData> payBuyRequest = new GsonRequest<PayFinishData>(
                Request.Method.POST, ApiUrls.payFinishUrl, PayFinishData.class, params, listener, errorListener);
        RequestManager.add(payBuyRequest, this);
    }

    /**
     * Used for failed order creation; it closes the dialog and switches the page to the no-network
     * view.
     */
    private void showNetworkError() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        showErrorView(ErrorType.NetworkNotAvailable);
    }

    // 倒计时结束后重新加载
    private void onCountDownFinished() {
        loadLiveDetail();
    }

    /**
     * For live 42 the key is "LiveDetailActivity42"; both event handlers compare against it, so
     * events for other lives are ignored.
     */
    private String getLiveDetailKey() {
        return LiveDetailActivity.class.getSimpleName() + liveId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_livedetailactivity);
        activityTracker.onEvent("LiveDetail");
        // A missing extra gives -1, so the screen finishes at once without registering for events
        // or building views.
        liveId = getIntent().getIntExtra(EXTRA_LIVE_ID, -1);
        skipFromPush = getIntent().getBooleanExtra("skipFromPush", false);
        if (liveId < 0) {
            finish();
        } else {
            // applyConfig runs before the EventBus registration and view setup.
            OnlineConfigHelper.getInstance().applyConfig(this);

            EventBus.getDefault().register(this);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed here so it does not outlive the activity window.
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_detail_teacher_avatar_container: // 老师头像点击
                if (liveData != null && liveData.getTeacher() != null) {
                    ActivityNavigator.openTeacherHome(LiveDetailActivity.this, liveData.getTeacher());
                }
                break;

            case R.id.live_detail_course_enroll:
                // Sign-in is checked here before onEnrollClicked, which checks it again;
                // signed-out users go to login.
                if (SignInUser.getInstance().isSignIn()) {
                    CourserApplication.getAppDelegate().onEvent("LiveBuy");
                    onEnrollClicked();
                } else {
                    ActivityNavigator.openLoginHome(LiveDetailActivity.this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles a finished load for this screen's key. If CommonResponseHandler handles the status,
     * processing stops. A null result shows the no-data view, and a failure shows the error view.
     * A replay opens the recorded course and closes this page; any other success hides the error
     * view and renders.
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null || event.getEventKey() == null || !event.getEventKey().equals(getLiveDetailKey())) {
            return;
        }
        switch (event.getType()) {
            // Offline, a cache hit is dropped here; online, the cached copy is shown.
            case LoadFromCache:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    return;
                }
                break;

            default:
                break;
        }
        liveData = getCachedLiveDetail();
        if (liveData != null && CommonResponseHandler.handleCommonStatus(this, liveData.status, liveData.getErrorInfo())) {
            return;
        }
        if (liveData == null) {
            showErrorView(ErrorType.NoData);
        } else if (!liveData.isSeccuss()) {
            // STATUS_ORDER_OUT_OF_SERVICE and STATUS_VIDEO_LIVE_FINISHED both show the
            // out-of-service message and close the screen. Every other failure keeps the screen
            // open with the error view.
            if (liveData.status == ContractBase.STATUS_ORDER_OUT_OF_SERVICE || liveData.status == ContractBase.STATUS_VIDEO_LIVE_FINISHED) {
                showToast2(R.string.product_pay_out_of_service_live, ToastUtil.ToastType.DONE);
                showErrorView(ErrorType.Error);
                finish();
            } else {
                showErrorView(ErrorType.Error);
            }
        } else if (liveData.getLiveStatus() == LiveDetailData.LIVE_STATUS_SEE_BACK) { // 回播
            ActivityNavigator.openCourseByVideoId(this, liveData.getVideoId());
            finish();
        } else {
            hideErrorView();
            showLiveDetail(liveData);
        }
    }

    /**
     * Picks the error view for a failed load of this key: no network when offline, otherwise the
     * generic error.
     */
    public void onEvent(LoadDataErrorEvent event) {
        if (event == null || event.getEventKey() == null || !event.getEventKey().equals(getLiveDetailKey())) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showErrorView(ErrorType.NetworkNotAvailable);
        } else {
            showErrorView(ErrorType.Error);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data reloads on every resume, so returning from payment, login or the order screen shows
        // fresh enroll state and restarts the countdown.
        loadLiveDetail();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled when the page is hidden so its onFinish cannot reload in the
        // background; onResume's reload creates a new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        if (skipFromPush) {
            skipFromPush = false;
            ActivityNavigator.launchHome(this);
        } else {
            super.onBackPressed();
        }
    }

    // 直播倒计时器
    private class LiveCountDownTimer extends CountDownTimer {

        public LiveCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            onCountDownFinished();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Hides the handout button when there is no download URL. Otherwise it checks for the file at
     * the same path the download writes to: an existing file puts the button straight into browse
     * state at 100 percent, and a missing one resets it to the default label so a tap starts the
     * download.
     */
    public void updateHandoutButton() {
        if (liveData == null || TextUtils.isEmpty(liveData.download_url)) {
            handoutButton.setVisibility(View.GONE);
        } else {
            handoutButton.setVisibility(View.VISIBLE);
            String dirPath = Environment.getExternalStorageDirectory().getPath() + LIVE_PDF_DIR + SignInUser.getInstance().getUserId() + "_" + liveData.getLiveId() + "/";
            String fileName = liveData.download_url.substring(liveData.download_url.lastIndexOf("/") + 1, liveData.download_url.length());
            File file = new File(dirPath + fileName);
            if (file.exists()) {
                handoutButton.setProgress(100);
                handoutButton.setBrowseState();
            } else {
                handoutButton.setText(handoutButton.defaultLabel);
            }
        }
    }
}
