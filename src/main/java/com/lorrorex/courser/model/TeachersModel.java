/*
 * Loads teacher lists along two paths side by side. The inherited refresh and load-more path keeps
 * a single list in result. loadTeacherData and loadTeacherDataMore keep one TeacherData per filter
 * key in cachedTeachersList. The keyed path marks pending requests in loadingStates, using the key
 * for a refresh and key+"more" for a load-more. Each handler removes its marker before posting a
 * LoadDataCompletedEvent or LoadDataErrorEvent tagged with the key. A cached list is served
 * without a request for up to 30 minutes after its last refresh.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.RefreshLoadMoreModel;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachersModel extends RefreshLoadMoreModel<TeacherData> {
    /**
     * Last teacher id found by getLastItemTeacherId in whichever list it scanned last; getAPIUrl
     * computes its own local value instead.
     */
    protected int lastTeacherId;
    /**
     * Pending markers for the keyed path. Each load returns early when its marker is already
     * there, so a key appears at most once per kind.
     */
    private List<String> loadingStates = new ArrayList<String>();
    /**
     * 1000 ms × 60 × 30 = 1,800,000 ms, which is 30 minutes.
     */
    private static final int REFRESH_INTERVAL_TIME = 1000 * 60 * 30;
    /**
     * Created on the first stored response; every reader checks it for null.
     */
    private HashMap<String, TeacherData> cachedTeachersList;

    private TeachersModel() {
    }

    private static class TeachersModelHolder {
        public static TeachersModel instance = new TeachersModel();

        public static void reset() {
            if (instance != null) {
                instance = new TeachersModel();
            }
        }
    }

    public static TeachersModel getInstance() {
        return TeachersModelHolder.instance;
    }

    /**
     * Replaces the singleton, so later getInstance calls get a model with empty caches and no
     * pending markers.
     */
    public static void reset() {
        TeachersModelHolder.reset();
    }

    @Override
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    public void clearCachedTeachersList() {
        if (cachedTeachersList != null) {
            cachedTeachersList.clear();
        }
    }

    @Override
    protected void commitAddMore(TeacherData teacherData) {
        if (teacherData == null || teacherData.getTeachers() == null
                || teacherData.getTeachers().size() == 0) return;

        if (result == null) {
            result = teacherData;
        } else {
            result.addMore(teacherData);
        }
    }

    protected String getAPIUrl(boolean isloadRefresh) {
        return getAPIUrl(null, isloadRefresh);
    }

    /**
     * Refresh URLs take only the literal 10. Load-more URLs also take the last teacher id of the
     * cached list for filterKey, or 0 when that key has no entry. A non-empty filterKey is
     * appended after "&".
     */
    protected String getAPIUrl(String filterKey, boolean isloadRefresh) {
        StringBuffer stringBuffer = new StringBuffer();
        int lastTeacherId;
        if (isloadRefresh) {
            String url = String.format(ApiUrls.teacherListV2Url, 10);
            stringBuffer.append(url);
        } else {
            lastTeacherId = getLastItemTeacherId(getTeacherData(filterKey));
            String url = String.format(ApiUrls.teacherListV2LastUrl, lastTeacherId, 10);
            stringBuffer.append(url);

        }
        if (!TextUtils.isEmpty(filterKey)) {
            stringBuffer.append("&").append(filterKey);
        }

        return stringBuffer.toString();
    }

    @Override
    public int getCurrentSize() {
        return result == null ? 0 : result.getCurrentSize();
    }

    protected GsonRequest<TeacherData> getDataRequest(String cacheKey, boolean isloadRefresh, Response.Listener<TeacherData> listener, Response.ErrorListener errorListener) {
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getAPIUrl(cacheKey, isloadRefresh), TeacherData.class, null, listener, errorListener);
        return gsonRequest;
    }

    /**
     * Scans from the end past null entries and returns the first id it finds, also storing it in
     * the field. With none, it returns 0 and leaves the field unchanged.
     */
    protected int getLastItemTeacherId(TeacherData teacherData) {
        int lastTeacherId = 0;//默认值
        if (teacherData != null && teacherData.getTeachers() != null && teacherData.getTeachers().size() > 0) {
            for (int i = teacherData.getTeachers().size() - 1; i >= 0; i--) {
                Teacher teacher = teacherData.getTeachers().get(i);
                if (teacher != null) {
                    lastTeacherId = teacher.teacher_id;
                    this.lastTeacherId = teacher.teacher_id;
                    break;
                }
            }
        }
        return lastTeacherId;
    }

    @Override
    protected GsonRequest<TeacherData> getLoadMoreRequest(int lastId, Map<String, String> headers, Response.Listener<TeacherData> listener, Response.ErrorListener errorListener) {
        // Builds the URL from result's last teacher id and the literal 10. It uses neither a
        // filter key nor the lastId argument.
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, String.format(ApiUrls.teacherListV2LastUrl, getLastItemTeacherId(result), 10), TeacherData.class, headers, listener, errorListener);
        return gsonRequest;
    }

    @Override
    protected GsonRequest<TeacherData> getRefreshRequest(Map<String, String> headers, Response.Listener<TeacherData> listener, Response.ErrorListener errorListener) {
        loadDataRefreshRequest = new GsonRequest(Request.Method.GET, getAPIUrl(true), TeacherData.class, headers, listener, errorListener);
        return loadDataRefreshRequest;
    }

    public TeacherData getTeacherData(String cacheKey) {
        return cachedTeachersList != null ? cachedTeachersList.get(cacheKey) : null;
    }

    @Override
    public int getTotalCount() {
        return result == null ? 0 : result.getTotalCount();
    }

    @Override
    public boolean hasMore() {
        return getTotalCount() > getCurrentSize();
    }

    /**
     * True when the key has no entry, when its total is 0, or when the total exceeds the loaded
     * count, so an unknown or zero total still asks for another page. Example: a total of 25 with
     * 20 loaded gives true, and with 25 loaded gives false.
     */
    public boolean hasMore(String cacheKey) {
        TeacherData tempData = getTeacherData(cacheKey);
        return tempData == null || tempData.teacher_total == 0 || (tempData != null && tempData.teacher_total > tempData.getCurrentSize());
    }

    @Override
    public boolean isEmpty() {
        return getCurrentSize() <= 0;
    }

    /**
     * A key counts as loading if either its refresh or its load-more is pending.
     */
    public boolean isLoading(String cacheKey) {
        if (loadingStates != null && loadingStates.size() > 0) {
            return loadingStates.contains(cacheKey) || loadingStates.contains(getLoadMoreKey(cacheKey));
        }
        return false;
    }

    @Override
    protected void loadDataFromDB() {
    }

    public void loadTeacherData(final String filterKey) {
        loadTeacherData(filterKey, false);
    }

    /**
     * Empty keys and keys with a pending refresh are ignored, but a pending load-more does not
     * block a refresh. A cached non-empty list is reused unless justIsChanged is set, the clock
     * reads earlier than its stamp, or the list is older than REFRESH_INTERVAL_TIME. For example,
     * a stamp 10 minutes old gives 600,000 ms, which is under 1,800,000, so the cache event is
     * posted. In every other case a refresh request is queued and its marker added.
     */
    public void loadTeacherData(final String filterKey, boolean justIsChanged) {
        if (TextUtils.isEmpty(filterKey)) return;
        if (loadingStates != null && loadingStates.contains(filterKey)) return;
        if (cachedTeachersList != null && cachedTeachersList.get(filterKey) != null && cachedTeachersList.get(filterKey).teachers != null && cachedTeachersList.get(filterKey).teachers.size() > 0) {
            long timeFlag = System.currentTimeMillis() - cachedTeachersList.get(filterKey).getTime();
            if (justIsChanged || timeFlag < 0 || timeFlag > REFRESH_INTERVAL_TIME) {
                RequestManager.add(getDataRequest(filterKey, true, new Response.Listener<TeacherData>() {
                    @Override
                    public void onResponse(TeacherData teacherData) {
                        onLoadDataCompleted(teacherData, filterKey);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onLoadDataError(filterKey, volleyError);
                    }
                }), this);
                loadingStates.add(filterKey);
            } else {
                // Posted to the main handler instead of called directly, so subscribers get the
                // cache event after this method returns.
                CourserApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadDataFromCacheCompleted(filterKey);
                    }
                });
            }
        } else {
            RequestManager.add(getDataRequest(filterKey, true, new Response.Listener<TeacherData>() {
                @Override
                public void onResponse(TeacherData teacherData) {
                    onLoadDataCompleted(teacherData, filterKey);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onLoadDataError(filterKey, volleyError);
                }
            }), this);
            loadingStates.add(filterKey);
        }
    }

    /**
     * Blocked by either pending marker; unlike loadTeacherData, it accepts an empty key.
     */
    public void loadTeacherDataMore(final String filterKey) {
        if (loadingStates != null && (loadingStates.contains(filterKey) || loadingStates.contains(getLoadMoreKey(filterKey)))) {
            return;
        }
        RequestManager.add(getDataRequest(filterKey, false, new Response.Listener<TeacherData>() {
            @Override
            public void onResponse(TeacherData teacherData) {
                onLoadDataMoreCompleted(teacherData, filterKey);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onLoadDataMoreError(filterKey, volleyError);
            }
        }), this);
        loadingStates.add(getLoadMoreKey(filterKey));
    }

    private String getLoadMoreKey(String filterKey) {
        return filterKey + "more";
    }

    /**
     * Replaces the key's entry outright, dropping any pages added by load-more, and stamps it with
     * the current time. A null response is stored as null, so the next loadTeacherData for that
     * key sends a request again.
     */
    protected void onLoadDataCompleted(TeacherData teacherData, String filterKey) {
        if (teacherData != null) {
            teacherData.time = System.currentTimeMillis();
        }
        loadingStates.remove(filterKey);
        if (cachedTeachersList == null) {
            cachedTeachersList = new HashMap<String, TeacherData>();
        }
        cachedTeachersList.put(filterKey, teacherData);
        EventBus.getDefault().post(LoadDataCompletedEvent.build(filterKey, LoadDataType.Refresh));
    }

    protected void onLoadDataError(String filterKey, VolleyError volleyError) {
        loadingStates.remove(filterKey);
        EventBus.getDefault().post(LoadDataErrorEvent.build(filterKey, LoadDataType.Refresh, volleyError));
    }

    protected void onLoadDataFromCacheCompleted(String filterKey) {
        EventBus.getDefault().post(LoadDataCompletedEvent.build(filterKey, LoadDataType.LoadFromCache));
    }

    /**
     * Records the page's last teacher id in the field before the inherited handling, as the
     * refresh override below does.
     */
    @Override
    protected void onLoadDataMoreCompleted(TeacherData result) {
        getLastItemTeacherId(result);
        super.onLoadDataMoreCompleted(result);
    }

    /**
     * Appends to the key's entry without touching its stamp, so the 30-minute window still counts
     * from the last refresh. With no entry, the page is stored as a new, stamped entry.
     */
    protected void onLoadDataMoreCompleted(TeacherData teacherData, String filterKey) {
        loadingStates.remove(getLoadMoreKey(filterKey));
        TeacherData tempData = null;
        if (cachedTeachersList != null) {
            tempData = cachedTeachersList.get(filterKey);
        }
        if (tempData != null) {
            tempData.addMore(teacherData);
        } else {
            if (teacherData != null) {
                teacherData.time = System.currentTimeMillis();
            }
            if (cachedTeachersList == null) {
                cachedTeachersList = new HashMap<String, TeacherData>();
            }
            cachedTeachersList.put(filterKey, teacherData);
        }
        EventBus.getDefault().post(LoadDataCompletedEvent.build(filterKey, LoadDataType.LoadMore));
    }

    protected void onLoadDataMoreError(String filterkey, VolleyError volleyError) {
        loadingStates.remove(getLoadMoreKey(filterkey));
        EventBus.getDefault().post(LoadDataErrorEvent.build(filterkey, LoadDataType.LoadMore, volleyError));

    }

    @Override
    protected void onLoadDataRefreshCompleted(TeacherData teacherData) {
        getLastItemTeacherId(teacherData);
        super.onLoadDataRefreshCompleted(teacherData);
    }

}
