/*
 * Shows tasks in one list grouped into novice (type 2), daily (type 1) and global (type 0)
 * sections. setTasks stores the raw list and calls notifyDataSetChanged, which this class
 * overrides to rebuild the three group lists and their sizes before the base redraw. getTask then
 * maps a list position onto those groups, and getView prints a group title on the first row of
 * each group.
 */
package com.lorrorex.courser.adapter.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Task;
import com.lorrorex.courser.model.contact.TaskGroup;
import com.lorrorex.courser.view.mylexue.TaskItemView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends DataAdapter<TaskGroup> {
    private List<Task> tasks;
    private List<Task> noviceTasks;
    private List<Task> dailyTasks;
    private List<Task> globalTasks;
    private Context context;
    private int noviceCount;
    private int dailyCount;
    private int globalCount;
    private int finishedGlobalCount;
    private View.OnClickListener clickListener;

    public TaskAdapter(Context context) {
        super(context);
        this.context = context;
    }

    // 顺序：新手任务、日常任务、全局任务
    public Task getTask(int position) {
        // Positions run through the groups end to end: with 2 novice and 3 daily tasks, position 4
        // is daily index 2 and position 5 is global index 0.
        if (position < noviceCount) {
            return noviceTasks.get(position);
        } else if (position < noviceCount + dailyCount) {
            return dailyTasks.get(position - noviceCount);
        } else {
            return globalTasks.get(position - noviceCount - dailyCount);
        }
    }

    public void setTasks(List<Task> tasks, View.OnClickListener clickListener) {
        this.tasks = tasks;
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskItemView taskView;
        if (convertView == null) {
            taskView = (TaskItemView) View.inflate(context, R.layout.view_task_taskcontentview, null);
        } else {
            taskView = (TaskItemView) convertView;
        }
        Task task = getTask(position);
        String title = "";
        // A title is given only where the type differs from the previous row; with 2 novice and 3
        // daily tasks, rows 0 and 2 get titles and the rest an empty string.
        if (position == 0 || getTask(position - 1).task_type != task.task_type) {
            switch (task.task_type) {
                case 2:
                    title = context.getResources().getString(R.string.task_group_novice);
                    break;
                case 1:
                    title = context.getResources().getString(R.string.task_group_daily);
                    break;
                case 0:
                    title = context.getResources().getString(R.string.task_group_global);
                    break;
            }
        }
        taskView.bindTask(task, title, clickListener, position);
        return taskView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The groups are rebuilt from scratch on each notify, so within each group the tasks keep
        // the order of the raw list.
        finishedGlobalCount = 0;
        dailyTasks = new ArrayList<Task>();
        globalTasks = new ArrayList<Task>();
        noviceTasks = new ArrayList<Task>();

        for (Task task : tasks) {
            switch (task.task_type) {
                case 2:
                    noviceTasks.add(task);
                    break;
                case 1:
                    dailyTasks.add(task);
                    break;
                case 0:
                    // A global task counts as finished only when its progress exactly equals its
                    // target.
                    if (task.task_progress == task.task_target) {
                        finishedGlobalCount++;
                    }
                    globalTasks.add(task);
                    break;
            }
        }

        noviceCount = noviceTasks.size();
        dailyCount = dailyTasks.size();
        globalCount = globalTasks.size();
        // The base notify comes last so the list redraws only after getTask's lists and counts
        // match the new tasks.
        super.notifyDataSetChanged();
    }
}
