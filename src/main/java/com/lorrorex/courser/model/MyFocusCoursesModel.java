/*
 * Lists the courses the user has collected, reusing VideoListModel and supplying only the URL. A
 * refresh requests the first 10 by session id, and a load-more requests 10 more after the
 * inherited lastVideoId. reset builds a fresh instance and then clears that new one.
 */
package com.lorrorex.courser.model;

import com.lorrorex.courser.api.ApiUrls;

public class MyFocusCoursesModel extends VideoListModel {


    private MyFocusCoursesModel() {
    }

    private static class MyFocusCoursesModelHolder {
        public static MyFocusCoursesModel instance = new MyFocusCoursesModel();

        public static void reset() {
            if (instance != null) {
                instance = new MyFocusCoursesModel();
            }
            instance.clear();
        }

    }

    public static MyFocusCoursesModel getInstance() {
        return MyFocusCoursesModelHolder.instance;
    }

    public static void reset() {
        MyFocusCoursesModelHolder.reset();
    }

    @Override
    protected String getAPIUrl(boolean isRefresh) {
        if (isRefresh) {
            return String.format(ApiUrls.videoCollectListUrl, SignInUser.getInstance().getSessionId(), 10);
        }
        return String.format(ApiUrls.videoCollectListLastUrl, SignInUser.getInstance().getSessionId(), lastVideoId, 10);

    }
}
