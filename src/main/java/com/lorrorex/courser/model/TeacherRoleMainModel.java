/*
 * Holds the signed-in teacher's own role detail as one shared model, cached under eventKey rather
 * than under a teacher id. loadData fetches the detail from a URL built only from the session id,
 * guarded by one fixed loading key. When the detail arrives, teacher_id is copied from it, and the
 * course and fan paging requests use that field for their URLs, pending keys and events. Paging
 * checks the has-more flag and pending key, queues a tagged GsonRequest, then appends the reply to
 * the cached TeacherRole and posts an EventBus event.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.LoadTeacherCourseMoreEvent;
import com.lorrorex.courser.bean.LoadTeacherFansMoreEvent;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.TeacherCourseData;
import com.lorrorex.courser.model.contact.TeacherFansData;
import com.lorrorex.courser.model.contact.TeacherRole;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练详情页--角色
 */

public class TeacherRoleMainModel extends DetailBaseModel<TeacherRole> {
    /**
     * Stays -1 until setTeacherId or a loaded detail sets it; paging before then builds URLs and
     * keys with -1.
     */
    private int teacher_id = -1;
    private List<String> loadingStates = new ArrayList<String>();

    /**
     * Cache key for the detail; the constructor sets it to the class's simple name, and
     * setEventKey changes which cached entry loadData fills and getTeacher reads.
     */
    protected String eventKey = "";

    private TeacherRoleMainModel() {
        eventKey = TeacherRoleMainModel.class.getSimpleName();
    }

    public void setTeacherId(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public static TeacherRoleMainModel getInstance() {
        return TeacherRoleMainModelHolder.instance;
    }

    public boolean isHasTeacherCourseMore() {
        TeacherRole teacher = getTeacher();
        if (teacher != null) {
            return teacher.isHasCourseMore();
        }
        return false;
    }

    public boolean isHasTeacherFansMore() {
        TeacherRole teacher = getTeacher();
        if (teacher != null) {
            return teacher.isHasFansMore();
        }
        return false;
    }

    /**
     * Loads under the current eventKey, the same key getTeacher reads back.
     */
    public void loadData() {
        loadData(getEventKey());
    }

    /**
     * Requests 10 more courses when the cached detail reports more and no course request is
     * pending; a reply without a videos list goes to the error path.
     */
    public void loadTeacherCourseMore() {
        if (isHasTeacherCourseMore()) {
            if (loadingStates == null || !loadingStates.contains(getLoadTeacherCourseMoreKey())) {
                GsonRequest<TeacherCourseData> loadGoodsRequest = new GsonRequest<TeacherCourseData>(Request.Method.GET, getCourseMoreAPIUrl(), TeacherCourseData.class, null, new Response.Listener<TeacherCourseData>() {

                    @Override
                    public void onResponse(TeacherCourseData response) {
                        if (response != null && response.videos != null) {
                            onLoadGoodsMoreCompleted(response.videos);
                        } else {
                            onLoadTeacherCourseMoreError(null);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadTeacherCourseMoreError(error);
                    }
                });
                RequestManager.add(loadGoodsRequest, this);
                if (loadingStates != null) {
                    loadingStates.add(getLoadTeacherCourseMoreKey());
                }
            }
        }
    }

    /**
     * Same flow for fans, keyed by KEY_FANS_MORE_ plus teacher_id; a reply without a fans list
     * goes to the error path.
     */
    public void loadTeacherFansMore() {
        if (isHasTeacherFansMore()) {
            if (loadingStates == null || !loadingStates.contains(getLoadTeacherFansMoreKey())) {
                GsonRequest<TeacherFansData> loadFansRequest = new GsonRequest<TeacherFansData>(Request.Method.GET, getFansMoreAPIUrl(), TeacherFansData.class, null, new Response.Listener<TeacherFansData>() {

                    @Override
                    public void onResponse(TeacherFansData response) {
                        if (response != null && response.fans != null) {
                            onLoadFansMoreCompleted(response.fans);
                        } else {
                            onLoadFansMoreError(null);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadFansMoreError(error);
                    }
                });
                RequestManager.add(loadFansRequest, this);
                if (loadingStates != null) {
                    loadingStates.add(getLoadTeacherFansMoreKey());
                }
            }
        }
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    @Override
    protected GsonRequest<TeacherRole> getDataRequest(String id, Response.Listener<TeacherRole> responseListener, Response.ErrorListener errorListener) {
        // The id is ignored: the URL depends only on the session.
        String url = getAPIUrl();
        return new GsonRequest<TeacherRole>(Request.Method.GET, url, TeacherRole.class, null, responseListener, errorListener);
    }

    @Override
    public void cancel() {
        // Cancels every request queued with this model as tag, paging requests included.
        RequestManager.cancelAll(this);
    }

    protected String getAPIUrl() {
        // Gives null when nobody is signed in, and getDataRequest passes that null on as the
        // request URL.
        return SignInUser.getInstance().isSignIn() ? String.format(ApiUrls.teacherDetailClientUrl, SignInUser.getInstance().getSessionId()) : null;
    }

    protected String getCourseMoreAPIUrl() {
        TeacherRole teacher = getTeacher();
        // Asks for 10 courses after the last held video id, using the teacher_id field, not an
        // argument; the session id is added only when signed in.
        return SignInUser.getInstance().isSignIn() ? String.format(ApiUrls.teacherVideoListLastSidUrl, teacher_id, getLastItemTeacherCourseId(teacher), 10, SignInUser.getInstance().getSessionId()) : String.format(ApiUrls.teacherVideoListLastUrl, teacher_id, getLastItemTeacherCourseId(teacher), 10);
    }

    /**
     * Walks the courses backward to the last non-null entry and returns its video_id, or 0 when
     * none exists.
     */
    protected int getLastItemTeacherCourseId(TeacherRole teacher) {
        if (teacher != null && teacher.getTeacherCourse() != null && teacher.getTeacherCourse().size() > 0) {
            for (int i = teacher.getTeacherCourse().size() - 1; i >= 0; i--) {
                Course course = teacher.getTeacherCourse().get(i);
                if (course != null) {
                    return course.video_id;
                }
            }
        }
        return 0;
    }

    protected String getFansMoreAPIUrl() {
        TeacherRole teacher = getTeacher();
        // Asks for 20 fans after the last held fan's user id.
        return String.format(ApiUrls.teacherFansListLastUrl, teacher_id, getLastItemTeacherFansId(teacher), 20);
    }

    /**
     * Backward scan like the course one, yielding the string user_id or "0".
     */
    protected String getLastItemTeacherFansId(TeacherRole teacher) {
        if (teacher != null && teacher.getTeacherFans() != null && teacher.getTeacherFans().size() > 0) {
            for (int i = teacher.getTeacherFans().size() - 1; i >= 0; i--) {
                UserProfile userProfile = teacher.getTeacherFans().get(i);
                if (userProfile != null) {
                    return userProfile.user_id;
                }
            }
        }
        return "0";
    }

    @Override
    protected void onLoadDataCompleted(TeacherRole result, String eventTag) {
            // Runs the base handling before reading getTeacher, so the update below works on what
            // that handling left in the cache.
            super.onLoadDataCompleted(result, eventTag);

            //更新教练id
            TeacherRole teacher = getTeacher();
            // Only a status of 0 updates teacher_id and swaps null top_fans and assistants for
            // empty lists; Integer.valueOf throws NumberFormatException when teacher_id is not
            // numeric.
            if (teacher != null && teacher.getStatus() == 0) {
                teacher_id = Integer.valueOf(teacher.teacher_id);
                if (teacher.top_fans == null) {
                    teacher.top_fans = new ArrayList<>();
                }
                if (teacher.assistants == null) {
                    teacher.assistants = new ArrayList<>();
                }
            }

    }

    @Override
    protected void onLoadDataFromCacheCompleted(String eventTag) {
        // A detail restored from cache also sets teacher_id, here without the status check, and a
        // null id leaves the field as it was.
        super.onLoadDataFromCacheCompleted(eventTag);

        //更新教练id
        TeacherRole teacher = getTeacher();
        if (teacher != null ) {
            if(teacher.teacher_id != null) {
                teacher_id = Integer.valueOf(teacher.teacher_id);
            }
        }
    }

    /**
     * Removes the pending key whether or not a detail is cached, then appends the fans and posts
     * the event with the current teacher_id.
     */
    protected void onLoadFansMoreCompleted(List<UserProfile> fans) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherFansMoreKey());
        }

        TeacherRole teacher = getTeacher();
        if (teacher != null) {
            teacher.addFansMore(fans);
        }
        EventBus.getDefault().post(LoadTeacherFansMoreEvent.build(teacher_id));
    }

    protected void onLoadFansMoreError(VolleyError error) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherFansMoreKey());
        }
        // Posts the same event type as success, so listeners re-read the detail to see whether
        // anything changed.
        EventBus.getDefault().post(LoadTeacherFansMoreEvent.build(teacher_id));
    }

    /**
     * Appends the new videos, so the next course request starts after the last of them.
     */
    protected void onLoadGoodsMoreCompleted(List<Course> videos) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherCourseMoreKey());
        }

        TeacherRole teacher = getTeacher();
        if (teacher != null) {
            teacher.addCourseMore(videos);
        }
        EventBus.getDefault().post(LoadTeacherCourseMoreEvent.build(teacher_id));
    }

    /**
     * Clears the course key so a retry is possible, and posts the same event type as success.
     */
    protected void onLoadTeacherCourseMoreError(VolleyError error) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherCourseMoreKey());
        }
        EventBus.getDefault().post(LoadTeacherCourseMoreEvent.build(teacher_id));
    }

    /**
     * 更新购买
     *
     * @param videoId
     */
    public boolean updatedCourseWatchCount(int videoId, int watch_count) {
        // Marks the first matching course in the cached detail as bought with the new watch count
        // and returns true; false when the detail, its videos or the video is absent.
        TeacherRole teacher = getTeacher();
        if (teacher != null && teacher.videos != null) {
            for (Course rc : teacher.videos) {
                if (rc != null && rc.video_id == videoId) {
                    rc.watcher_count = watch_count;
                    rc.bought = true;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void loadData(String id) {
        // Runs its own loading flow instead of the base loader: one fixed key for every id, a
        // request from getDataRequest, and listeners that call the completion or error handler
        // before clearing the key.
        final String eventTag = id;
        if (loadingStates == null || !loadingStates.contains(getLoadTeacherDataKey())) {
            TeacherRole oldValue = (TeacherRole) cachedValues.get(id);
            Response.Listener responseListener = new Response.Listener<TeacherRole>() {


                @Override
                public void onResponse(TeacherRole response) {
                    // The key is cleared only after the handler returns, so a loadData call made
                    // during onLoadDataCompleted is still ignored.
                    onLoadDataCompleted(response, eventTag);
                    if (loadingStates != null) {
                        loadingStates.remove(getLoadTeacherDataKey());
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoadDataError(eventTag, error);
                    if (loadingStates != null) {
                        loadingStates.remove(getLoadTeacherDataKey());
                    }
                }
            };
            GsonRequest<TeacherRole> request = getDataRequest(eventTag, responseListener, errorListener);
            RequestManager.add(request, this);
            if (loadingStates != null) {
                loadingStates.add(getLoadTeacherDataKey());
            }
        }
    }


    private String getLoadTeacherCourseMoreKey() {
        return "KEY_COURSE_MORE_" + teacher_id;
    }

    /**
     * One fixed key means only one detail load runs at a time, whatever id is passed.
     */
    private String getLoadTeacherDataKey() {
        return "KEY_TEACHER_ROLE_DETAIL";
    }

    private String getLoadTeacherFansMoreKey() {
        return "KEY_FANS_MORE_" + teacher_id;
    }

    /**
     * Reads the entry stored under eventKey, which loadData() fills by default.
     */
    public TeacherRole getTeacher() {
        return getData(getEventKey());
    }

    public static void reset() {
        TeacherRoleMainModelHolder.reset();
    }


    private static class TeacherRoleMainModelHolder {
        public static TeacherRoleMainModel instance = new TeacherRoleMainModel();

        public static void reset() {
            // Cancels and clears the old instance, then replaces it, so teacher_id returns to -1
            // and eventKey to the class name.
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new TeacherRoleMainModel();
            }
        }
    }
}
