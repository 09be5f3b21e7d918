/*
 * Shows the test area of a course detail: buttons to start or redo a test, a status line, and a
 * prediction block with an admit-rate wheel and a list of knowledge questions. The course comes
 * from GlobalData in onCreate and is drawn by updateView, which picks one of three states from the
 * sign-in status and the course's marked and tested flags. SubmitPaperSuccessEvent and
 * LoadDataCompletedEvent, matched by video id, update the held course and redraw it. Starting a
 * test opens the question screen when the user is signed in and the login screen otherwise.
 */
package com.lorrorex.courser.fragment.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.course.KnowledgeQuestionAdapter;
import com.lorrorex.courser.bean.SubmitPaperSuccessEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.CourseDetailModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.KnowledgeQuestionData;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.InScrollListView;
import com.lorrorex.courser.view.widget.ProgressWheel;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * Video详情中的考试专区
 */
public class CourseTestFragment extends ModelBaseFragment {

    /**
     * Wraps the admit-rate wheel and its texts; it is shown only when both the expected rate and
     * its comment are present.
     */
    private View progressContainer;

    private ImageView startTestButton;
    private ImageView retestButton;
    private TextView testStateText;

    private View predictContainer;
    private ProgressWheel admitProgress;
    private TextView yearSituationText;
    private TextView admitProbText;
    private TextView appearProbText;
    private InScrollListView questionList;
    private Course course;
    private KnowledgeQuestionAdapter questionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.course = GlobalData.getInstance().getSelectedCourse();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_course_coursetestfragment, null);
        initViews(mainView);
        updateView(this.course);
        return mainView;
    }

    private void initViews(View mainView) {

        startTestButton = (ImageView) mainView.findViewById(R.id.coursetestfragment_start_test);
        retestButton = (ImageView) mainView.findViewById(R.id.coursetestfragment_retest);
        testStateText = (TextView) mainView.findViewById(R.id.coursetestfragment_test_state);

        predictContainer = mainView.findViewById(R.id.coursetestfragment_predict_container);
        admitProgress = (ProgressWheel) mainView.findViewById(R.id.coursetestfragment_progress_admit_probility);
        yearSituationText = (TextView) mainView.findViewById(R.id.coursetestfragment_this_year_situation);
        admitProbText = (TextView) mainView.findViewById(R.id.coursetestfragment_admit_probility);
        appearProbText = (TextView) mainView.findViewById(R.id.coursetestfragment_appear_probability);
        questionList = (InScrollListView) mainView.findViewById(R.id.coursetestfragment_knowledge_questions);

        progressContainer = mainView.findViewById(R.id.coursetestfragment_progress_container);

        questionAdapter = new KnowledgeQuestionAdapter(getHostActivity());
        questionList.setAdapter(questionAdapter);
        // Sets the first visibility of the retest button; updateView, called next in onCreateView,
        // sets it again for the chosen state.
        if (null != course){
            if (course.marked || course.tested){
                retestButton.setVisibility(View.VISIBLE);
            }else {
                retestButton.setVisibility(View.GONE);
            }
        }
        // Retest asks for confirmation first, but the analytics event is logged on the click even
        // if the user then cancels.
        retestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRetestDialog();
                CourserApplication.getAppDelegate().onEvent("StartingTest");
            }
        });

        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A course already tested or marked calls startTest(false), otherwise
                // startTest(true); with a null course nothing happens and no event is logged.
                if (null != course) {
                    if (course.marked || course.tested) {
                       startTest(false);
                    } else {
                       startTest(true);
                    }
                    CourserApplication.getAppDelegate().onEvent("StartingTest");
                }
            }
        });
    }

    /**
     * Example: marked and tested both true gives the finished state, since marked is checked
     * first; tested alone gives the marking state; a null course or a signed-out user always gives
     * the default state.
     */
    private void updateView(Course data) {
        if (data == null || !SignInUser.getInstance().isSignIn()) {
            showDefaultState(data);
        } else if (data.marked) {
            showFinishedState(data);
        } else if (data.tested) {
            showMarkingState(data);
        } else {
            showDefaultState(data);
        }
    }
    /**
     * 预测考试情况中的几个进度条的设置
     *
     * @param progress   进度条
     * @param numberView 进度条下面的数字显示控件
     * @param percentage 进度0-100， 小于0的时候，进度条走0度，字体显示为--
     */
    private void setAdmitProgress(ProgressWheel progress, TextView numberView, int percentage) {
        // A negative value shows "--" with an empty wheel; otherwise the angle is 360 * percentage
        // / 100 in integer math, so 75 gives 270 and 33 gives 118.
        if (percentage < 0) {
            numberView.setText("--");
            progress.setProgress(0);
        } else {
            numberView.setText(Integer.toString(percentage));
            progress.setProgressAnimated(360 * percentage / 100, true);
        }
    }

    /**
     * Does nothing for a null course; the flag is passed to the question screen as given.
     */
    private void startTest(boolean isRetest){

        if (null != course) {
            if (SignInUser.getInstance().isSignIn()) {
                ActivityNavigator.openCourseQuestion(getHostActivity(), course, isRetest);
            } else {
                ActivityNavigator.openLoginHome(getHostActivity());
            }
        }
    }
    /**
     * 设置默认状态，在没有登录，或者没有做题的情况下起作用
     *
     * @param data 课程详情数据
     */
    private void showDefaultState(Course data) {
        // In this state the retest button is hidden whatever the course flags are, which overrides
        // the visibility set in initViews.
        startTestButton.setImageResource(R.drawable.videodetails_test_selector);
        retestButton.setVisibility(View.GONE);
        testStateText.setText(R.string.course_question_completes_evaluation_reward);
        updateKnowledgeSection(data);
    }

    /**
     * 设置显示已经提交，老师在批阅状态. 只在登录后，提交考试但还没收到批阅的情况起作用
     *
     * @param data 课程详情数据
     */
    private void showMarkingState(Course data) {
        startTestButton.setImageResource(R.drawable.videodetails_testmarking_selector);
        retestButton.setVisibility(View.VISIBLE);
        testStateText.setText(R.string.course_question_teacher_marking);
        updateKnowledgeSection(data);
    }

    /**
     * Only the Ok button starts a test, always with startTest(true); other buttons do nothing
     * here.
     */
    private void showRetestDialog(){
        DialogUtils.showCustomAlertWithFourTexts(
                getHostActivity(),
                "重新测评将丢失上次评测内容哦~",
                "",
                "重新做题",
                "取消",new ConfirmDialog.OnDialogButtonListener() {

                    @Override
                    public void onButtonClick(ConfirmDialog.DialogButton button) {
                        switch (button) {
                            case Ok:
                                startTest(true);
                                break;
                        }
                    }
                });
    }

    /**
     * 设置批阅完毕的状态
     *
     * @param data 课程详情数据
     */
    private void showFinishedState(Course data) {
        startTestButton.setImageResource(R.drawable.videodetails_testfininsh_selector);
        retestButton.setVisibility(View.VISIBLE);
        testStateText.setText(R.string.course_question_marked_finish);
        updateKnowledgeSection(data);
    }

    /**
     * Reads course.video_id, so the held course must be non-null; the LoadDataCompletedEvent
     * handler checks this before calling it.
     */
    private Course loadCourseFromModel() {
        return CourseDetailModel.getInstance().getCourse(course.video_id);
    }

    /**
     * 在改完卷或者第一次不用做题直接可以查看预测的情况
     *
     * @param course 课程信息
     */
    private void updateKnowledgeSection(Course course) {
        // The whole block is hidden when the question part, meaning a comment plus a non-empty
        // list, is missing and the rate is not above 0. Otherwise each part is shown on its own.
        // Example: rate 60 with an expect comment but no questions shows the wheel and hides the
        // list and the year text.
        if (null != course) {
            List<KnowledgeQuestionData> knowledge_questions = course.knowledge_questions;
            if ((TextUtils.isEmpty(course.knowledge_comment) || knowledge_questions == null || knowledge_questions.size() <= 0) && course.knowledge_expect_rate<=0) {
                predictContainer.setVisibility(View.GONE);
                return;
            }
            predictContainer.setVisibility(View.VISIBLE);
            if (course.knowledge_expect_rate > 0 && !TextUtils.isEmpty(course.knowledge_expect_comment)){
                progressContainer.setVisibility(View.VISIBLE);
                setAdmitProgress(admitProgress, admitProbText, course.knowledge_expect_rate);
                appearProbText.setText(course.knowledge_expect_comment);
            }else {
                progressContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(course.knowledge_comment) && knowledge_questions != null && knowledge_questions.size() > 0){
                questionList.setVisibility(View.VISIBLE);
                yearSituationText.setVisibility(View.VISIBLE);
                questionAdapter.setQuestions(course.knowledge_questions);
                yearSituationText.setText(course.knowledge_comment);
            }else {
                questionList.setVisibility(View.GONE);
                yearSituationText.setVisibility(View.GONE);
            }
        }else{
            predictContainer.setVisibility(View.GONE);
        }
    }

    public void onEvent(SubmitPaperSuccessEvent event) {
        // The event key is the video id as a string. tested is set and marked is cleared so
        // updateView shows the marking state.
        if (event != null && course != null && String.valueOf(course.video_id).equals(event.getEventKey())) {
            course.marked = false;
            course.tested = true;
            updateView(course);
        }
    }

    /**
     * 数据加载完毕回调
     * @param event 事件
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && course != null &&
                String.valueOf(course.video_id).equals(event.getEventKey())) {
            // Every event type falls into the default branch: the course is reloaded from
            // CourseDetailModel and replaces the held one only when its video id matches.
            switch (event.getType()) {
                default:
                    Course latestData = loadCourseFromModel();
                    if (latestData != null && course.video_id == latestData.video_id) {
                        course = latestData;
                        updateView(course);
                    }
                    break;

            }
        }
    }
}
