/*
 * Shows the user's study center: profile, counters, level progress, a seven-day check-in grid and
 * a business task list. Each onResume asks StudyCenterModel to load data under the key returned by
 * getModelKey. Results come back as LoadDataCompletedEvent or LoadDataErrorEvent on EventBus, and
 * successful data is drawn by showStudyCenterData. If the grid's last server entry is 0, the page
 * signs in once on its own through CampusRewardModel under KEY_CHECKIN. That result returns as
 * another completed event and goes to showRewardData, which plays a coin animation and sound. A
 * level change schedules a delayed dialog that credits the coin amount kept in GlobalData, and
 * onStop dismisses it.
 */
package com.lorrorex.courser.activity.mylexue;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.adapter.mylexue.CheckInAdapter;
import com.lorrorex.courser.adapter.mylexue.StudyTaskAdapter;
import com.lorrorex.courser.bean.BusinessTaskRefreshEvent;
import com.lorrorex.courser.bean.CampusRewardEvent;
import com.lorrorex.courser.bean.PayStudyPlanEvent;
import com.lorrorex.courser.bean.RefreshMyStudyInfoEvent;
import com.lorrorex.courser.bean.RefreshTaskCompleteEvent;
import com.lorrorex.courser.model.CampusRewardModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.StudyCenterModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.BusinessMissionData;
import com.lorrorex.courser.model.contact.CampusRewardData;
import com.lorrorex.courser.model.contact.CheckInData;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.StudyCenterData;
import com.lorrorex.courser.util.AnimationUtil;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.InScrollListView;
import com.lorrorex.courser.view.widget.NumPicTextView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 学习中心页面
 */
public class StudyCenterActivity extends BaseActivity {
    /**
     * 可能拿到的最大学习时间
     */
    public static final int LEARN_TIME_MAX = 99999;
    /**
     * 可能拿到的最大学习天数
     */
    public static final int LEARN_DAYS_MAX = 9999;
    /**
     * 一周7天
     */
    public static final int WEEK_DAYS = 7;
    /**
     * 签到类型
     */
    public static final String KEY_CHECKIN = "checkin";
    /**
     * 视频类型
     */
    public static final String KEY_VIDEO = "video";
    /**
     * 任务类型
     */
    public static final String KEY_TASK = "task";
    /**
     * 业务任务的key
     */
    public static final String KEY_BUSINESS = "business";
    /**
     * 签到是否首次
     */
    private boolean firstCheckIn = true;
    /**
     * 用户名的textview
     */
    private TextView userName;
    /**
     * 用户头像
     */
    private CircularImage userHeaderImage;
    /**
     * 已完成课程
     */
    private NumPicTextView completeCourseView;
    /**
     * 不断学习
     */
    private NumPicTextView persistentLearnView;
    /**
     * 累计学习
     */
    private NumPicTextView totalLearnView;
    /**
     * 超越其他用户的学时数
     */
    private NumPicTextView beyondOthersView;
    /**
     * 第一级等级
     */
    private TextView firstGradeLevelView;
    /**
     * 第一级等级名称
     */
    private TextView firstGradeNameView;
    /**
     * 第二级等级名称
     */
    private TextView secondGradeNameView;
    /**
     * 第二级等级
     */
    private TextView secondGradeLevelView;
    /**
     * 等级进度
     */
    private ProgressBar gradeProgressBar;
    /**
     * 等级进度文本
     */
    private TextView gradeProgressText;
    /**
     * 签到天数
     */
    private GridView signInGrid;
    /**
     * 签到天数适配器
     */
    private CheckInAdapter signInAdapter;
    /**
     * 业务任务适配器
     */
    private StudyTaskAdapter businessTaskAdapter;
    /**
     * 奖励动画容器
     */
    private View animationContainer;
    /**
     * 奖励动画星星图片
     */
    private ImageView animationStar;
    /**
     * 奖励动画+号文字
     */
    private TextView animationPlus;
    /**
     * 声音池
     */
    private SoundPool soundPool;
    /**
     * 金币音效的id
     */
    int soundId;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 滚动视图
     */
    private ScrollView scrollView;
    /**
     * 当前用户级别
     */
    private int currentLevel;
    /**
     * 等级升级的对话框
     */
    private Dialog levelUpDialog;
    /**
     * 签到的次数
     */
    private int checkinCount;
    /**
     * 是否首次加载
     */
    private boolean firstLoad = true;
    /**
     * 星期名称
     */
    private List<String> weekDayNames;
    /**
     * 添加学时的支付url
     */
    private String payUrl;
    /**
     * 学习中心数据
     */
    private StudyCenterData studyCenterData;

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化用户名
        userName = (TextView) findViewById(R.id.learningcenteractivity_user_name);
        // 初始化用户头像
        userHeaderImage = (CircularImage) findViewById(R.id.learningcenteractivity_user_header_img);
        // 初始化已完成课程
        completeCourseView = (NumPicTextView) findViewById(R.id.learningcenteractivity_complete_course);
        // 初始化不断学习
        persistentLearnView = (NumPicTextView) findViewById(R.id.learningcenteractivity_persistent_learn);
        // 初始化累计学习
        totalLearnView = (NumPicTextView) findViewById(R.id.learningcenteractivity_total_learn);
        // 初始化第一个等级
        firstGradeLevelView = (TextView) findViewById(R.id.learningcenteractivity_first_grade_level);
        // 初始化第一个等级名称
        firstGradeNameView = (TextView) findViewById(R.id.learningcenteractivity_first_grade_name);
        // 初始化第二个等级
        secondGradeLevelView = (TextView) findViewById(R.id.learningcenteractivity_second_grade_level);
        // 初始化第二个等级名称
        secondGradeNameView = (TextView) findViewById(R.id.learningcenteractivity_second_grade_name);
        // 初始化进度
        gradeProgressBar = (ProgressBar) findViewById(R.id.learningcenteractivity_grade_progeress);
        // 初始化进度文本
        gradeProgressText = (TextView) findViewById(R.id.learningcenteractivity_grade_progeress_text);
        // 签到列表
        signInGrid = (GridView) findViewById(R.id.learningcenteractivity_sign_in_days);
        // 奖励动画容器
        animationContainer = findViewById(R.id.learningcenteractivity_animation_container);
        // 奖励动画星星
        animationStar = (ImageView) findViewById(R.id.learningcenteractivity_animation_star);
        // 奖励动画加号
        animationPlus = (TextView) findViewById(R.id.learningcenteractivity_animation_plus);
        // 滚动视图
        scrollView = (ScrollView) findViewById(R.id.learningcenteractivity_scrollview);
        // 超越其他用户的学时数
        beyondOthersView = (NumPicTextView) findViewById(R.id.study_course_beyond_others);
        // 初始化业务任务列表
        InScrollListView businessTaskListView = (InScrollListView) findViewById(R.id.learningcenteractivity_businesstask_listview);
        // 初始化顶部栏
        HeadBar headBar = (HeadBar) findViewById(R.id.learningcenteractivity_headbar);
        // Left and Back both post RefreshMyStudyInfoEvent before closing, the same as
        // onBackPressed, so subscribers elsewhere can refresh.
        headBar.setOnHeadBarClickListener(new HeadBar.HeadBarClickListener() {
            @Override
            public void onHeadBarClick(HeadBar.HeadBarButton button) {
                switch (button) {
                    case Left:
                    case Back:
                        EventBus.getDefault().post(new RefreshMyStudyInfoEvent());
                        // 关闭页面
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // 初始化适配器
        signInAdapter = new CheckInAdapter(this);
        businessTaskAdapter = new StudyTaskAdapter(this);
        // 设置适配器
        businessTaskListView.setAdapter(businessTaskAdapter);
        signInGrid.setAdapter(signInAdapter);
        // 初始数值设为0
        setNumberView(0, completeCourseView);
        setNumberView(0, persistentLearnView);
        setNumberView(0, totalLearnView);
        setNumberView(0, beyondOthersView);
        // 拦截动画区域的触摸事件
        animationContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the animation overlay, so touches there
                // are not passed on while it is in use.
                return true;
            }
        });
        // 初始化星期名称
        this.initWeekDayNames();
        // 添加错误视图
        addErrorView((RelativeLayout) findViewById(R.id.learningcenteractivity_errorview_container));
        // 错误视图的事件监听
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                // Retry runs the same load as onResume, so the view shows Loading again and waits
                // for the next event.
                loadStudyCenterData();
            }
        });
        // Makes the list inside the scroll view non-focusable, so it does not take focus when the
        // page is laid out.
        businessTaskListView.setFocusable(false);
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * 设置数值显示
     *
     * @param number
     *            数值
     * @param numView
     *            对应的View
     */
    private void setNumberView(int number, final NumPicTextView numView) {
        // A null-safe setter used for the uncapped values. Capped counters call setNumberCapped
        // directly.
        if (null != numView)
            numView.setNumber(number);
    }

    /**
     * @描述 用户签到
     */
    private void signIn(final int checkinCount, final String key) {
        // 用户签到事件统计
        CourserApplication.getAppDelegate().onEvent("SignIn");
        // 请求数据
        CampusRewardModel.getInstance().setRequestData(checkinCount, key);
        // 更新数据
        CampusRewardModel.getInstance().loadData(key);
    }

    /**
     * @描述 根据签到结果更新界面
     * @param campusRewardData
     *            签到返回的结果
     */
    private void handleRewardData(CampusRewardData campusRewardData, final String key) {
        // Only a non-null, successful result changes the screen. Check-in and task rewards
        // animate; video rewards update without animation; any other key is ignored. The key must
        // not be null, because equals is called on it.
        if (null != campusRewardData && campusRewardData.isSeccuss()) {
            if (key.equals(KEY_CHECKIN)) {
                showRewardData(campusRewardData, true);
            } else if (key.equals(KEY_TASK)) {
                showRewardData(campusRewardData, true);
            } else if (key.equals(KEY_VIDEO)) {
                showRewardData(campusRewardData, false);
            }
        }
    }

    /**
     * @描述 显示数据
     * @param campusRewardData
     *            签到返回的结果
     */
    private void showRewardData(CampusRewardData campusRewardData, boolean showAnnim) {
        // 经验值
        groupRewardTexts(campusRewardData);
        // 动画
        if (showAnnim)
            AnimationUtil.playRewardAnimation(this, animationContainer, animationStar, animationPlus, soundPool, soundId);
        // 签到天数
        List<Integer> checkinList = campusRewardData.checkins;
        // Pads the reward's list in place to seven entries so showCheckIns can index every
        // weekday.
        checkinList = fillCheckIns(checkinList);
        // showCheckIns can start another sign-in only while firstCheckIn is still true. It was
        // cleared by the first automatic sign-in, so a reward result does not cause a loop.
        showCheckIns(checkinList);
        // 等级改变时显示升级对话框
        if (currentLevel != campusRewardData.user_level.user_current_level) {
            // Any change of level here, up or down, updates currentLevel and schedules the dialog.
            // showStudyCenterData reacts only when the level rises.
            currentLevel = campusRewardData.user_level.user_current_level;
            // After a 1000 ms delay on the main handler the runnable checks isFinishing again,
            // because the page may have closed in the meantime.
            CourserApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 页面未关闭时
                    if (StudyCenterActivity.this != null && !StudyCenterActivity.this.isFinishing()) {
                        // The coins credited are the level_up_coin saved by an earlier load. The
                        // saved value is then replaced for the next level-up. In this path the
                        // replacement comes from the last studyCenterData, not from the reward
                        // result. Example: saved 50 and new value 80 mean the user gains 50, the
                        // message shows 50, and the next level-up pays 80.
                        int coinGoldStart = GlobalData.getInstance().getLevelUpCoin();
                        if (studyCenterData != null && studyCenterData.user_level != null) {
                            GlobalData.getInstance().setLevelUpCoin(studyCenterData.user_level.level_up_coin);
                        }
                        // Adds the credited coins to the coin total kept in SignInUser.
                        SignInUser.getInstance().setUserCoinGold(SignInUser.getInstance().getUserCoinGold() +
                                coinGoldStart);
                        String dialogMessage = null;
                        dialogMessage = String
                                .format(getResources().getString(R.string.learning_center_reward_gold_coin), coinGoldStart);
                        // context is set to this in onCreate, so this check shows the dialog only
                        // while this activity is still live.
                        if (null != context && context instanceof StudyCenterActivity
                                && !((StudyCenterActivity) context).isFinishing() && null != dialogMessage) {
                            // The dialog is kept in a field so onStop can dismiss it.
                            levelUpDialog = DialogUtils.showStudyCenterUpgradeDialog(context,
                                    dialogMessage, null);
                        }
                    }
                }
            }, 1000);

        }
    }

    /**
     * @描述 显示等级和经验
     * @param campusRewardData
     *            签到返回的结果
     */
    private void groupRewardTexts(final CampusRewardData campusRewardData) {
        // 第二个等级名称
        secondGradeNameView.setText(String.format(getResources().getString(R.string.learning_center_grade_name),
                campusRewardData.user_level.next_level_name));
        // 第一个等级名称
        firstGradeNameView.setText(String.format(getResources().getString(R.string.learning_center_grade_name),
                campusRewardData.user_level.current_level_name));
        // 第一个等级
        firstGradeLevelView.setText(String.format(getResources().getString(R.string.learning_center_grade),
                campusRewardData.user_level.user_current_level));
        // 第二个等级
        secondGradeLevelView.setText(String.format(getResources().getString(R.string.learning_center_grade),
                campusRewardData.user_level.user_next_level));
        // 进度文本
        gradeProgressText.setText(String.format(getResources().getString(R.string.learning_center_grade_level),
                campusRewardData.user_level.user_current_exp, campusRewardData.user_level.need_exp));
        // 只有当分母不为0的时候更新进度值，否则更新为0
        if (campusRewardData.user_level.need_exp > 0) {
            // 进度
            gradeProgressBar.setProgress(gradeProgressBar.getMax() * campusRewardData.user_level.user_current_exp /
                    campusRewardData.user_level.need_exp);
        } else {
            // If need_exp is 0 or less the bar is reset, which avoids a division by zero.
            // Otherwise progress is max*current/need in integer math; for example max 100, current
            // 30 and need 120 give 3000/120 = 25.
            gradeProgressBar.setProgress(0);
        }
    }

    /**
     * 显示我的学习数据
     *
     * @param data
     *            数据
     */
    private void showStudyCenterData(final StudyCenterData data) {
        // Null data leaves the screen unchanged. Counters are capped at LEARN_DAYS_MAX and
        // LEARN_TIME_MAX. The check-in grid is drawn last because showCheckIns reads the
        // checkinCount set a few lines above.
        if (null != data) {
            // 设置用戶头像
            ImageLoaderHelper.getInstance().displayImage(userHeaderImage,
                    data.user_icon == null ? null : data.user_icon.url,
                    CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarBySex());
            // 设置用戶名
            userName.setText(TextUtils.isEmpty(data.user_name) ? getResources().getString(R.string.defult_user_name)
                    : data.user_name);
            // 完成课程
            setNumberView(data.finish_lesson_count, completeCourseView);
            // 不断学习
            persistentLearnView.setNumberCapped(data.learning_days, LEARN_DAYS_MAX);
            // 累计学习
            totalLearnView.setNumberCapped(data.learning_time, LEARN_TIME_MAX);
            // 超越其他用户的学时数
            beyondOthersView.setNumberCapped(data.user_level != null ? data.user_level.learn_time_beyond : 0,
                    LEARN_TIME_MAX);
            // 第一个level
            firstGradeNameView.setText(String.format(getResources().getString(R.string.learning_center_grade_name),
                    data.user_level.current_level_name));
            // 第二个level
            secondGradeNameView.setText(String.format(getResources().getString(R.string.learning_center_grade_name),
                    data.user_level.next_level_name));
            // 第一个等级
            firstGradeLevelView.setText(String.format(getResources().getString(R.string.learning_center_grade),
                    data.user_level.user_current_level));
            // 第二个等级
            secondGradeLevelView.setText(String.format(getResources().getString(R.string.learning_center_grade),
                    data.user_level.user_next_level));
            // 进度文本
            gradeProgressText.setText(String.format(getResources().getString(R.string.learning_center_grade_level),
                    data.user_level.user_current_exp, data.user_level.need_exp));
            // 只有当分母不为0的时候更新进度值，否则自动更新为0
            if (data.user_level.need_exp > 0) {
                // 进度
                gradeProgressBar.setProgress(gradeProgressBar.getMax() * data.user_level.user_current_exp /
                        data.user_level.need_exp);
            } else {
                // Same guard and formula as in groupRewardTexts.
                gradeProgressBar.setProgress(0);
            }
            // The adapter always gets a non-null list; null or empty missions from the server give
            // an empty task list.
            List<BusinessMissionData> missions = new ArrayList<>();
            if (data.business_missions != null && data.business_missions.size() > 0)
                missions.addAll(data.business_missions);
            // 更新业务任务列表
            businessTaskAdapter.setMissions(missions);
            // 签到天数
            checkinCount = data.checkins != null ? data.checkins.size() : 0;
            // 判断等级的改变
            if (currentLevel < data.user_level.user_current_level) {
                // Only a rise in level triggers the dialog here. Because the first load sets
                // currentLevel from the same data beforehand, opening the page never shows it.
                currentLevel = data.user_level.user_current_level;
                CourserApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 页面未关闭时
                        if (StudyCenterActivity.this != null && !StudyCenterActivity.this.isFinishing()) {
                            // Credits the coins in the same way as the reward path, but the next
                            // saved value comes from this data.
                            int coinGoldStart = GlobalData.getInstance().getLevelUpCoin();
                            if (data.user_level != null) {
                                GlobalData.getInstance().setLevelUpCoin(data.user_level.level_up_coin);
                            }
                            SignInUser.getInstance().setUserCoinGold(SignInUser.getInstance().getUserCoinGold() +
                                    coinGoldStart);
                            String dialogMessage = null;
                            dialogMessage = String
                                    .format(getResources().getString(R.string.learning_center_reward_gold_coin), coinGoldStart);
                            if (null != context && context instanceof StudyCenterActivity
                                    && !((StudyCenterActivity) context).isFinishing() && null != dialogMessage) {
                                levelUpDialog = DialogUtils.showStudyCenterUpgradeDialog(context,
                                        dialogMessage, null);
                            }
                        }
                    }
                }, 1000);
            }
            // 更新用户签到天数
            showCheckIns(fillCheckIns(data.checkins));
        }
    }

    /**
     * @描述 显示签到天数
     * @param checkins
     *            签到天数
     */
    private void showCheckIns(final List<Integer> checkins) {
        // A null or empty list hides the grid. Otherwise exactly seven cells are built by pairing
        // weekDayNames and checkins by index, so the list must hold at least seven entries, which
        // fillCheckIns guarantees for shorter lists.
        if (null != checkins && checkins.size() > 0) {
            List<CheckInData> checkInList = new ArrayList<>();
            CheckInData checkInData;
            for (int index = 0; index < WEEK_DAYS; index++) {
                checkInData = new CheckInData();
                checkInData.setDay(weekDayNames.get(index));
                checkInData.setLineSign(checkins.get(index));
                checkInList.add(checkInData);
            }
            signInAdapter.setCheckIns(checkInList);
            // 如果今天没有签到，立即签到
            if (checkinCount - 1 >= 0 && checkins.get(checkinCount - 1) == 0 && firstCheckIn) {
                firstCheckIn = false;
                signIn(checkinCount, KEY_CHECKIN);
            }
        } else {
            // Without check-in data the grid is hidden and no automatic sign-in happens.
            signInGrid.setVisibility(View.GONE);
        }
    }

    /**
     * @描述 初始化星期名称
     */
    private void initWeekDayNames() {
        // The names run Monday to Sunday, and showCheckIns matches them to check-in entries by
        // position, so this order must match the server list.
        weekDayNames = new ArrayList<String>();
        weekDayNames.add("周一");
        weekDayNames.add("周二");
        weekDayNames.add("周三");
        weekDayNames.add("周四");
        weekDayNames.add("周五");
        weekDayNames.add("周六");
        weekDayNames.add("周日");
    }

    /**
     * 加载数据
     */
    private void loadStudyCenterData() {
        // Loading is shown before the request. The outcome arrives only as an event carrying
        // getModelKey().
        showErrorView(BaseErrorView.ErrorType.Loading);
        StudyCenterModel.getInstance().loadData(getModelKey());
    }

    /**
     * 获取key
     *
     * @return String key
     */
    private String getModelKey() {
        // The key is the class's simple name. The load request, the cache lookup and the event
        // matching all use it.
        return StudyCenterActivity.class.getSimpleName();
    }

    /**
     * 获取数据
     *
     * @return 返回学习中心数据
     */
    private StudyCenterData getStudyCenterData() {
        return StudyCenterModel.getInstance().getLearningCenterData(getModelKey());
    }

    /**
     * 获取签到奖励数据
     *
     * @return 返回结果
     */
    private CampusRewardData getCheckInRewardData() {
        // Read under KEY_CHECKIN, because the automatic sign-in loads its data under that key.
        return CampusRewardModel.getInstance().getCampusRewardData(KEY_CHECKIN);
    }

    /**
     * 初始化声音池
     */
    private void initSound() {
        // The pool plays on the music stream with up to four sounds at once. soundId is passed to
        // the reward animation, and loading it at creation has the coin sound ready for the first
        // reward.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundId = soundPool.load(CourserApplication.getAppContext(), R.raw.sound_coins_prize, 1);
    }

    /**
     * @描述 填充空白的签到结果
     * @param checkins
     *            签到结果
     */
    public List<Integer> fillCheckIns(final List<Integer> checkins) {
        // Null input returns null, and showCheckIns then hides the grid. Otherwise the given list
        // itself is padded with the value 2 and returned, not a copy. For example, five entries
        // get two 2s appended, and seven or more are left as they are. The list must be
        // modifiable.
        List<Integer> checkInModels = null;
        if (null == checkins) {
        } else {
            int deltaLength = WEEK_DAYS - checkins.size();
            checkInModels = checkins;
            if (checkins.size() < WEEK_DAYS) {
                for (int index = 0; index < deltaLength; index++) {
                    checkInModels.add(2);
                }
            }
        }
        return checkInModels;
    }

    @Override
    public void onBackPressed() {
        // Hardware back posts the same refresh event as the head bar buttons before closing.
        EventBus.getDefault().post(new RefreshMyStudyInfoEvent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_center_view);
        // Registers after the layout is set but before any load; loading starts in onResume, so no
        // result event can arrive before this.
        EventBus.getDefault().register(this);
        // 初始化音频
        initSound();
        // context must be set before any delayed level-up runnable runs, because it checks context
        // before showing the dialog.
        context = this;
        // 初始化视图
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the sound pool and nulls it when the page is destroyed.
        if (null != soundPool) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    public void onEvent(final BusinessTaskRefreshEvent event) {
        // Removes the finished mission from the list locally, without reloading the study center.
        if (null != event && event.getBusinessMissionData() != null && businessTaskAdapter != null) {
            businessTaskAdapter.removeMission(event.getBusinessMissionData());
        }
    }

    /**
     * 处理奖励事件
     */
    public void onEvent(final CampusRewardEvent event) {
        if (null != event && event.getCampusRewardData() != null) {
            // Task rewards received by event are handled as KEY_TASK, so they update the level
            // texts and play the animation.
            handleRewardData(event.getCampusRewardData(), KEY_TASK);
        }
    }

    /**
     * 选课支付处理
     */
    public void onEvent(final PayStudyPlanEvent event) {
        // payUrl comes from the last successful load; before any load succeeds the event is
        // ignored.
        if (!TextUtils.isEmpty(payUrl)) {
            // 选课支付事件统计
            CourserApplication.getAppDelegate().onEvent("CenterAddCourse");
            // 选课支付
            Post post = new Post();
            post.setShareURL(payUrl);
            ActivityNavigator.openLxPlanPage(this, "", payUrl, false, post,
                    "LXPlan");
        }
    }

    public void onEvent(final RefreshTaskCompleteEvent event) {
        if (null != event) {
            loadStudyCenterData();
        }
    }

    /**
     * 异步处理加载完成的事件
     *
     * @param event
     *            事件实体
     */
    public void onEvent(final LoadDataCompletedEvent event) {
        // 如果结果不为空
        if (null != event && null != event.getEventKey()) {
            // A cached result is dropped while offline. Online, a cached result is shown like any
            // other, and a later result for the same key redraws the page.
            switch (event.getType()) {
                case LoadFromCache:
                    if (!NetworkUtil.isNetworkAvailable(this)) {
                        return;
                    }
                    break;
                default:
                    break;
            }
            if (event.getEventKey().equals(getModelKey())) {
                studyCenterData = getStudyCenterData();
                // Processing continues only when handleCommonStatus returns false. Then null data
                // shows NoData, an unsuccessful status shows Error, and success hides the overlay
                // and draws the data.
                if (null == studyCenterData
                        || !CommonResponseHandler.handleCommonStatus(this, studyCenterData.status,
                        studyCenterData.getErrorInfo())) {
                    // 如果数据为空
                    if (null == studyCenterData) {
                        showErrorView(BaseErrorView.ErrorType.NoData);
                    } else {
                        if (!studyCenterData.isSeccuss()) {
                            showErrorView(BaseErrorView.ErrorType.Error);
                        } else {
                            hideErrorView();
                            // The first successful load sets the starting level and the saved
                            // level-up coins, so opening the page never counts as a level-up.
                            if (firstLoad) {
                                currentLevel = studyCenterData.user_level.user_current_level;
                                GlobalData.getInstance().setLevelUpCoin(studyCenterData.user_level.level_up_coin);
                                firstLoad = false;
                            }
                            // payUrl is refreshed on every successful load, so the pay action uses
                            // the latest address.
                            payUrl = studyCenterData.pay_url;
                            // 显示学习中心数据
                            showStudyCenterData(studyCenterData);
                        }
                    }
                }
            } else if (event.getEventKey().equals(KEY_CHECKIN)) {
                CampusRewardData rewardData = getCheckInRewardData();
                if (null == rewardData
                        || !CommonResponseHandler.handleCommonStatus(this, rewardData.status, rewardData.getErrorInfo())) {
                    // A null result is passed on too, and handleRewardData ignores it.
                    handleRewardData(rewardData, KEY_CHECKIN);
                }
            }
        }
    }

    /**
     * 异步处理加载发生错误的事件
     *
     * @param event
     *            事件实体
     */
    public void onEvent(final LoadDataErrorEvent event) {
        // 如果结果不为空
        if (null != event && null != event.getEventKey()) {
            // 如果是学习中心数据
            if (event.getEventKey().equals(getModelKey())) {
                // Only study-center failures are shown, split into offline and other errors. A
                // failed check-in changes nothing on screen.
                if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                    showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
                } else {
                    showErrorView(BaseErrorView.ErrorType.Error);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first, so the page refreshes after returning from
        // other screens such as the pay page.
        loadStudyCenterData();
    }

    @Override
    protected void onStop() {
        // Any open level-up dialog is closed when the page leaves the foreground.
        if (null != levelUpDialog && levelUpDialog.isShowing()) {
            levelUpDialog.dismiss();
        }
        super.onStop();
    }
}
