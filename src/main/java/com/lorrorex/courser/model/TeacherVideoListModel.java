/*
 * Pages through one teacher's videos on top of the inherited refresh and load-more flow, with an
 * optional filter key. Both request builders take their URL from getAPIUrl. That URL uses
 * teacherId, the sign-in state and, for load-more, the last video already held in result, and
 * incoming pages are merged by commitAddMore. teacherId stays 0 until setTeacherId is called, and
 * it goes into every URL as is.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.TeacherCourseData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class TeacherVideoListModel extends RefreshLoadMoreModel<TeacherCourseData> {

    private String currentFilterKey;
    private int teacherId;

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    /**
     * Despite its name, returns a new model on every call, so callers share nothing.
     */
    public static TeacherVideoListModel getInstance(String filterKey) {
        TeacherVideoListModel model = new TeacherVideoListModel();
        model.setCurrentFilterKey(filterKey);
        return model;
    }

    @Override
    protected void commitAddMore(TeacherCourseData teacherCourseData) {
        // Null or empty pages are dropped. The first non-empty page becomes result, and later
        // pages are appended to it.
        if (teacherCourseData == null || teacherCourseData.getVideos() == null
                || teacherCourseData.getVideos().size() == 0) return;

        if (result == null) {
            result = teacherCourseData;
        } else {
            result.addMore(teacherCourseData);
        }
    }

    /**
     * Picks one of four URL templates: refresh or load-more, each with a session-id variant when
     * the user is signed in. Load-more continues after the last non-null video in result, or after
     * 0 when nothing is held. A non-empty filter key such as level=2 is appended as &level=2.
     */
    protected String getAPIUrl(boolean isloadRefresh) {
        StringBuffer stringBuffer = new StringBuffer();
        if (isloadRefresh) {
            if (SignInUser.getInstance().isSignIn()) {
                String url = String.format(ApiUrls.teacherVideoListSidUrl, teacherId, 10, SignInUser.getInstance().getSessionId());
                stringBuffer.append(url);
            } else {

                String url = String.format(ApiUrls.teacherVideoListUrl, teacherId, 10);
                stringBuffer.append(url);
            }
        } else {
            int lastVideoId = getLastItemVideoId(result);
            if (SignInUser.getInstance().isSignIn()) {
                String url = String.format(ApiUrls.teacherVideoListLastSidUrl, teacherId, lastVideoId, 10, SignInUser.getInstance().getSessionId());
                stringBuffer.append(url);
            } else {
                String url = String.format(ApiUrls.teacherVideoListLastUrl, teacherId, lastVideoId, 10);
                stringBuffer.append(url);
            }

        }
        if (!TextUtils.isEmpty(getCurrentFilterKey())) {
            stringBuffer.append("&").append(currentFilterKey);
        }
        return stringBuffer.toString();
    }

    public String getCurrentFilterKey() {
        return currentFilterKey;
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    /**
     * Walks backwards so trailing null entries are skipped; videos with ids [5, 9, null] give 9.
     * An empty or missing list gives 0.
     */
    protected int getLastItemVideoId(TeacherCourseData teacherCourseData) {
        int lastVideoId = 0;//默认值
        if (teacherCourseData != null && teacherCourseData.getVideos() != null && teacherCourseData.getVideos().size() > 0) {
            for (int i = teacherCourseData.getVideos().size() - 1; i >= 0; i--) {
                Course course = teacherCourseData.getVideos().get(i);
                if (course != null) {
                    lastVideoId = course.video_id;
                    break;
                }
            }
        }
        return lastVideoId;
    }

    /**
     * The lastId argument is not used; the cursor comes from getAPIUrl(false).
     */
    @Override
    protected GsonRequest<TeacherCourseData> getLoadMoreRequest(int lastId, Map<String, String> headers, Response.Listener<TeacherCourseData> listener, Response.ErrorListener errorListener) {
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getAPIUrl(false), TeacherCourseData.class, headers, listener, errorListener);
        return gsonRequest;
    }

    @Override
    protected GsonRequest<TeacherCourseData> getRefreshRequest(Map<String, String> headers, Response.Listener<TeacherCourseData> listener, Response.ErrorListener errorListener) {
        // The refresh request is also kept in the inherited loadDataRefreshRequest field.
        loadDataRefreshRequest = new GsonRequest(Request.Method.GET, getAPIUrl(true), TeacherCourseData.class, headers, listener, errorListener);
        return loadDataRefreshRequest;
    }

    public int getTeacherId() {
        return teacherId;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {

    }

    public void setCurrentFilterKey(String currentFilterKey) {
        this.currentFilterKey = currentFilterKey;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
