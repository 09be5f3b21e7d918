/*
 * Tells listeners whether an event came from a cache read, a refresh or a load-more.
 */
package com.lorrorex.courser.model.base;

public enum LoadDataType {
    LoadFromCache,
    Refresh,
    LoadMore,
}
