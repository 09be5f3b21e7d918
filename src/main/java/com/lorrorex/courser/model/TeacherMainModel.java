/*
 * Keeps one shared model of teacher details, stored in the base detail model's cache under the
 * teacher id as a string, and pages extra album photos, courses and fans into the cached Teacher
 * objects. Each paging method checks a string key in loadingStates, queues a Volley GsonRequest
 * tagged with this model through RequestManager, then records the key. The completion or error
 * callback removes that key and posts an EventBus event so screens can refresh. Course and fan
 * pages start after the last item already held, while album pages use a per-teacher page counter.
 */
package com.lorrorex.courser.model;

import android.util.SparseIntArray;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.LoadTeacherAlbumMoreErrorEvent;
import com.lorrorex.courser.bean.LoadTeacherAlbumMoreEvent;
import com.lorrorex.courser.bean.LoadTeacherCourseMoreEvent;
import com.lorrorex.courser.bean.LoadTeacherFansMoreEvent;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.AlbumPhotoDataContainer;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherCourseData;
import com.lorrorex.courser.model.contact.TeacherFansData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练详情页
 */

public class TeacherMainModel extends DetailBaseModel<Teacher> {
    /**
     * Keys of requests now pending, built by the getLoad...Key helpers, e.g. KEY_COURSE_MORE_7 for
     * teacher 7; while a key is present a second matching call is skipped. Every branch also
     * tolerates this list being null.
     */
    private List<String> loadingStates = new ArrayList<String>();
    /**
     * One album page counter per teacher id. loadTeacherAlbum sets it to 1, and each successful
     * album page raises it by one, so a successful page 1 leaves 2 for the next request.
     */
    private SparseIntArray albumCurrPages = new SparseIntArray();

    private TeacherMainModel() {
    }

    /**
     * Returns the holder's current instance; a reference taken before reset() keeps pointing at
     * the old, cleared model.
     */
    public static TeacherMainModel getInstance() {
        return TeacherMainModelHolder.instance;
    }

    /**
     * Answers false while the teacher is not cached, so paging stays off until loadData has filled
     * the cache; the course and fan checks below follow the same rule.
     */
    public boolean isHasTeacherAlbumMore(int teacher_id) {
        Teacher teacher = getTeacher(teacher_id);
        if (teacher != null) {
            return teacher.isHasAlbumMore();
        }
        return false;
    }

    public boolean isHasTeacherCourseMore(int teacher_id) {
        Teacher teacher = getTeacher(teacher_id);
        if (teacher != null) {
            return teacher.isHasCourseMore();
        }
        return false;
    }

    public boolean isHasTeacherFansMore(int teacher_id) {
        Teacher teacher = getTeacher(teacher_id);
        if (teacher != null) {
            return teacher.isHasFansMore();
        }
        return false;
    }

    /**
     * Starts album paging from page 1, skipped while an album request for this teacher is pending.
     * With no cached teacher nothing happens; with a total album size of 0 no request is sent and
     * the error event is posted instead, so the screen can stop waiting.
     */
    public void loadTeacherAlbum(int teacher_id) {
        if (loadingStates == null || !loadingStates.contains(getLoadTeacherAlbumMoreKey(teacher_id))) {
            Teacher teacher = getTeacher(teacher_id);
            if (teacher != null) {
                if (teacher.getTotalAlbumSize() > 0) {
                    // Resetting the counter before the request makes getAlbumMoreAPIUrl ask for
                    // page 1.
                    albumCurrPages.put(teacher_id, 1);
                    loadTeacherAlbumMore(teacher_id);
                } else {
                    EventBus.getDefault().post(LoadTeacherAlbumMoreErrorEvent.build(teacher_id));
                }
            }
        }
    }

    /**
     * Fetches the album page held in albumCurrPages; unlike the course and fan loaders it checks
     * no has-more flag and no cached teacher. A reply without a photos list takes the same path as
     * a network error.
     */
    public void loadTeacherAlbumMore(final int teacher_id) {
        if (loadingStates == null || !loadingStates.contains(getLoadTeacherAlbumMoreKey(teacher_id))) {
            GsonRequest<AlbumPhotoDataContainer> loadTeacherAlbumRequest = new GsonRequest<AlbumPhotoDataContainer>(Request.Method.GET, getAlbumMoreAPIUrl(teacher_id), AlbumPhotoDataContainer.class, null, new Response.Listener<AlbumPhotoDataContainer>() {

                @Override
                public void onResponse(AlbumPhotoDataContainer response) {
                    if (response != null && response.photos != null) {
                        onLoadAlbumMoreCompleted(teacher_id, response);
                    } else {
                        onLoadAlbumMoreError(teacher_id, null);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoadAlbumMoreError(teacher_id, error);
                }
            });
            // The key is recorded right after queueing and stays until onLoadAlbumMoreCompleted or
            // onLoadAlbumMoreError removes it, blocking duplicate album calls meanwhile.
            RequestManager.add(loadTeacherAlbumRequest, this);
            if (loadingStates != null) {
                loadingStates.add(getLoadTeacherAlbumMoreKey(teacher_id));
            }
        }
    }

    /**
     * Requests more courses only when the cached teacher reports more exist and no course request
     * for this id is pending; a reply without a videos list goes to the error path.
     */
    public void loadTeacherCourseMore(final int teacher_id) {
        if (isHasTeacherCourseMore(teacher_id)) {
            if (loadingStates == null || !loadingStates.contains(getLoadTeacherCourseMoreKey(teacher_id))) {
                GsonRequest<TeacherCourseData> loadGoodsRequest = new GsonRequest<TeacherCourseData>(Request.Method.GET, getCourseMoreAPIUrl(teacher_id), TeacherCourseData.class, null, new Response.Listener<TeacherCourseData>() {

                    @Override
                    public void onResponse(TeacherCourseData response) {
                        if (response != null && response.videos != null) {
                            onLoadGoodsMoreCompleted(teacher_id, response.videos);
                        } else {
                            onLoadTeacherCourseMoreError(teacher_id, null);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadTeacherCourseMoreError(teacher_id, error);
                    }
                });
                RequestManager.add(loadGoodsRequest, this);
                if (loadingStates != null) {
                    loadingStates.add(getLoadTeacherCourseMoreKey(teacher_id));
                }
            }
        }
    }

    /**
     * Same flow as for courses, gated by the fans has-more flag and keyed by KEY_FANS_MORE_ plus
     * the id; a reply without a fans list goes to the error path.
     */
    public void loadTeacherFansMore(final int teacher_id) {
        if (isHasTeacherFansMore(teacher_id)) {
            if (loadingStates == null || !loadingStates.contains(getLoadTeacherFansMoreKey(teacher_id))) {
                GsonRequest<TeacherFansData> loadFansRequest = new GsonRequest<TeacherFansData>(Request.Method.GET, getFansMoreAPIUrl(teacher_id), TeacherFansData.class, null, new Response.Listener<TeacherFansData>() {

                    @Override
                    public void onResponse(TeacherFansData response) {
                        if (response != null && response.fans != null) {
                            onLoadFansMoreCompleted(teacher_id, response.fans);
                        } else {
                            onLoadFansMoreError(teacher_id, null);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadFansMoreError(teacher_id, error);
                    }
                });
                RequestManager.add(loadFansRequest, this);
                if (loadingStates != null) {
                    loadingStates.add(getLoadTeacherFansMoreKey(teacher_id));
                }
            }
        }
    }

    @Override
    protected GsonRequest<Teacher> getDataRequest(String id, Response.Listener<Teacher> responseListener, Response.ErrorListener errorListener) {
        // The id is the cache key string, used directly as the teacher id in the detail URL.
        String url = getAPIUrl(id);
        return new GsonRequest<Teacher>(Request.Method.GET, url, Teacher.class, null, responseListener, errorListener);
    }

    protected String getAlbumMoreAPIUrl(int teacher_id) {
        Teacher teacher = getTeacher(teacher_id);
        // Page size 12 and the current page fill the album URL; SparseIntArray.get gives 0 for an
        // id never set through loadTeacherAlbum.
        return String.format(ApiUrls.teacherAlbumUrl, SignInUser.getInstance().getSessionId(), teacher_id, 12, albumCurrPages.get(teacher_id));
    }

    protected String getAPIUrl(String id) {
        // Signed-in users get the URL carrying the session id, others the plain one.
        return SignInUser.getInstance().isSignIn() ? String.format(ApiUrls.teacherDetailUrl, id, SignInUser.getInstance().getSessionId()) : String.format(ApiUrls.teacherDetailPlainUrl, id);
    }

    protected String getCourseMoreAPIUrl(int teacher_id) {
        Teacher teacher = getTeacher(teacher_id);
        // Asks for 10 courses after the last held video id, e.g. teacher 7 whose last course has
        // video_id 42 gives the arguments 7, 42, 10, plus the session id only when signed in.
        return SignInUser.getInstance().isSignIn() ? String.format(ApiUrls.teacherVideoListLastSidUrl, teacher_id, getLastItemTeacherCourseId(teacher), 10, SignInUser.getInstance().getSessionId()) : String.format(ApiUrls.teacherVideoListLastUrl, teacher_id, getLastItemTeacherCourseId(teacher), 10);
    }

    /**
     * Walks the course list backward and returns the video_id of the last non-null entry, skipping
     * null entries at the tail; gives 0 when the teacher, the list or every entry is missing, and
     * the URL then starts from 0.
     */
    protected int getLastItemTeacherCourseId(Teacher teacher) {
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

    protected String getFansMoreAPIUrl(int teacher_id) {
        Teacher teacher = getTeacher(teacher_id);
        // Asks for 20 fans after the user id of the last fan held.
        return String.format(ApiUrls.teacherFansListLastUrl, teacher_id, getLastItemTeacherFansId(teacher), 20);
    }

    /**
     * Same backward scan as for courses, but yields the string user_id, with "0" when nothing is
     * found.
     */
    protected String getLastItemTeacherFansId(Teacher teacher) {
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

    /**
     * The pending key is removed even when the teacher has left the cache, so paging is never left
     * blocked.
     */
    protected void onLoadAlbumMoreCompleted(int teacher_id, AlbumPhotoDataContainer result) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherAlbumMoreKey(teacher_id));
        }

        Teacher teacher = getTeacher(teacher_id);
        if (teacher != null) {
            // The page counter rises only on success, e.g. after page 1 loads it becomes 2; on
            // error it stays, so a retry asks for the same page again.
            albumCurrPages.put(teacher_id, albumCurrPages.get(teacher_id) + 1);
            teacher.addAlbumMore(result.photos);
        }
        // Posted even when the teacher was not cached, so listeners always hear back.
        EventBus.getDefault().post(LoadTeacherAlbumMoreEvent.build(teacher_id));
    }

    protected void onLoadAlbumMoreError(int teacher_id, VolleyError error) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherAlbumMoreKey(teacher_id));
        }
        EventBus.getDefault().post(LoadTeacherAlbumMoreErrorEvent.build(teacher_id));
    }

    @Override
    protected void onLoadDataCompleted(Teacher result, String eventTag) {
        // Clearing the data key first means isLoadingData already reports false while the base
        // class handles the result.
        removeLoadDataState(eventTag);
        super.onLoadDataCompleted(result, eventTag);
    }

    @Override
    protected void onLoadDataError(String eventTag, Exception error) {
        removeLoadDataState(eventTag);
        super.onLoadDataError(eventTag, error);
    }

    /**
     * Appends the new fans to the cached teacher, so the next fan request starts after the last of
     * them.
     */
    protected void onLoadFansMoreCompleted(int teacher_id, List<UserProfile> fans) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherFansMoreKey(teacher_id));
        }

        Teacher teacher = getTeacher(teacher_id);
        if (teacher != null) {
            teacher.addFansMore(fans);
        }
        EventBus.getDefault().post(LoadTeacherFansMoreEvent.build(teacher_id));
    }

    protected void onLoadFansMoreError(int teacher_id, VolleyError error) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherFansMoreKey(teacher_id));
        }
        // Posts the same event type as success; listeners tell the cases apart only by re-reading
        // the teacher's data.
        EventBus.getDefault().post(LoadTeacherFansMoreEvent.build(teacher_id));
    }

    /**
     * Appends the new videos to the cached teacher's courses, so the next course request starts
     * after the last of them.
     */
    protected void onLoadGoodsMoreCompleted(int teacher_id, List<Course> videos) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherCourseMoreKey(teacher_id));
        }

        Teacher teacher = getTeacher(teacher_id);
        if (teacher != null) {
            teacher.addCourseMore(videos);
        }
        EventBus.getDefault().post(LoadTeacherCourseMoreEvent.build(teacher_id));
    }

    protected void onLoadTeacherCourseMoreError(int teacher_id, VolleyError error) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherCourseMoreKey(teacher_id));
        }
        EventBus.getDefault().post(LoadTeacherCourseMoreEvent.build(teacher_id));
    }

    /**
     * Takes the same id string that loadData received and drops its KEY_DATA_ key.
     */
    public void removeLoadDataState(String eventTag) {
        if (loadingStates != null) {
            loadingStates.remove(getLoadTeacherDataKey(eventTag));
        }
    }

    /**
     * 更新购买
     *
     * @param videoId
     */
    public boolean updatedCourseWatchCount(int videoId, int watch_count, int teacher_id) {
        // Marks the first course in the cached teacher's videos whose video_id matches as bought
        // and stores the new watch count, returning true; returns false when the teacher, the list
        // or the video is absent.
        Teacher teacher = getTeacher(teacher_id);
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

    /**
     * Records KEY_DATA_ plus the id before calling the base loader, so a repeat call for the same
     * id is ignored until the completion or error override clears the key.
     */
    @Override
    public void loadData(String id) {
        if (!isLoadingData(id)) {
            if (loadingStates != null) {
                loadingStates.add(getLoadTeacherDataKey(id));
            }
            super.loadData(id, true);
        }
    }

    /**
     * Key formats differ by kind and id, so one teacher's album, course, fan and detail loads
     * never block each other or another teacher's.
     */
    private String getLoadTeacherAlbumMoreKey(int teacher_id) {
        return "KEY_ALBUM_MORE_" + teacher_id;
    }

    private String getLoadTeacherCourseMoreKey(int teacher_id) {
        return "KEY_COURSE_MORE_" + teacher_id;
    }

    private String getLoadTeacherDataKey(String id) {
        return "KEY_DATA_" + id;
    }

    private String getLoadTeacherFansMoreKey(int teacher_id) {
        return "KEY_FANS_MORE_" + teacher_id;
    }


    public boolean isLoadingData(String eventTag) {
        return loadingStates != null && loadingStates.contains(getLoadTeacherDataKey(eventTag));
    }


    /**
     * Teachers are cached under the decimal string of their id, so teacher 7 is looked up as "7".
     */
    public Teacher getTeacher(int teacher_id) {
        return getData(String.valueOf(teacher_id));
    }

    public static void reset() {
        TeacherMainModelHolder.reset();
    }


    private static class TeacherMainModelHolder {
        public static TeacherMainModel instance = new TeacherMainModel();

        public static void reset() {
            // Cancels and clears the old instance, then replaces it; the new one starts with empty
            // loadingStates and albumCurrPages.
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new TeacherMainModel();
            }
        }
    }
}
