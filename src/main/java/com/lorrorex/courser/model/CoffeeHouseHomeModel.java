/*
 * Specialises PostListModel for the public post list, held in a single shared instance. A filter
 * key chooses the subset of posts. Unless it is the all-posts key, it is appended to the URL as a
 * raw query fragment, and it also sets eventKey to the prefix followed by the key. loadVideoData
 * sets the filter and then starts a refresh.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.lorrorex.courser.api.ApiUrls;

public class CoffeeHouseHomeModel extends PostListModel {

    public static final String FILTER_KEY_PREFIX = "POSTHOME";
    public static final String FILTER_KEY_ALL_POST = "ALLPOST";

    private static class CoffeeHouseHomeModelHolder {
        public static CoffeeHouseHomeModel instance = new CoffeeHouseHomeModel();

        public static void reset() {
            // Only replaces the instance. The old one is neither cancelled nor cleared.
            if (instance != null) {
                instance = new CoffeeHouseHomeModel();
            }
        }
    }

    private CoffeeHouseHomeModel() {
    }

    private String currentFilterKey;

    @Override
    protected String getAPIUrl(boolean isRefresh) {
        // A refresh uses the first-page URL. Load-more uses the other URL with page set to
        // currentPageIndex + 1, so index 2 requests page 3. sid is appended only when a user is
        // signed in.
        StringBuffer sb = new StringBuffer();
        if (isRefresh) {
            sb.append(String.format(ApiUrls.postPubListUrl, 10));
        } else {
            sb.append(String.format(ApiUrls.postPubListAltUrl, 10));
            sb.append("&page=").append(currentPageIndex + 1);
        }
        if (SignInUser.getInstance().isSignIn()) {
            sb.append("&sid=").append(SignInUser.getInstance().getSessionId());
        }
        if (!TextUtils.isEmpty(currentFilterKey)) {
            if (!(FILTER_KEY_ALL_POST.equals(currentFilterKey))) {
                sb.append("&").append(currentFilterKey);
            }
        }
        return sb.toString();
    }

    public void loadVideoData(String filterKey) {
        setCurrentFilterKey(filterKey);
        loadDataRefresh();
    }

    public static CoffeeHouseHomeModel getInstance() {
        return CoffeeHouseHomeModelHolder.instance;
    }

    public static void reset() {
        CoffeeHouseHomeModelHolder.reset();
    }

    public void setCurrentFilterKey(String filterKey) {
        // A null or empty key becomes FILTER_KEY_ALL_POST. eventKey is then POSTHOMEALLPOST, and
        // getAPIUrl adds no filter.
        currentFilterKey = TextUtils.isEmpty(filterKey) ? FILTER_KEY_ALL_POST : filterKey;
        this.eventKey = FILTER_KEY_PREFIX + this.currentFilterKey;
    }
}
