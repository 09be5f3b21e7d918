/*
 * Lists the courses the user has bought, reusing VideoListModel and supplying only the URL. A
 * refresh asks for the first 10 courses by session id. A load-more asks for 10 more after the
 * inherited lastVideoId. An optional filter key set through setFilterKey is added after an '&' to
 * either URL.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.lorrorex.courser.api.ApiUrls;

public class MyCoursesModel extends VideoListModel {


    private MyCoursesModel() {
    }

    private static class MyCoursesModelHolder {
        public static MyCoursesModel instance = new MyCoursesModel();

        /**
         * The new instance is created before clear runs, so clear acts on the fresh instance and
         * the old one keeps its data.
         */
        public static void reset() {
            if (instance != null) {
                instance = new MyCoursesModel();
            }
            instance.clear();
        }

    }

    public static MyCoursesModel getInstance() {
        return MyCoursesModelHolder.instance;
    }

    public static void reset() {
        MyCoursesModelHolder.reset();
    }

    @Override
    protected String getAPIUrl(boolean isRefresh) {
        StringBuffer builder = new StringBuffer();
        String sid = SignInUser.getInstance().getSessionId();
        if (isRefresh) {

            builder.append(String.format(ApiUrls.videoBuyListUrl, sid, 10));
        } else {
            builder.append(String.format(ApiUrls.videoBuyListLastUrl, SignInUser.getInstance().getSessionId(), lastVideoId, 10));
        }
        if (!TextUtils.isEmpty(currentFilterKey)) {
            builder.append("&").append(currentFilterKey);
        }

        return builder.toString();
    }

    private String currentFilterKey;

    public void setFilterKey(String key) {
        this.currentFilterKey = key;
    }
}
