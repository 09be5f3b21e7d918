/*
 * Interface that requires one method, onDestroyPresenter, from each implementation.
 */
package com.lorrorex.courser.mvp;

public interface Presenter<T> {

    void onDestroyPresenter();
}
