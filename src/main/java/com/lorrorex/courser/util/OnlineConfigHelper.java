/*
 * Reads remote configuration values through OnlineConfigAgent and turns them into typed settings,
 * falling back to given defaults when a value is missing or empty. A single lazily created
 * instance holds a key prefix, chosen once from ApiConfig.environment, which applyConfig prepends
 * to each key. applyConfig fills an AuditConfig with its nested AndroidConfig and PlayerConfig and
 * stores the result through CommonPrefs.
 */
package com.lorrorex.courser.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.contact.AndroidConfig;
import com.lorrorex.courser.model.contact.AuditConfig;
import com.lorrorex.courser.model.contact.PlayerConfig;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * 获取umeng在线配置
 */
public class OnlineConfigHelper {

    /**
     * Created on the first getInstance call and reused afterwards, so the prefix reflects
     * ApiConfig.environment at that moment.
     */
    private static OnlineConfigHelper instance = null;

    /**
     * applyConfig prepends this to every key, giving "dev_isShowThirdLogin" when the prefix is
     * set. The typed getters use keys exactly as given.
     */
    public String prefix = "";

    /**
     * Key names are public and mutable, and applyConfig reads them each time it runs.
     */
    public String showThirdLoginKey = "isShowThirdLogin";
    public String osdMaxLengthKey = "OSDMaxLength";
    public String liveRectifyKey = "isLiveRectify";
    public String osdAlphaKey = "isOSDAlpha";
    public String osdRefreshKey = "isOSDRefresh";
    public String osdShownKey = "isOSDShown";
    public String rongyunOnlyKey = "rongyun_only";
    public String forceFillProfileKey = "forceFillProfile";
    public String showExchangeButtonKey = "showExchangeButton";
    public String exchangeUrlKey = "exchangeUrl";
    public String registerPushKey = "registerPush";
    public String osdAlphaNewKey="IS_OSD_ALPHA_NEW";

    private OnlineConfigHelper() {
        // 环境为 2 或 0 时使用带 dev_ 前缀的配置项
        if (ApiConfig.environment == 2 || ApiConfig.environment == 0) {
            prefix = "dev_";
        } else {
            prefix = "";
        }
    }

    public static OnlineConfigHelper getInstance() {
        if (instance == null) {
            instance = new OnlineConfigHelper();
        }

        return instance;
    }

    public float getFloatConfig(Context context, String key, float defaultValue) {
        float result = defaultValue;
        String resultStr = OnlineConfigAgent.getInstance().getConfigParams(context, key);
        if (!TextUtils.isEmpty(resultStr)) {
            // A value that is not a valid float throws NumberFormatException to the caller instead
            // of using the default.
            result = Float.parseFloat(resultStr);
        }

        return result;
    }

    public int getIntConfig(Context context, String key, int defaultValue) {
        int result = defaultValue;
        String resultStr = OnlineConfigAgent.getInstance().getConfigParams(context, key);
        if (!TextUtils.isEmpty(resultStr)) {
            // Same rule as the float getter: a non-integer such as "1.5" throws
            // NumberFormatException.
            result = Integer.parseInt(resultStr);
        }

        return result;
    }

    public String getStringConfig(Context context, String key, String defaultValue) {
        String result = defaultValue;
        String resultStr = OnlineConfigAgent.getInstance().getConfigParams(context, key);
        if (!TextUtils.isEmpty(resultStr)) {
            result = resultStr;
        }

        return result;
    }

    public void applyConfig(Context context) {
        AuditConfig auditConfig = new AuditConfig();
        AndroidConfig androidConfig = new AndroidConfig();
        // Each setting is read with the prefix added. Defaults apply when a key is absent or
        // empty, such as 0.2 for OSD alpha, 10 for OSD max length and 60 for the refresh interval.
        androidConfig.setShowThirdLogin(getBooleanConfig(context, prefix + showThirdLoginKey, false));
        auditConfig.setAndroidConfig(androidConfig);

        PlayerConfig playerConfig = new PlayerConfig();
        playerConfig.setLiveRectify(getBooleanConfig(context, prefix + liveRectifyKey, false));
        playerConfig.setOsdAlpha(getFloatConfig(context, prefix + osdAlphaKey, 0.2f));
        playerConfig.setOsdMaxLength(getIntConfig(context, prefix + osdMaxLengthKey, 10));
        playerConfig.setOsdRefreshInterval(getIntConfig(context, prefix + osdRefreshKey, 60));
        playerConfig.setOSDShown(getBooleanConfig(context, prefix + osdShownKey, true));
        auditConfig.setPlayerConfig(playerConfig);
        auditConfig.setRongyun_only(getBooleanConfig(context, prefix + rongyunOnlyKey, false));
        auditConfig.setForceFillProfile(getBooleanConfig(context, prefix + forceFillProfileKey, false));
        auditConfig.setShowExchange(getBooleanConfig(context, prefix + showExchangeButtonKey, false));
        auditConfig.setExchangeUrl(getStringConfig(context, prefix + exchangeUrlKey, ""));

        // All fields are set before the single save call.
        CommonPrefs.getInstance(context).saveAuditConfig(auditConfig);
    }

    public boolean getBooleanConfig(Context context, String key, boolean debugFlag) {
        // debugFlag is the fallback value. A present value counts as true only for "true" in any
        // letter case, so "1" or "yes" gives false.
        boolean result = debugFlag;
        String resultStr = OnlineConfigAgent.getInstance().getConfigParams(context, key);
        if (!TextUtils.isEmpty(resultStr)) {
            result = Boolean.parseBoolean(resultStr);
        }

        return result;
    }
}
