/*
 * Interface for objects that supply an Android Context through getContext.
 */
package com.lorrorex.courser.mvp;

import android.content.Context;

public interface ContextProvider<T> {
    Context getContext();
}
