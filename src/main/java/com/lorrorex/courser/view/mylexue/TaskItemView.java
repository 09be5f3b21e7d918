/*
 * Shows a task row with its content and progress, an optional title with dividers, and either the
 * pending reward or a claim-reward area. Children are looked up when inflation finishes. bindTask
 * stores the task, title, listener and divider flag and renders them, and tapping the claim area
 * records the task in GlobalData before passing the click on.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Task;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class TaskItemView extends LinearLayout {
    //上、下分割线
    private View topDivider, bottomDivider;
    //标题文字
    private TextView titleText;
    //任务内容
    private TextView contentText;
    //奖励文字
    private TextView rewardText;
    //展示未完成的任务奖励图标
    private ImageView rewardIcon;

    //已完成，显示领取奖励布局
    private View getRewardContainer;
    //领取奖励文字
    private TextView getRewardText;

    /**
     * Set by bindTask; renderTask and the reward click both read it, so bindTask must run before
     * either.
     */
    private Task task;
    private String titleOverride;
    /**
     * The caller's listener, called after the task is stored as selected; null means the click
     * only records the task.
     */
    private View.OnClickListener clickListener;
    //上分割线
    private int showTopDivider;

    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stored before the caller's listener runs, so whatever that listener opens can read
            // the task from GlobalData.
            GlobalData.getInstance().setSelectedTask(task);
            if (null != clickListener) {
                clickListener.onClick(v);
            }
        }
    };

    public TaskItemView(Context context) {
        super(context);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        topDivider = findViewById(R.id.task_top_divider);
        bottomDivider = findViewById(R.id.task_bottom_divider);
        titleText = (TextView) findViewById(R.id.task_title_text);
        contentText = (TextView) findViewById(R.id.task_content_text);
        rewardText = (TextView) findViewById(R.id.task_reward_text);
        rewardIcon = (ImageView) findViewById(R.id.task_reward_icon);

        getRewardContainer = findViewById(R.id.task_get_reward_container);
        getRewardText = (TextView) findViewById(R.id.task_get_reward_text);
        getRewardContainer.setOnClickListener(rewardClickListener);
    }

    private void renderTask() {
        String content = task.task_content;
        // A target of 1 or less shows the content alone; otherwise progress is appended, so
        // progress 2 of target 5 adds " · 2/5".
        if (task.task_target > 1) {
            content = content + " · " + task.task_progress + "/" + task.task_target;
        }
        contentText.setText(content);

        // Without a title only the bottom divider shows. With a title the bottom divider hides,
        // and the top one is shown only when showTopDivider is non-zero. Otherwise it is hidden.
        if (TextUtils.isEmpty(titleOverride)) {
            titleText.setVisibility(GONE);
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(VISIBLE);
            topDivider.setVisibility(showTopDivider != 0 ? View.VISIBLE : View.GONE);
            bottomDivider.setVisibility(View.GONE);
            titleText.setText(titleOverride);
        }

        // Only exact equality shows the claim area, with the reward appended to its label; any
        // other progress shows the pending reward text and icon.
        if (task.task_progress == task.task_target) {
            getRewardText.setText(getResources().getString(R.string.task_get_reward) + task.task_reward);
            rewardText.setVisibility(View.GONE);
            rewardIcon.setVisibility(View.GONE);
            getRewardContainer.setVisibility(View.VISIBLE);
            getRewardText.setVisibility(VISIBLE);
        } else {
            rewardText.setText(getResources().getString(R.string.task_get_reward_mark) + task.task_reward);
            rewardText.setVisibility(VISIBLE);
            rewardIcon.setVisibility(VISIBLE);
            getRewardContainer.setVisibility(View.GONE);
            getRewardText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置数据内容
     *
     * @param task          任务内容
     * @param titleOverride 标题
     * @param clickListener 点击事件
     * @param showTopDivider 上分割线
     */
    public void bindTask(Task task, String titleOverride, View.OnClickListener clickListener, int showTopDivider) {
        // All four values are replaced on each call, then the row is redrawn.
        this.task = task;
        this.titleOverride = titleOverride;
        this.clickListener = clickListener;
        this.showTopDivider = showTopDivider;
        renderTask();
    }

    @Override
    protected void onFinishInflate() {
        // The lookups need the inflated children, so this view must come from XML.
        super.onFinishInflate();
        initViews();
    }
}
