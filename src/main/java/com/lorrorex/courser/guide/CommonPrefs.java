package com.lorrorex.courser.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorrorex.courser.model.contact.AndroidConfig;
import com.lorrorex.courser.model.contact.AuditConfig;
import com.lorrorex.courser.model.contact.PlayerConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide settings that do not belong to a signed-in user: device and push ids, the server's
 * audit config, the splash data, saved filters and the one-time prompts.
 */
public class CommonPrefs {

    /**
     * The one-time prompts that are remembered per user id.
     */
    public enum SignInType {
        TEACHER, USER_DATA
    }

    private static final String PREFS_NAME = "common_prefs";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_PUSH_UID = "push_uid";
    private static final String KEY_AUDIT_CONFIG = "audit_config";
    private static final String KEY_DIALOG_TIME = "common_response_dialog_time";
    private static final String KEY_COURSE_FILTER = "course_filter";
    private static final String KEY_LIVE_COURSE_FILTER = "live_course_filter";
    private static final String KEY_SPLASH_IMAGE_URL = "splash_image_url";
    private static final String KEY_SPLASH_SHOW_TIME = "splash_show_time";
    private static final String KEY_CAFE_RULE_SHOWED = "cafe_rule_showed";
    private static final String KEY_DATA_REPORTED = "data_reported";
    private static final String KEY_GUIDE_COVER = "guide_cover_enabled";
    private static final String KEY_MOVE_DATA = "move_data";
    private static final String KEY_FILL_IN_PROFILE = "fill_in_profile_task";
    private static final String KEY_SHOW_USER_GUIDE = "show_user_guide";
    private static final String KEY_SIGN_IN_USERS = "sign_in_users_";

    private static CommonPrefs instance;

    private final SharedPreferences prefs;

    private CommonPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CommonPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new CommonPrefs(context);
        }
        return instance;
    }

    public void setDeviceId(String deviceId) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public void setPushUid(String pushUid) {
        prefs.edit().putString(KEY_PUSH_UID, pushUid).apply();
    }

    /**
     * Keeps the whole config; the getters below read their parts from it.
     */
    public void saveAuditConfig(AuditConfig config) {
        prefs.edit().putString(KEY_AUDIT_CONFIG, new Gson().toJson(config)).apply();
    }

    /**
     * Null until a config has been saved.
     */
    private AuditConfig getAuditConfig() {
        String json = prefs.getString(KEY_AUDIT_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, AuditConfig.class);
    }

    public AndroidConfig getAndroidConfig() {
        AuditConfig config = getAuditConfig();
        return config == null ? null : config.getAndroidConfig();
    }

    public PlayerConfig getPlayerConfig() {
        AuditConfig config = getAuditConfig();
        return config == null ? null : config.getPlayerConfig();
    }

    public boolean isShowExchange() {
        AuditConfig config = getAuditConfig();
        return config != null && config.isShowExchange();
    }

    public String getExchangeUrl() {
        AuditConfig config = getAuditConfig();
        return config == null ? "" : config.getExchangeUrl();
    }

    public long getCommonResponseDialogTime() {
        return prefs.getLong(KEY_DIALOG_TIME, 0);
    }

    /**
     * Records now as the time the last session dialog was shown.
     */
    public void saveCommonResponseDialogTime() {
        prefs.edit().putLong(KEY_DIALOG_TIME, System.currentTimeMillis()).apply();
    }

    public String getCourseFilter() {
        return prefs.getString(KEY_COURSE_FILTER, "");
    }

    public void setCourseFilter(String json) {
        prefs.edit().putString(KEY_COURSE_FILTER, json).apply();
    }

    public String getLiveCourseFilter() {
        return prefs.getString(KEY_LIVE_COURSE_FILTER, "");
    }

    public void setLiveCourseFilter(String json) {
        prefs.edit().putString(KEY_LIVE_COURSE_FILTER, json).apply();
    }

    public String getSplashImageUrl() {
        return prefs.getString(KEY_SPLASH_IMAGE_URL, "");
    }

    public void setSplashImageUrl(String url) {
        prefs.edit().putString(KEY_SPLASH_IMAGE_URL, url).apply();
    }

    /**
     * In milliseconds; 0 when the server never sent one.
     */
    public int getSplashShowTime() {
        return prefs.getInt(KEY_SPLASH_SHOW_TIME, 0);
    }

    public void setSplashShowTime(int millis) {
        prefs.edit().putInt(KEY_SPLASH_SHOW_TIME, millis).apply();
    }

    public boolean isCafeRuleShowed() {
        return prefs.getBoolean(KEY_CAFE_RULE_SHOWED, false);
    }

    public void setCafeRuleShowed(boolean showed) {
        prefs.edit().putBoolean(KEY_CAFE_RULE_SHOWED, showed).apply();
    }

    public boolean isDataReported() {
        return prefs.getBoolean(KEY_DATA_REPORTED, false);
    }

    public void setDataReported(boolean reported) {
        prefs.edit().putBoolean(KEY_DATA_REPORTED, reported).apply();
    }

    /**
     * The guide cover is on until the user dismisses it.
     */
    public boolean isGuideCoverEnabled() {
        return prefs.getBoolean(KEY_GUIDE_COVER, true);
    }

    public void setGuideCoverEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_GUIDE_COVER, enabled).apply();
    }

    /**
     * True once the old download table has been moved.
     */
    public boolean isMoveData() {
        return prefs.getBoolean(KEY_MOVE_DATA, false);
    }

    public void setMoveData(boolean moved) {
        prefs.edit().putBoolean(KEY_MOVE_DATA, moved).apply();
    }

    /**
     * Set when an account is created, so the profile still needs filling in.
     */
    public void setFillInProfileTask(boolean pending) {
        prefs.edit().putBoolean(KEY_FILL_IN_PROFILE, pending).apply();
    }

    public boolean isNeedFillProfile() {
        return prefs.getBoolean(KEY_FILL_IN_PROFILE, false);
    }

    public void setShowUserGuide(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_USER_GUIDE, show).apply();
    }

    /**
     * Remembers that the prompt of this type was offered to this user. Returns true only the first
     * time, so the caller shows the prompt once per user.
     */
    public boolean addSignInUser(String userId, SignInType type) {
        String key = KEY_SIGN_IN_USERS + type.name();
        Set<String> users = new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
        if (!users.add(userId)) {
            return false;
        }
        prefs.edit().putStringSet(key, users).apply();
        return true;
    }

    /**
     * Same as addSignInUser: true the first time for this user and type.
     */
    public boolean shouldPrompt(String userId, SignInType type) {
        return addSignInUser(userId, type);
    }
}
