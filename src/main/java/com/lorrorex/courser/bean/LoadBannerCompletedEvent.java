/*
 * Reports the result of a banner load as a success flag, the LoadDataType of that load and an
 * optional BannerData payload, all filled in by the static build factories.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.BannerData;

public class LoadBannerCompletedEvent extends BaseEvent {

    public boolean isSuccess;
    public LoadDataType type;
    public BannerData bannerData;

    /**
     * Delegates to the three-argument build with a null BannerData, so bannerData is null on
     * events made this way.
     */
    public static LoadBannerCompletedEvent build(boolean isSuccess, LoadDataType type) {
        return build(isSuccess, type, null);
    }

    public static LoadBannerCompletedEvent build(boolean isSuccess, LoadDataType type, BannerData bannerData) {
        LoadBannerCompletedEvent event = new LoadBannerCompletedEvent();
        event.isSuccess = isSuccess;
        event.type = type;
        event.bannerData = bannerData;
        return event;
    }
}
