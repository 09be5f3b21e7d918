/*
 * Fans analytics calls out to TCAgent and MobclickAgent, though some reach only one: page start
 * and end go to MobclickAgent alone, and parameterised events and error reports go to TCAgent
 * alone. init or onResume must run before any event or error call, since those read the stored
 * context.
 */
package com.lorrorex.courser.analytics;

import android.app.Activity;
import android.content.Context;

import com.lorrorex.courser.guide.ApiConfig;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class MultiAnalyticsTracker implements AnalyticsTracker {
    /**
     * Last context given to init or onResume; onPause leaves it unchanged.
     */
    private Context context;

    @Override
    public void flush() {
    }

    @Override
    public void onResume(Activity activity) {
        context = activity;
        TCAgent.onResume(activity);
        MobclickAgent.onResume(activity);
    }



    @Override
    public void init(Context context) {
        this.context = context;
        // Both agents' logging follows the same ApiConfig.debugFlag, set here before TCAgent.init.
        TCAgent.LOG_ON = ApiConfig.debugFlag;
        TCAgent.init(context);
        TCAgent.setReportUncaughtExceptions(true);
        // 页面统计通过 onPageStart/onPageEnd 手动完成
        MobclickAgent.openActivityDurationTrack(false);
        // 友盟调试模式
        MobclickAgent.setDebugMode(ApiConfig.debugFlag);
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void trackEvent(String eventId, String label) {
        TCAgent.onEvent(context, eventId, label);
        MobclickAgent.onEvent(context, eventId, label);
    }

    @Override
    public void trackEventWithParams(String eventId, String label, Map<?, ?> value) {
        // label 未使用，以 eventId 作为事件标签
        TCAgent.onEvent(context, eventId, eventId, value);
    }

    @Override
    public void reportError(Throwable throwable) {
        TCAgent.onError(context, throwable);
    }

    @Override
    public void onPause(Activity activity) {
        TCAgent.onPause(activity);
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onPageEnd(String pageends) {
        MobclickAgent.onPageEnd(pageends);
    }

    @Override
    public void onEvent(String name) {
        TCAgent.onEvent(context, name);
        MobclickAgent.onEvent(context, name);
    }

}
