/*
 * Caches Course details keyed by the course id as a string, using one shared instance. The detail
 * URL includes the session id only when a user is signed in. When a fresh response arrives, a
 * non-empty real video id from the course already cached under that key is copied onto it, so the
 * value survives the reload.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.network.GsonRequest;

import org.apache.http.util.TextUtils;

/**
 * 数据类
 */
public class CourseDetailModel extends com.lorrorex.courser.model.base.DetailBaseModel<Course> {

    private CourseDetailModel() {
    }

    private static class CourseDetailModelHolder {
        public static CourseDetailModel instance = new CourseDetailModel();

        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new CourseDetailModel();
            }
        }
    }

    public static CourseDetailModel getInstance() {
        return CourseDetailModelHolder.instance;
    }

    public static void reset() {
        CourseDetailModelHolder.reset();
    }

    /**
     * cacheKey is the course id in text form, put straight into the URL.
     */
    protected String getAPIUrl(String cacheKey) {
        return  SignInUser.getInstance().isSignIn()
                ? String.format(ApiUrls.videoDetailUrl, cacheKey, SignInUser.getInstance().getSessionId())
                : String.format(ApiUrls.videoDetailSimpleUrl, cacheKey);
    }

    /**
     * Turns the numeric id into the same string key that loads use, then reads the cache.
     */
    public Course getCourse(int courseId) {
        return getData(String.valueOf(courseId));
    }

    @Override
    protected GsonRequest<Course> getDataRequest(String cacheKey, Response.Listener<Course> listener, Response.ErrorListener errorListener) {
        return new GsonRequest<Course>(Request.Method.GET,
                getAPIUrl(cacheKey), Course.class, null, listener, errorListener);
    }

    @Override
    protected void onLoadDataCompleted(Course course, String cacheKey) {
        // Example: the cached course has real video id "abc" and the new response has none, so
        // "abc" is set on the new course before the superclass handles it.
        Course cacheCourse = cachedValues.get(cacheKey);
        if(course != null && cacheCourse != null && !TextUtils.isEmpty(cacheCourse.getRealVideoId())){
            course.setRealVideoId(cacheCourse.getRealVideoId());
        }
        super.onLoadDataCompleted(course, cacheKey);
    }
}
