/*
 * Paged list model for the lessons of one ticket. Each GET carries the session id, a page size of
 * 10, the current page and the ticket id, plus an optional filter fragment appended to the query.
 * curr_page is shared state: building a refresh URL resets it to 1, and each completed load
 * increments it, so load-more requests walk through pages 2, 3 and so on. On a first-page refresh,
 * pinned items from the response are placed at the front of the video list. Values from
 * setTicket_id and setFilterKey take effect on the next URL built.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.MyTicketLessonsData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyPlanLiveCoursesModel extends RefreshLoadMoreModel<MyTicketLessonsData> {

    /**
     * Next page to request, counted from 1.
     */
    private int curr_page = 1;
    private String currentFilterKey;
    private int ticket_id;
    public List<Integer> listId = new ArrayList<>();

    private StudyPlanLiveCoursesModel() {
    }

    public static StudyPlanLiveCoursesModel getInstance() {
        return StudyPlanLiveCoursesModelHolder.instance;
    }

    public static void reset() {
        StudyPlanLiveCoursesModelHolder.reset();
    }


    @Override
    public void clear() {
        // Keeps the result object but empties it and rewinds paging, so a following load-more asks
        // for page 1.
        if (result != null) {
            result.clear();
        }
        curr_page = 1;
    }

    @Override
    protected void commitAddMore(MyTicketLessonsData result) {
        // A missing or empty page is dropped, so the accumulated list is never replaced by an
        // empty one; the first non-empty page becomes the result object itself.
        if (result != null && result.getVideos() != null && result.getVideos().size() != 0) {
            if (this.result == null) {
                this.result = result;
            } else {
                this.result.addMore(result);
            }
        }
    }

    protected String getAPIUrl(boolean refresh) {
        StringBuffer buffer = new StringBuffer();
        String sessionId = SignInUser.getInstance().getSessionId();
        if (refresh) {
            curr_page = 1;
        }
        buffer.append(String.format(ApiUrls.campusMyTicketLessonsUrl, sessionId,
                10, curr_page, ticket_id));
        // The filter key is appended verbatim after "&", so its text becomes part of the query
        // string as given.
        if (!TextUtils.isEmpty(currentFilterKey)) {
            buffer.append("&").append(currentFilterKey);
        }
        return buffer.toString();
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    @Override
    protected GsonRequest<MyTicketLessonsData> getLoadMoreRequest(int startWith,
                                                                  Map<String, String> params,
                                                                  Response.Listener<MyTicketLessonsData> listener,
                                                                  Response.ErrorListener errorListener) {
        return new GsonRequest<>(Request.Method.GET, getAPIUrl(false),
                MyTicketLessonsData.class, params, listener, errorListener);
    }

    @Override
    protected GsonRequest<MyTicketLessonsData> getRefreshRequest(Map<String, String> params,
                                                                 Response.Listener<MyTicketLessonsData> listener,
                                                                 Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<>(Request.Method.GET, getAPIUrl(true),
                MyTicketLessonsData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // E.g. a total of 25 with 20 loaded gives true, and 25 of 25 gives false.
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() > 0 ? false : true;
    }

    @Override
    protected void loadDataFromDB() {
    }

    @Override
    protected void onLoadDataMoreCompleted(MyTicketLessonsData data) {
        // Advances only on success, so a failed load-more requests the same page again.
        curr_page++;
        super.onLoadDataMoreCompleted(data);
    }

    @Override
    protected void onLoadDataRefreshCompleted(MyTicketLessonsData data) {
        // Only on page 1: each top_live item i is inserted at index i, keeping their order ahead
        // of the existing videos. Only when top_live is null or empty is a single top_video put at
        // index 0. E.g. top_live [L1, L2] with videos [V1] becomes [L1, L2, V1].
        if (curr_page == 1 && data.top_live != null &&data.top_live.size()>0) {
            for (int i=0;i<data.top_live.size();i++){
                data.getVideos().add(i,data.top_live.get(i));
            }
        }else if (curr_page == 1 && data.top_video != null) {
            data.getVideos().add(0, data.top_video);
        }
        // After a refresh curr_page becomes 2, so the next load-more fetches the second page.
        curr_page++;
        super.onLoadDataRefreshCompleted(data);
    }

    public void setFilterKey(String filterKey) {
        this.currentFilterKey = filterKey;
    }

    public void setTicket_id(int ticket_id) {
        this.ticket_id = ticket_id;
    }

    private static class StudyPlanLiveCoursesModelHolder {
        public static StudyPlanLiveCoursesModel instance = new StudyPlanLiveCoursesModel();

        /**
         * Clears the old instance before replacing it, so holders of the old reference see an
         * empty list.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new StudyPlanLiveCoursesModel();
            }
        }
    }
}
