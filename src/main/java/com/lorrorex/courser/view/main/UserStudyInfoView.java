/*
 * Shows a home-screen summary card of the user's study figures, level and current study plan, and
 * sends taps to the study center or the plan purchase page. Every constructor runs initViews,
 * which inflates the layout, wires the click handlers and calls refresh once with no data. That
 * first refresh shows the signed-in user's avatar and name with zeroed figures. setData stores a
 * StudyInfoSummaryData and calls refresh again, which fills the figures from it and then picks
 * showMission or showNoPlan depending on whether business_missions is present. The stored
 * studyInfo is shared by refresh, the plan panels and the add-plan click handler.
 */
package com.lorrorex.courser.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.BusinessMissionData;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.StudyInfoSummaryData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.NumPicTextView;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

/**
 * Description: 学力中心摘要信息面板，点击后进入学力中心
 */
public class UserStudyInfoView extends LinearLayout implements View.OnClickListener {

    private View mainContainer;
    private CircularImage avatarView;
    private TextView nameText;
    private TextView levelText;
    private NumPicTextView continuousDaysView;
    private NumPicTextView completedCountView;
    private NumPicTextView totalBuyCountView;
    private NumPicTextView completenessView;
    private NumPicTextView beyondOthersView;
    private ProgressBar levelProgress;
    private TextView experienceText;
    /**
     * Summary last passed to setData; while null, refresh shows placeholder values and the
     * add-plan button does nothing.
     */
    private StudyInfoSummaryData studyInfo;
    /**
     * URL last handed to the image loader, kept so refresh can skip reloading the avatar when the
     * same URL arrives again.
     */
    private String avatarUrl;

    public UserStudyInfoView(Context context) {
        super(context);
        initViews();
    }

    public UserStudyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserStudyInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        // Inflates with this view as parent, so the children can only be looked up after this
        // call.
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_studyinfoview, this);
        mainContainer = findViewById(R.id.user_study_center_main_container);
        avatarView = (CircularImage) findViewById(R.id.user_avator);
        nameText = (TextView) findViewById(R.id.user_name);
        levelText = (TextView) findViewById(R.id.user_level);
        experienceText = (TextView) findViewById(R.id.user_experience_info_text);
        levelProgress = (ProgressBar) findViewById(R.id.user_level_progress);

        continuousDaysView = (NumPicTextView) findViewById(R.id.max_continuous_study_day_count);
        completedCountView = (NumPicTextView) findViewById(R.id.study_course_completed_count);
        completenessView = (NumPicTextView) findViewById(R.id.study_course_completeness);
        totalBuyCountView = (NumPicTextView) findViewById(R.id.study_course_total_buy_count);
        beyondOthersView = (NumPicTextView) findViewById(R.id.study_course_beyond_others);


        // Plan-area views used by showMission, showNoPlan and updateMissionProgress; the fields
        // are declared further down the class.
        topContainer = findViewById(R.id.user_study_center_top_container);
        studyProgress = (ProgressBar) findViewById(R.id.home_study_view_progress);
        studyProgressText = (TextView) findViewById(R.id.home_study_view_progress_text);

        titleText = (TextView) findViewById(R.id.study_title_tx);
        addPlanButton = (Button) findViewById(R.id.add_courser_learning_plan);

        addPlanView = findViewById(R.id.add_study_plan_view);
        lookPlanView = findViewById(R.id.look_study_plan_view);

        // All three targets share onClick, which sends each of them to openStudyCenter.
        topContainer.setOnClickListener(this);
        addPlanView.setOnClickListener(this);
        lookPlanView.setOnClickListener(this);

        addPlanButton.setOnClickListener(new OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Ignored until setData has supplied a summary,
                                                 // because pay_url is used both as the Post share URL
                                                 // and as the page URL.
                                                 if (studyInfo != null) {
                                                     CourserApplication.getAppDelegate().onEvent("AddCourse");
                                                     Post post = new Post();
                                                     post.setShareURL(studyInfo.pay_url);
                                                     ActivityNavigator.openLxPlanPage(getContext(), "", studyInfo.pay_url, false, post, "LXPlan");
                                                 }
                                             }
                                         }

        );
        // Runs with studyInfo still null, so the card starts in its placeholder state.
        refresh();
    }

    private void refresh() {
        // Only the no-data branch uses this, for the fallback name.
        SignInUser user = SignInUser.getInstance();
        if (studyInfo != null) {
            //更新头像
            if (avatarUrl == null || studyInfo.user_icon == null || (studyInfo.user_icon != null && !avatarUrl.equals(studyInfo.user_icon.url))) {
                avatarUrl = studyInfo.user_icon == null ? null : studyInfo.user_icon.url;
                ImageLoaderHelper.getInstance().displayImage(avatarView, avatarUrl,
                        CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarBySex());
            }

            // An empty or null name falls back to the default user name string.
            nameText.setText(TextUtils.isEmpty(studyInfo.user_name) ? getResources().getString(R.string.defult_user_name) : studyInfo.user_name);

            // Days and beyond-others figures go through setNumberCapped with limits 9999 and
            // 99999; the lesson counts are set as they are.
            continuousDaysView.setNumberCapped(studyInfo.learning_days, 9999);
            completedCountView.setNumber(studyInfo.finish_lesson_count);
            totalBuyCountView.setNumber(studyInfo.total_lessons);
            // Integer percentage, guarded against division by zero; for example, 3 finished of 8
            // gives 300 / 8 = 37.
            if (studyInfo.total_lessons != 0) {
                completenessView.setNumber((studyInfo.finish_lesson_count * 100) / studyInfo.total_lessons);
            }else{
                completenessView.setNumber(0);
            }
            beyondOthersView.setNumberCapped(studyInfo.learn_time_beyond, 99999);

            if(studyInfo.user_level!=null) {
                levelText.setText("Lv" + studyInfo.user_level.user_current_level);
                // Scales current experience by the bar's max before dividing, so integer division
                // keeps the fraction; for example, max 100 and 40 of 160 exp gives 4000 / 160 =
                // 25. A need_exp of 0 gives an empty bar, and a null user_level leaves the level
                // views as they were.
                long progress = studyInfo.user_level.need_exp == 0 ? 0 : (levelProgress.getMax() * studyInfo.user_level.user_current_exp) / studyInfo.user_level.need_exp;
                levelProgress.setProgress((int) progress);
                experienceText.setText(studyInfo.user_level.user_current_exp + "/" + studyInfo.user_level.need_exp);
            }

            // Whether business_missions is present decides which plan panel is visible.
            if (studyInfo.business_missions != null) {
                showMission();
            } else {
                showNoPlan();
            }
        }else{
            // Without a summary, the avatar and name come from the signed-in user and every figure
            // resets to zero, including the level text and bar.
            ImageLoaderHelper.getInstance().displayImage(avatarView, SignInUser.getInstance().getUserIconUrl(),
                    CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarBySex());

            nameText.setText(TextUtils.isEmpty(user.getUserName()) ? getResources().getString(R.string.defult_user_name) : user.getUserName());
            levelText.setText("Lv0");
            experienceText.setText("0/0");
            continuousDaysView.setNumber(0);
            completedCountView.setNumber(0);
            totalBuyCountView.setNumber(0);
            completenessView.setNumber(0);
            beyondOthersView.setNumber(0);
            levelProgress.setProgress(0);
        }
    }

    private void openStudyCenter() {
        // Signed-out users are sent to the login screen instead.
        if (SignInUser.getInstance().isSignIn()) {
            CourserApplication.getAppDelegate().onEvent("StudyCenter");
            ActivityNavigator.openStudyCenter(getContext());
        } else {
            ActivityNavigator.openLoginHome(getContext());
        }
    }

    private View topContainer;
    private ProgressBar studyProgress;
    private TextView studyProgressText;
    private TextView titleText;
    private Button addPlanButton;
    private View addPlanView;
    private View lookPlanView;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Replaces the stored summary and redraws; passing null returns the card to its placeholder
     * state.
     */
    public void setData(StudyInfoSummaryData data) {
        studyInfo = data;
        refresh();
    }

    public void showNoPlan() {
        // Shows the add-plan panel and hides the plan-progress panel.
        addPlanView.setVisibility(VISIBLE);
        lookPlanView.setVisibility(GONE);
        titleText.setText("暂无学习计划");
    }

    public void updateMissionProgress(BusinessMissionData data) {
        // The bar's max covers lessons plus lesson_to_offlearns. lesson_to_learns is the primary
        // fill and total_lessons the secondary fill. For example, 10 lessons, 2 offlearns and 4 to
        // learn give max 12, progress 4 and secondary 10.
        int maxMission = data.total_lessons + data.lesson_to_offlearns;
        studyProgress.setMax(maxMission);
        studyProgress.setProgress(data.lesson_to_learns);
        studyProgress.setSecondaryProgress(data.total_lessons);

        // The percentage text changes only when both counts are positive, otherwise it keeps its
        // earlier text; for example, 4 of 10 gives 40%.
        if (data.lesson_to_learns > 0 && data.total_lessons > 0) {
            int pro = (data.lesson_to_learns * 100) / data.total_lessons;
            studyProgressText.setText(pro + "%");
        }

    }

    /**
     * Expects studyInfo and its business_missions to be set, since updateMissionProgress reads
     * their fields directly.
     */
    public void showMission() {
        addPlanView.setVisibility(GONE);
        lookPlanView.setVisibility(VISIBLE);
        if (studyInfo.business_missions != null) {
            titleText.setText(studyInfo.business_missions.business_title);
        }
        updateMissionProgress(studyInfo.business_missions);
    }

    @Override
    public void onClick(View v) {
        // Each registered target opens the study center; any other id is ignored.
        switch (v.getId()) {
            case R.id.user_study_center_top_container:
            case R.id.add_study_plan_view:
            case R.id.look_study_plan_view:
                openStudyCenter();
                break;
        }
    }
}
