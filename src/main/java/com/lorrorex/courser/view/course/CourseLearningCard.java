/*
 * Shows a learning-progress card built on CourseView. setupStubs inflates a progress layout into
 * the progress stub and wires the reward, disabled-reward and start-learning buttons. bindLessons
 * then picks which of them to show from the completed flag, learn_progress and rewardEnabled, and
 * fills the tip, progress bar, percentage, title and cover. Button taps go to the CardListener as
 * ACTION_START or ACTION_REWARD, with the bound MyLessons and the position given by setPosition. A
 * tap on the disabled reward only shows a toast. bindLessons uses the stub's views, so the
 * progress stub must be inflated before any bind.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lantemex.FrescoImageLoader;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class CourseLearningCard extends CourseView implements View.OnClickListener {

    private MyLessons lessons;//和学习组件绑定的数据源
    /**
     * Stays 0 until setPosition is called, and is passed back unchanged in every card action.
     */
    private int position;//标记当前的位置信息
    private View rewardButton;//奖励按钮
    private View rewardDisabledButton;//不允许操作的奖励view
    private View startLearningButton;//开始学习按钮
    private TextView tipText;//提示语
    private ProgressBar progressBar;//进度条控件
    private TextView progressText;//进度文字提示框
    private TextView completedText;//学习完成信息提示框

    private CardListener cardListener;//点击回调

    //继承自父级构造
    public CourseLearningCard(Context context) {
        super(context);
    }

    public CourseLearningCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseLearningCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化子控件中的控件，学习进度区域填充到第二个 viewstub
     */
    @Override
    protected void setupStubs(ViewStub topStub, ViewStub progressStub, ViewStub titleStub) {
        // Without a progress stub, the button, tip and progress fields stay null.
        if (progressStub != null) {
            progressStub.setLayoutResource(R.layout.view_course_courseview_learning_progress_stub);
            View viewProgress = progressStub.inflate();

            rewardButton = viewProgress.findViewById(R.id.courser_reward);
            rewardDisabledButton = viewProgress.findViewById(R.id.courser_reward_disenabled);
            startLearningButton = viewProgress.findViewById(R.id.courser_start_learning);
            tipText = (TextView) viewProgress.findViewById(R.id.courser_learning_tip);
            progressBar = (ProgressBar) viewProgress.findViewById(R.id.courser_learing_progress_pg);
            progressText = (TextView) viewProgress.findViewById(R.id.courser_learning_progress_txt);
            completedText = (TextView) viewProgress.findViewById(R.id.courser_learning_completed_txt);
            rewardButton.setOnClickListener(this);
            startLearningButton.setOnClickListener(this);
            rewardDisabledButton.setOnClickListener(this);
        }

        // The default picture sits as the cover's background, behind whatever image the loader
        // later shows.
        coverImage.setBackgroundResource(R.drawable.pic_default_item);

    }


    /**
     * Always binds as not completed and with reward disabled, so a lesson at 100 percent shows the
     * disabled reward button.
     */
    public void bind(MyLessons lessons, boolean showBottom) {
        bindLessons(lessons, false, showBottom, false);
    }

    /**
     * 封装数据模型加载
     *
     * @param lessons       数据源
     * @param isCompleted   是否完成
     * @param showBottom    底部是否展示
     * @param rewardEnabled 是否允许奖励
     */
    public void bindLessons(MyLessons lessons, boolean isCompleted, boolean showBottom, boolean rewardEnabled) {
        // A null lessons returns early, so the card keeps its previous data.
        if (lessons == null) {
            return;
        }
        this.lessons = lessons;
        titleView.setSingleLine(true);
        // A completed card hides all three buttons and shows the completion text, with the tip
        // showing the beyond-users rate.
        if (isCompleted) {
            rewardButton.setVisibility(View.GONE);
            rewardDisabledButton.setVisibility(View.GONE);
            startLearningButton.setVisibility(View.GONE);
            completedText.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.study_center_num_has_beyond, lessons.beyond_users_rate));
        } else {
            completedText.setVisibility(View.GONE);
            // Only exactly 100 counts as finished. For example, 100 with rewardEnabled false shows
            // the disabled reward button, while 40 shows the learned-users count and the start
            // button.
            if (lessons.learn_progress == 100) {
                tipText.setText(getResources().getString(R.string.study_center_num_has_beyond, lessons.beyond_users_rate));
                startLearningButton.setVisibility(View.GONE);
                rewardButton.setVisibility(rewardEnabled ? View.VISIBLE : View.GONE);
                rewardDisabledButton.setVisibility(rewardEnabled ? View.GONE : View.VISIBLE);
            } else {
                tipText.setText(getResources().getString(R.string.study_center_num_has_studied, CourserUtils.formatCount(lessons.learned_users)));
                rewardButton.setVisibility(View.GONE); // 默认都隐藏
                rewardDisabledButton.setVisibility(View.GONE);
                startLearningButton.setVisibility(View.VISIBLE);
            }
        }


        progressBar.setProgress(lessons.learn_progress);
        // The raw progress value feeds both the bar and the label, so 40 gives "40%".
        progressText.setText(lessons.learn_progress + "%");


        titleView.setText(this.lessons.video_title);

        // An empty string is passed to the loader when there is no cover object or its url is
        // empty.
        String coverUrl = "";
        if (lessons.video_cover != null && !TextUtils.isEmpty(lessons.video_cover.url)) {
            coverUrl = lessons.video_cover.url;
        }
        new FrescoImageLoader.Builder(this.getContext(), coverImage, coverUrl)
                .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();

        //隐藏不需要的视图
        centerDivider.setVisibility(GONE);
        leftMarginDivider.setVisibility(GONE);
        longDivider.setVisibility(VISIBLE);

        // Only the long divider stays visible, and showBottom decides whether the recommend image
        // shows.
        this.recommendImageView.setVisibility(showBottom ? VISIBLE : GONE);
    }

    //显示隐藏topBar
    public void setTopVisible(Boolean visible) {
        // A null Boolean throws NullPointerException when it is unboxed here.
        topTitleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 显示隐藏控件下面的视图
     *
     * @param visible 是否显示
     */
    public void setBottomVisible(Boolean visible) {
        bottomTitleView.setVisibility(visible ? VISIBLE : GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.courser_start_learning:
                //开始学习
                if (cardListener != null) {
                    // Passes the lessons field as it stands, which is null if the card was never
                    // bound.
                    cardListener.onCardAction(CardListener.ACTION_START, lessons, position);
                }
                break;
            case R.id.courser_reward:
                //领取奖励
                if (cardListener != null) {
                    cardListener.onCardAction(CardListener.ACTION_REWARD, lessons, position);
                    // The "ReceiveReward" event is reported only when a listener is set.
                    CourserApplication.getAppDelegate().onEvent("ReceiveReward");
                }
                break;
            case R.id.courser_reward_disenabled:
                // The disabled reward button explains why no reward can be taken, and nothing is
                // sent to the listener.
                ToastUtil.getInstance().show(getContext(), R.string.study_center_cant_reward);
                break;

        }
    }

    /**
     * 定义观察者接口
     */
    public static interface CardListener {
        int ACTION_START = 1;   //开始学习
        int ACTION_REWARD = 2;//领取奖励

        /**
         * action is ACTION_START or ACTION_REWARD, and position is the value last given to
         * setPosition.
         */
        void onCardAction(int action, MyLessons lessons, int position);
    }


    public void setCardListener(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
