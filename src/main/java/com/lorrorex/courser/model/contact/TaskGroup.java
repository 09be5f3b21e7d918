/*
 * Groups tasks under a title. setTasks keeps the given list itself and getTasks hands back that
 * same object, so changes made through either side are shared.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class TaskGroup extends ContractBase {
    private String groupTitle;
    private List<Task> tasks;

    public TaskGroup() {

    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }
}
