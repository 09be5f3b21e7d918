/*
 * Singleton list model that loads the signed-in user's task group with GET requests to
 * taskListUrl, formatted with the session id. Refresh and load-more build the same URL. The size
 * reported to the base class is the number of tasks in the current result. reset swaps in a new
 * instance without cancelling or clearing the old one.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.TaskGroup;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class TaskListModel extends RefreshLoadMoreModel<TaskGroup> {

    public static TaskListModel getInstance() {
        return TaskListModelHolder.instance;
    }

    public static void reset() {
        TaskListModelHolder.reset();
    }

    private TaskListModel() {
    }

    @Override
    public void clear() {

    }

    @Override
    protected void commitAddMore(TaskGroup result) {

    }

    /**
     * Both branches format the same template with only the session id, so the refresh flag does
     * not change the request.
     */
    protected String getAPIUrl(boolean refresh) {
        return refresh ?
                String.format(ApiUrls.taskListUrl,
                        SignInUser.getInstance().getSessionId())
                : String.format(ApiUrls.taskListUrl,
                SignInUser.getInstance().getSessionId());
    }

    @Override
    public int getCurrentSize() {
        // A null result and a null task list both count as 0, which isEmpty then reports as empty.
        return result != null && result.getTasks() != null ?
                result.getTasks().size() : 0;
    }

    @Override
    protected GsonRequest<TaskGroup> getLoadMoreRequest(int startWith,
                                                        Map<String, String> params,
                                                        Response.Listener<TaskGroup> listener,
                                                        Response.ErrorListener errorListener) {
        return new GsonRequest<>(Request.Method.GET, getAPIUrl(false),
                TaskGroup.class, params, listener, errorListener);
    }

    @Override
    protected GsonRequest<TaskGroup> getRefreshRequest(Map<String, String> params,
                                                        Response.Listener<TaskGroup> listener,
                                                        Response.ErrorListener errorListener) {
        // The request is also stored in the base class field loadDataRefreshRequest before being
        // returned.
        loadDataRefreshRequest = new GsonRequest<>(Request.Method.GET, getAPIUrl(true),
                TaskGroup.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() > 0 ? false : true;
    }

    @Override
    protected void loadDataFromDB() {

    }

    private static class TaskListModelHolder {
        public static TaskListModel instance = new TaskListModel();

        /**
         * Only later getInstance calls return the new instance; code still holding the old one
         * keeps its data.
         */
        public static void reset() {
            if (instance != null) {
                instance = new TaskListModel();
            }
        }
    }
}
