/*
 * Loads the banner list for the recharge page from the network, keeps it in memory, and mirrors it
 * in a local database so it can be shown before the network answers. loadBannerData sends one
 * request at a time. Its listeners store the result, rewrite the database on a worker thread, and
 * post a LoadBannerCompletedEvent tagged with eventKey. loadBannerFromCache answers from memory,
 * or else reads the database on a worker thread and hands the rows back on the main handler. A
 * single process-wide instance holds this state.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.LoadBannerCompletedEvent;
import com.lorrorex.courser.db.BannerDao;
import com.lorrorex.courser.db.ImageInfoDao;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.BannerData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ThreadPool;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述功能: 轮播图Model
 */

public class RechargeBannerModel {


    private static class RechargeBannerModelHolder {
        public static RechargeBannerModel instance = new RechargeBannerModel();

        /**
         * Unlike the other holders, reset here only cancels before replacing. The old instance's
         * in-memory banners go with it, while the database rows stay.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance = new RechargeBannerModel();
            }
        }
    }

    public static RechargeBannerModel getInstance() {
        return RechargeBannerModelHolder.instance;
    }

    public static void reset() {
        RechargeBannerModelHolder.reset();
    }

    private List<String> loadingStates = new ArrayList<String>();
    private List<Banner> banners;
    /**
     * True while a network request is in flight. It is set by loadBannerData and cleared on both
     * the success path and the error path.
     */
    private boolean isLoadingBanner;

    //结果里必须带有eventKey这个字段
    protected String eventKey = "";
    private Response.Listener<BannerData> loadBannerListener = new Response.Listener<BannerData>() {
        @Override
        public void onResponse(BannerData bannerData) {
            onLoadBannerCompleted(bannerData);
        }
    };

    protected void onLoadBannerCompleted(BannerData bannerData) {
        // A non-empty list replaces both the memory copy and the database rows. An empty list from
        // a response that reports success clears both. A null or other response leaves the
        // previous banners in place. The event is posted in all three cases and carries the
        // response exactly as received.
        if (bannerData != null && bannerData.getBanners() != null && bannerData.getBanners().size() > 0) {
            banners = bannerData.getBanners();
            cacheBannerIntoDB();
        } else if (bannerData != null && bannerData.isSeccuss()) {
            banners = null;
            cacheBannerIntoDB();
        }

        isLoadingBanner = false;
        LoadBannerCompletedEvent event = LoadBannerCompletedEvent.build(true, LoadDataType.Refresh, bannerData);
        event.setEventKey(eventKey);
        EventBus.getDefault().post(event);

    }

    private Response.ErrorListener loadBannerErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            onLoadBannerError(volleyError);
        }
    };

    protected void onLoadBannerError(Exception ex) {
        // Clearing the flag lets the next loadBannerData call send a new request.
        isLoadingBanner = false;
        LoadBannerCompletedEvent event = LoadBannerCompletedEvent.build(false, LoadDataType.Refresh);
        event.setEventKey(eventKey);
        EventBus.getDefault().post(event);
    }

    private RechargeBannerModel() {
    }

    protected void loadBannerFromDB() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BannerDao bannerDao = new BannerDao(CourserApplication.getAppContext());
                    final List<Banner> cachedBanners = bannerDao.queryAll();
                    if (cachedBanners != null && cachedBanners.size() > 0) {
                        if (LogUtils.debugEnabled) {
                            LogUtils.debug("DB", "banner size== " + cachedBanners.size());
                        }
                        CourserApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked on the main thread: if a network result filled
                                // banners while the query ran, the cached rows are discarded and
                                // no event is posted.
                                if (banners == null || banners.size() <= 0) {
                                    banners = cachedBanners;
                                    LoadBannerCompletedEvent event = LoadBannerCompletedEvent.build(true, LoadDataType.LoadFromCache);
                                    event.setEventKey(eventKey);
                                    EventBus.getDefault().post(event);
                                }
                            }
                        });
                    }
                } catch (SQLException e) {
                    if (LogUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    protected void cacheBannerIntoDB() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BannerDao bannerDao = new BannerDao(CourserApplication.getAppContext());
                    if (banners != null && banners.size() > 0) {
                        ImageInfoDao imageInfoDao = new ImageInfoDao(CourserApplication.getAppContext());
                        // All rows are deleted before inserting, so the table is rebuilt from the
                        // latest list rather than merged with older rows. Each banner's cover
                        // image is saved before its row is inserted.
                        bannerDao.deleteAll();
                        // The loop walks a copy, so a reassignment or change of banners on the
                        // main thread during the write does not disturb the iteration.
                        List<Banner> cachedBanners = new ArrayList<Banner>(banners);
                        for (Banner banner : cachedBanners) {
                            if (banner != null && banner.cover != null) {
                                imageInfoDao.saveImage(banner.cover);
                            }
                            bannerDao.insert(banner);
                        }
                    } else {
                        bannerDao.deleteAll();
                    }
                } catch (Exception e) {
                    if (LogUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void cancel() {
        // Cancels every request added with this instance as its tag, which includes the request
        // sent by loadBannerData.
        RequestManager.cancelAll(this);
    }

    protected GsonRequest<BannerData> getBannerRequest(Response.Listener<BannerData> loadBannerListener, Response.ErrorListener loadBannerErrorListener) {
        return new GsonRequest<BannerData>(Request.Method.GET, getBannerAPIUrl(), BannerData.class, null, loadBannerListener, loadBannerErrorListener);
    }

    protected String getBannerAPIUrl() {
        String sessionId = SignInUser.getInstance().getSessionId();
        return String.format(ApiUrls.payBannerUrl, sessionId);
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void loadBannerData() {
        // A call made while a request is pending is ignored, so only the pending request will post
        // a refresh event.
        if (!isLoadingBanner) {
            isLoadingBanner = true;
            GsonRequest<BannerData> req = getBannerRequest(loadBannerListener, loadBannerErrorListener);
            RequestManager.add(req, this);
        }
    }

    public void loadBannerFromCache() {
        // 先从内存中找，内存没有再从数据库取
        if (banners == null || banners.size() <= 0) {
            loadBannerFromDB();
        } else {
            LoadBannerCompletedEvent event = LoadBannerCompletedEvent.build(true, LoadDataType.LoadFromCache);
            event.setEventKey(eventKey);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Set this before loading, since each event copies whatever key is current at the moment it is
     * posted.
     */
    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }
}
