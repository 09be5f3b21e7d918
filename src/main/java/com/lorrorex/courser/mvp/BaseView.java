/*
 * View contract for a screen that requests paged course lists and shows or hides refresh and
 * loading indicators.
 */
package com.lorrorex.courser.mvp;

public interface BaseView<T> extends ContextProvider<T> {
    void showCourseList(int type, String URL, int page, int pageSize);

    void setRefreshing(boolean isShowLoadIcon);

    void showLoading();

    void hideLoading();
}
