/*
 * Renders one study-center list item from one of three data kinds (a lesson summary, a daily
 * mission or a business mission) and switches between three bottom buttons: start, claim reward
 * and completed. Child views are looked up once XML inflation finishes. setData then picks a bind
 * method by type, which fills texts, progress and visibilities and records the data object; the
 * recorded objects later decide where an item click goes. Claiming a reward asks the shared
 * CampusRewardModel to load under the key "task" or "business". The view is registered on the
 * default EventBus only while attached, and finishes the claim in its onEvent handlers by posting
 * a reward event and, when a business mission is set, a refresh event.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.BusinessTaskRefreshEvent;
import com.lorrorex.courser.bean.CampusRewardEvent;
import com.lorrorex.courser.bean.PayStudyPlanEvent;
import com.lorrorex.courser.model.CampusRewardModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.BusinessMissionData;
import com.lorrorex.courser.model.contact.CampusRewardData;
import com.lorrorex.courser.model.contact.DailyMissionData;
import com.lorrorex.courser.model.contact.MyLessonData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

/**
 * Must come from XML: child lookups happen only in onFinishInflate, so a view built through a
 * constructor alone has no child references.
 */
public class StudyCenterTaskItemView extends RelativeLayout {

    //标题
    private TextView titleView;

    //未完成
    private View notCompleteContainer;
    //显示未完成课程
    private TextView notCompleteContentView;

    //已学人数
    private TextView peopleNumView;

    //进度布局
    private View progressContainer;
    //进度条
    private ProgressBar progressBar;
    //进度等级
    private TextView progressTextView;

    //标记图标
    private ImageView iconView;

    //直播标头
    private LinearLayout liveTitleLayout;
    //标记分割线
    private View dailyLineView, businessLineView;

    //底部按钮
    private Button startLearnButton;
    /**
     * Each of showStartButton, showReceivedReward and showCompletedButton makes one of these three
     * buttons visible and hides the other two.
     */
    private Button receivedRewardButton, hasCompletedButton;

    //标记每日一学的数据
    private DailyMissionData dailyMissionData;
    //标记业务任务的数据
    private BusinessMissionData businessMissionData;
    /**
     * Set by bindMyLesson. None of the three data fields is ever cleared here, and the item click
     * checks them in the order lessons, daily mission, business mission.
     */
    private MyLessonData lessonData;

    //可点击的条目区域
    private RelativeLayout studyCenterLayout;

    //领取奖励中
    private boolean waitingReward;

    //任务完成的奖励
    private CampusRewardData campusRewardData;

    /**
     * Read only by bindBusinessMissionCourse: true hides the add-study-plan title and click views,
     * false shows them, so it must be set before setData to take effect.
     */
    private boolean showBottomTitle = false;

    private View addStudyPlanTitleView;
    private View addStudyPlanClickView;
    /**
     * Clicking it only posts a PayStudyPlanEvent on the default EventBus; handling happens in
     * whichever subscriber receives it.
     */
    private View addCourseLearningPlanView;

    /**
     * Returns the reward data CampusRewardModel holds under the key; onEvent reads it after the
     * load for that same key completes.
     */
    private CampusRewardData findCampusReward(String requestKey) {
        CampusRewardModel instance = CampusRewardModel.getInstance();
        return instance.getCampusRewardData(requestKey);
    }

    /**
     * No constructor looks up children; that waits for onFinishInflate.
     */
    public StudyCenterTaskItemView(Context context) {
        super(context);
    }

    public StudyCenterTaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudyCenterTaskItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //初始化view
    private void initViews() {
        // Each lookup casts directly, so the inflated layout must contain these ids with matching
        // widget types.
        titleView = (TextView) findViewById(R.id.taskitemview_title);
        notCompleteContainer = findViewById(R.id.taskitemview_not_complete_task_container);
        notCompleteContentView = (TextView) findViewById(R.id.taskitemview_not_complete_task_content);
        startLearnButton = (Button) findViewById(R.id.taskitemview_start_learn);
        studyCenterLayout = (RelativeLayout) findViewById(R.id.study_center_Rl);
        receivedRewardButton = (Button) findViewById(R.id.taskitemview_received_reward);
        hasCompletedButton = (Button) findViewById(R.id.taskitemview_has_completed);
        peopleNumView = (TextView) findViewById(R.id.taskitemview_people_num);
        liveTitleLayout = (LinearLayout) findViewById(R.id.study_center_live_title_Rl);
        progressBar = (ProgressBar) findViewById(R.id.taskitemview_progress);
        progressTextView = (TextView) findViewById(R.id.taskitemview_progress_text);
        progressContainer = findViewById(R.id.taskitemview_progress_container);
        iconView = (ImageView) findViewById(R.id.taskitemview_icon);
        dailyLineView = findViewById(R.id.taskitemview_daily_line);
        businessLineView = findViewById(R.id.taskitemview_business_line);
        addStudyPlanTitleView = findViewById(R.id.add_study_plan_title_view);
        addStudyPlanClickView = findViewById(R.id.add_study_plan_click_view);
        addCourseLearningPlanView = findViewById(R.id.add_courser_learning_plan);

        // The start button and the whole item area share one listener, so both lead to the same
        // screen.
        startLearnButton.setOnClickListener(itemClickListener);
        studyCenterLayout.setOnClickListener(itemClickListener);
        addCourseLearningPlanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PayStudyPlanEvent());
            }
        });
        liveTitleLayout.setEnabled(false);
        receivedRewardButton.setEnabled(true);

        receivedRewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start a second request; both onEvent
                // handlers enable it again.
                receivedRewardButton.setEnabled(false);
                if (null != dailyMissionData) {
                    // Marks this instance as the requester: every attached item receives the load
                    // events, and only one with this flag set acts on a completion.
                    waitingReward = true;
                    CourserApplication.getAppDelegate().onEvent("MissionFinish");
                    // Daily missions send id 0 under the key "task"; business missions send their
                    // own business_id under "business".
                    loadRewardData(0, "task");
                } else if (null != businessMissionData) {
                    waitingReward = true;
                    CourserApplication.getAppDelegate().onEvent("MissionFinish");
                    loadRewardData(businessMissionData.business_id, "business");
                }
            }
        });
    }

    /**
     * Stores id and key on the shared model singleton, then starts the load; the outcome arrives
     * as a LoadDataCompletedEvent or LoadDataErrorEvent carrying the key, handled by the onEvent
     * methods.
     */
    private void loadRewardData(int business_id, String eventKey) {
        CampusRewardModel campusRewardModel = CampusRewardModel.getInstance();
        campusRewardModel.setRequestData(business_id, eventKey);
        campusRewardModel.loadData(eventKey, true);
    }

    /**
     * Chooses the target by which data field is set: lessons open the lesson list, a daily mission
     * opens the task screen, a business mission of type 0 opens the lesson list and any other type
     * opens its learning plan with title, id and ticket description. Each branch first reports a
     * named event through the app delegate.
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (null != lessonData) {
                CourserApplication.getAppDelegate().onEvent("MyCourse");
                ActivityNavigator.openMyStudyLessons(getContext());
            } else if (null != dailyMissionData) {
                CourserApplication.getAppDelegate().onEvent("DailyMission");
                ActivityNavigator.openMyTaskLogin(getContext());
            } else if (null != businessMissionData) {
                if (businessMissionData.business_type == 0) {
                    CourserApplication.getAppDelegate().onEvent("MyCourse");
                    ActivityNavigator.openMyStudyLessons(getContext());
                } else {
                    CourserApplication.getAppDelegate().onEvent("LorroRexPlan");
                    ActivityNavigator.openLearningPlan(getContext(), businessMissionData.business_title, businessMissionData.business_id, businessMissionData.ticket_describe);
                }
            }
        }
    };

    /**
     * Invoked by greenrobot EventBus for every completed load while the view is registered; only
     * the keys "task" and "business" are considered, and only when this instance requested the
     * reward.
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && event.getEventKey() != null && (event.getEventKey().equals("task") || event.getEventKey().equals("business"))) {
            if ((event.getEventKey().equals("task") || event.getEventKey().equals("business"))) {
                if (waitingReward) {
                    // The flag is cleared first so a repeated completion event is ignored; the
                    // claim button then returns to enabled for later binds.
                    waitingReward = false;
                    showCompletedButton();
                    receivedRewardButton.setEnabled(true);
                    if (event.getEventKey().equals("task")) {
                        // Reads the reward stored under the same key the event carried.
                        campusRewardData = findCampusReward("task");
                    } else {
                        campusRewardData = findCampusReward("business");
                    }

                    // Broadcasts the reward so another subscriber can present it.
                    CampusRewardEvent campusRewardEvent = new CampusRewardEvent();
                    campusRewardEvent.setCampusRewardData(campusRewardData);
                    EventBus.getDefault().post(campusRewardEvent);
                    // Checks the bound field rather than the event key, so a refresh for the
                    // business mission is posted whenever one is set.
                    if (businessMissionData != null) {
                        BusinessTaskRefreshEvent businessRefreshEvent = new BusinessTaskRefreshEvent(businessMissionData);
                        EventBus.getDefault().post(businessRefreshEvent);
                    }
                }
            }
        }
    }

    /**
     * Only "task" and "business" errors are handled here. Both branches enable the button again
     * and differ only in the message: offline or network available.
     */
    public void onEvent(LoadDataErrorEvent event) {
        // The flag is cleared on error too, so a later completion event for the same key is
        // ignored.
        if (event != null && event.getEventKey() != null && (event.getEventKey().equals("task") || event.getEventKey().equals("business"))) {
            waitingReward = false;
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                receivedRewardButton.setEnabled(true);
                ToastUtil.getInstance().showToast(getContext(), getResources().getString(R.string.no_internet), ToastUtil.ToastType.ERROR);
            } else {
                receivedRewardButton.setEnabled(true);
                ToastUtil.getInstance().showToast(getContext(), getResources().getString(R.string.no_internet_available), ToastUtil.ToastType.ERROR);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation has finished, which is why lookups and listeners are
        // set up here.
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached; unregistering on detach stops delivery to a view that is
        // no longer on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Chosen when the argument's static type is BusinessMissionData: type 0 gets the course
     * layout, any other type the mission layout. The same object passed as Object goes to
     * setData(Object) instead, which always uses bindBusinessMission.
     */
    public void setData(BusinessMissionData data) {
        if (null != data) {
            if (data.business_type == 0) {
                bindBusinessMissionCourse(data);
            } else {
                bindBusinessMission(data);
            }
        }
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(Object data) {
        // Null input and unknown types are ignored, leaving the previous binding on screen.
        if (null != data) {
            if (data instanceof MyLessonData) {
                bindMyLesson((MyLessonData) data);
            } else if (data instanceof DailyMissionData) {
                bindDailyMission((DailyMissionData) data);
            } else if (data instanceof BusinessMissionData) {
                bindBusinessMission((BusinessMissionData) data);
            }

        }
    }

    public void setShowBottomTitle(boolean showBottomTitle) {
        this.showBottomTitle = showBottomTitle;
    }

    /**
     * Mission layout: the bar max is total_lessons plus lesson_to_offlearns, primary progress
     * lesson_to_learns and secondary progress total_lessons.
     */
    private void bindBusinessMission(BusinessMissionData data) {
        businessMissionData = data;
        titleView.setText(null == data.business_title ? getResources().getString(R.string.learning_center_business_task) : data.business_title);
        iconView.setImageResource(R.drawable.studycentre_activity_icon);
        iconView.setVisibility(View.GONE);
        liveTitleLayout.setVisibility(View.GONE);
        businessLineView.setVisibility(View.VISIBLE);
        notCompleteContainer.setVisibility(View.GONE);
        peopleNumView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // For total_lessons 8, lesson_to_offlearns 2 and lesson_to_learns 3, the bar gets max 10,
        // progress 3 and secondary 8.
        int progressTotal = data.total_lessons + data.lesson_to_offlearns;
        progressBar.setMax(progressTotal);
        progressBar.setProgress(data.lesson_to_learns);
        progressBar.setSecondaryProgress(data.total_lessons);
        // Guards the division: a zero or negative total, or a negative learned count, shows 0%.
        // Otherwise integer division truncates, so 3 of 8 gives 300 / 8 = 37%.
        if (data.lesson_to_learns < 0 || data.total_lessons <= 0) {
            progressTextView.setText("0%");
        } else {
            progressTextView.setText(data.lesson_to_learns * 100 / data.total_lessons + "%");
        }
        progressTextView.setVisibility(View.VISIBLE);

        // Status 0 shows start, 1 claim reward and 2 completed; any other value leaves the buttons
        // as they were.
        if (data.business_status == 0) {
            showStartButton();
        } else if (data.business_status == 1) {
            showReceivedReward();
        } else if (data.business_status == 2) {
            showCompletedButton();
        }
    }

    //每日一学任务
    private void bindDailyMission(DailyMissionData data) {
        dailyMissionData = data;
        liveTitleLayout.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.learning_center_daily_task));
        iconView.setImageResource(R.drawable.studycenter_task_icon);
        progressContainer.setVisibility(View.VISIBLE);
        startLearnButton.setText(getResources().getString(R.string.learning_center_start_do_task));
        notCompleteContainer.setVisibility(View.GONE);
        businessLineView.setVisibility(View.GONE);
        dailyLineView.setVisibility(View.VISIBLE);
        // A negative finish_users hides the count line.
        if (data.finish_users >= 0) {
            peopleNumView.setVisibility(View.VISIBLE);
            peopleNumView.setText(String.format(getResources().getString(R.string.learning_center_people_has_complete_task), data.finish_users));
        } else {
            peopleNumView.setVisibility(View.GONE);
        }
        // The progress value is a truncated percentage, so 2 of 3 completes gives 200 / 3 = 66. A
        // target of 0 or less hides the bar, which also avoids dividing by zero.
        if (data.daily_target > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(data.daily_completes * 100 / data.daily_target);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        progressTextView.setText(String.format(getResources().getString(R.string.learning_center_grade_level), data.daily_completes, data.daily_target));
        // Reaching the target shows claim reward until finish is true, then completed; below the
        // target shows start. A target of 0 with 0 completes counts as reached.
        if (data.daily_completes >= data.daily_target) {
            if (data.finish) {
                showCompletedButton();
            } else {
                showReceivedReward();
            }
        } else {
            showStartButton();
        }
    }

    //我的课程
    private void bindMyLesson(MyLessonData data) {
        // Lesson layout: no progress area, and always the start button with the learn label.
        lessonData = data;
        titleView.setText(getResources().getString(R.string.learning_center_my_course));
        businessLineView.setVisibility(View.VISIBLE);
        dailyLineView.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.studycenter_mycourse_icon);
        if (data.lesson_to_learns >= 0) {
            notCompleteContainer.setVisibility(View.VISIBLE);
            // The uncompleted count is total_lessons minus lesson_to_learns, so 10 and 4 give 6; a
            // negative lesson_to_learns hides the line.
            notCompleteContentView.setText(String.format(getResources().getString(R.string.learning_center_uncomplete_course), data.total_lessons - data.lesson_to_learns));
        } else {
            notCompleteContainer.setVisibility(View.GONE);
        }
        if (data.learned_users >= 0) {
            peopleNumView.setVisibility(View.VISIBLE);
            peopleNumView.setText(String.format(getResources().getString(R.string.learning_center_people_has_learn), data.learned_users));
        } else {
            peopleNumView.setVisibility(View.GONE);
        }
        showStartButton();
        startLearnButton.setText(getResources().getString(R.string.learning_center_start_learn));
        progressContainer.setVisibility(View.GONE);
    }

    //展示开始学习按钮
    private void showStartButton() {
        // Each show method returns early if any button reference is missing, as happens before
        // onFinishInflate has run.
        if (null == startLearnButton || null == receivedRewardButton || null == hasCompletedButton) {
            return;
        }
        startLearnButton.setVisibility(View.VISIBLE);
        receivedRewardButton.setVisibility(View.GONE);
        hasCompletedButton.setVisibility(View.GONE);
    }

    //展示已完成按钮
    private void showCompletedButton() {
        if (null == startLearnButton || null == receivedRewardButton || null == hasCompletedButton) {
            return;
        }
        hasCompletedButton.setVisibility(View.VISIBLE);
        startLearnButton.setVisibility(View.GONE);
        receivedRewardButton.setVisibility(View.GONE);
    }

    //展示领取奖励按钮
    private void showReceivedReward() {
        if (null == startLearnButton || null == receivedRewardButton || null == hasCompletedButton) {
            return;
        }
        receivedRewardButton.setVisibility(View.VISIBLE);
        receivedRewardButton.setText(getResources().getString(R.string.learning_center_received_reward));
        startLearnButton.setVisibility(View.GONE);
        hasCompletedButton.setVisibility(View.GONE);
    }

    //一课一学的课为一个单元布局展示
    private void bindBusinessMissionCourse(BusinessMissionData data) {
        // Same content as bindMyLesson, but the data is stored as a business mission, so clicks
        // and claims follow that path; it also shows the live header and icon.
        addStudyPlanTitleView.setVisibility(showBottomTitle ? View.GONE : View.VISIBLE);
        addStudyPlanClickView.setVisibility(showBottomTitle ? View.GONE : View.VISIBLE);
        liveTitleLayout.setVisibility(View.VISIBLE);
        businessMissionData = data;
        titleView.setText(getResources().getString(R.string.learning_center_my_course));
        businessLineView.setVisibility(View.VISIBLE);
        dailyLineView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.studycenter_mycourse_icon);
        if (data.lesson_to_learns >= 0) {
            notCompleteContainer.setVisibility(View.VISIBLE);
            notCompleteContentView.setText(String.format(getResources().getString(R.string.learning_center_uncomplete_course), data.total_lessons - data.lesson_to_learns));
        } else {
            notCompleteContainer.setVisibility(View.GONE);
        }
        if (data.learned_users >= 0) {
            peopleNumView.setVisibility(View.VISIBLE);
            peopleNumView.setText(String.format(getResources().getString(R.string.learning_center_people_has_learn), data.learned_users));
        } else {
            peopleNumView.setVisibility(View.GONE);
        }
        showStartButton();
        startLearnButton.setText(getResources().getString(R.string.learning_center_start_learn));
        progressContainer.setVisibility(View.GONE);
    }
}
