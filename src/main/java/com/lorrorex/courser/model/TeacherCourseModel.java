/*
 * Paged list of one teacher's videos, loaded by GET with a page size of 10. The URL template
 * depends on two switches: signed in or not, and refresh or load-more. Signed-in templates also
 * carry the session id, and load-more templates carry the id of the last loaded video as a cursor.
 * Pages are merged into one TeacherCourseData, and hasMore compares its total count with the items
 * held. The teacher id from setTeacherId takes effect on the next URL built.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.TeacherCourseData;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class TeacherCourseModel extends RefreshLoadMoreModel<TeacherCourseData> {

    /**
     * Stays 0 until setTeacherId is called.
     */
    private int teacherId;

    private TeacherCourseModel() {
    }

    public static TeacherCourseModel getInstance() {
        return TeacherCourseModelHolder.instance;
    }

    public static void reset() {
        TeacherCourseModelHolder.reset();
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    @Override
    protected void commitAddMore(TeacherCourseData result) {
        // Empty pages are skipped, so a load-more that returns nothing leaves the list as is; the
        // first non-empty page becomes the result object itself.
        if (result != null && result.getVideos() != null && result.getVideos().size() != 0) {
            if (this.result == null) {
                this.result = result;
            } else {
                this.result.addMore(result);
            }
        }
    }

    /**
     * Signed in, a refresh uses teacherVideoListSidUrl and a load-more uses
     * teacherVideoListLastSidUrl. Signed out, they use teacherVideoListUrl and
     * teacherVideoListLastUrl. The load-more cursor comes from getLastItemVideoId on the current
     * result.
     */
    protected String getAPIUrl(boolean refresh) {
        return SignInUser.getInstance().isSignIn() ?
                refresh ? String.format(ApiUrls.teacherVideoListSidUrl, teacherId, 10,
                        SignInUser.getInstance().getSessionId()) : String.format(ApiUrls.teacherVideoListLastSidUrl, teacherId, getLastItemVideoId(result),
                        10, SignInUser.getInstance().getSessionId()) :
                refresh ? String.format(ApiUrls.teacherVideoListUrl, teacherId, 10) :
                        String.format(ApiUrls.teacherVideoListLastUrl, teacherId, getLastItemVideoId(result), 10);
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    /**
     * Scans from the end and returns the video_id of the first non-null course. E.g. courses with
     * ids [101, 205] followed by a null give 205, and a null, empty or all-null list gives 0.
     */
    protected int getLastItemVideoId(TeacherCourseData list) {
        if (list != null && list.getVideos() != null && list.getVideos().size() > 0) {
            for (int i = list.getVideos().size()  - 1; i >= 0; i--) {
                Course course = list.getVideos().get(i);
                if (course != null) {
                    return course.video_id;
                }
            }
        }

        return 0;
    }

    @Override
    protected GsonRequest<TeacherCourseData> getLoadMoreRequest(int startWith,
                                                                Map<String, String> params,
                                                                Response.Listener<TeacherCourseData> listener,
                                                                Response.ErrorListener errorListener) {
        return new GsonRequest<>(Request.Method.GET, getAPIUrl(false),
                TeacherCourseData.class, params, listener, errorListener);
    }

    @Override
    protected GsonRequest<TeacherCourseData> getRefreshRequest(Map<String, String> params,
                                                               Response.Listener<TeacherCourseData> listener,
                                                               Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest<>(Request.Method.GET, getAPIUrl(true),
                TeacherCourseData.class, params, listener, errorListener);
        return loadDataRefreshRequest;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        // True while the reported total exceeds the items held, e.g. 30 total with 10 loaded.
        return getTotalCount() > getCurrentSize();
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() > 0 ? false : true;
    }

    @Override
    protected void loadDataFromDB() {
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Delegates to the result; false when nothing has been loaded, otherwise whatever
     * updateWatchCount reports.
     */
    public boolean updatedCourseWatchCount(int courseId, int watchCount) {
        return result == null ? false : result.updateWatchCount(courseId, watchCount);
    }

    private static class TeacherCourseModelHolder {
        public static TeacherCourseModel instance = new TeacherCourseModel();

        /**
         * Clears the old instance's result before replacing it, so stale references see an empty
         * list.
         */
        public static void reset() {
            if (instance != null) {
                instance.clear();
                instance = new TeacherCourseModel();
            }
        }
    }
}
