/*
 * Fetches the teachers the user follows, ten at a time, and merges non-empty batches into one
 * TeacherData held by a shared instance. A refresh asks for the first page by session id. A
 * load-more uses as its cursor the teacher_id of the last non-null teacher held and passes it to
 * the paged URL. hasMore compares the server's total with the count held. updatedCourseWatchCount
 * lets callers change a watch count inside the held data.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.List;
import java.util.Map;

public class MyFollowTeachersModel extends RefreshLoadMoreModel<TeacherData> {
    private MyFollowTeachersModel() {
    }

    private static class MyFollowTeachersModelHolder {
        public static MyFollowTeachersModel instance = new MyFollowTeachersModel();

        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new MyFollowTeachersModel();
            }
        }

    }

    public static MyFollowTeachersModel getInstance() {
        return MyFollowTeachersModelHolder.instance;
    }

    public static void reset() {
        MyFollowTeachersModelHolder.reset();
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }

    }


    @Override
    protected void commitAddMore(TeacherData result) {
        // A null batch, or one with a null or empty teacher list, leaves the held data as it is.
        if (result != null) {
            if (result.getTeachers() == null || result.getTeachers().size() == 0) {
                return;
            }
            if (this.result == null) {
                this.result = result;
            } else {
                this.result.addMore(result);
            }
        }
    }

    protected String getAPIUrl(boolean isRefresh) {
        String key = SignInUser.getInstance().getSessionId();
        if (isRefresh) {
            return String.format(ApiUrls.teachersUrl, key, 10);
        }

        // The cursor is read from the merged result, so it follows the last teacher loaded so far.
        // With no data it is 0.
        int lastItemTeacherId = getLastItemTeacherId(result);
        return String.format(ApiUrls.teachersPagedUrl, key, 10, lastItemTeacherId);

    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    /**
     * Walks backwards past trailing null entries. For example, teachers with ids 7 and 12 followed
     * by a null give 12. It returns 0 for null data, a null list, an empty list or a list of only
     * nulls.
     */
    protected int getLastItemTeacherId(TeacherData teacherData) {
        if (teacherData != null && teacherData.getTeachers() != null) {
            List<Teacher> teachers = teacherData.getTeachers();
            if (teachers.size() > 0) {
                for (int i = teachers.size() - 1; i >= 0; i--) {
                    Teacher teacher = teachers.get(i);
                    if (teacher != null) {
                        return teacher.teacher_id;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * loadCount is not used; paging depends only on the last-teacher cursor built into the URL.
     */
    @Override
    protected GsonRequest<TeacherData> getLoadMoreRequest(int loadCount, Map<String, String> headerMaps, Response.Listener<TeacherData> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<TeacherData>(Request.Method.GET, getAPIUrl(false),
                TeacherData.class, headerMaps, listener, errorListener);

    }

    @Override
    protected GsonRequest<TeacherData> getRefreshRequest(Map<String, String> headerMaps, Response.Listener<TeacherData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<TeacherData>(Request.Method.GET, getAPIUrl(true),
                TeacherData.class, headerMaps, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // With no result, both counts are 0 and this returns false.
        return this.getTotalCount() > this.getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return this.getCurrentSize() <= 0;
    }

    @Override
    protected void loadDataFromDB() {
        //not read from db.
    }

    /**
     * Returns -1 when nothing is loaded. Otherwise it passes the teacher and course ids to the
     * held TeacherData's updateWatchCount and returns that value.
     */
    public int updatedCourseWatchCount(int teacher_id, int currentCourse_id) {
        return result == null ? -1 : result.updateWatchCount(teacher_id, currentCourse_id);
    }
}
