package com.lorrorex.courser.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorrorex.courser.model.contact.UserProfile;

/**
 * The signed-in user's stored data: the profile (as JSON), the user id, the mobile number of the
 * last sign-in and the volunteer-guide values kept for users who are not signed in.
 */
public class UserPrefs {

    private static final String PREFS_NAME = "user_prefs";
    private static final String KEY_USER_PROFILE = "user_profile";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PRE_MOBILE = "pre_mobile";
    private static final String KEY_ZHIYUAN = "zhiyuan_";

    private static UserPrefs instance;

    private final SharedPreferences prefs;

    private UserPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
        return instance;
    }

    /**
     * Null when no profile is stored.
     */
    public UserProfile getUserProfile() {
        String json = prefs.getString(KEY_USER_PROFILE, null);
        return json == null ? null : new Gson().fromJson(json, UserProfile.class);
    }

    /**
     * A null profile removes the stored one.
     */
    public void saveUserProfile(UserProfile profile) {
        if (profile == null) {
            prefs.edit().remove(KEY_USER_PROFILE).apply();
        } else {
            prefs.edit().putString(KEY_USER_PROFILE, new Gson().toJson(profile)).apply();
        }
    }

    /**
     * Signs the user out: the profile and user id go, the last mobile number stays for the next
     * sign-in.
     */
    public void clearUser() {
        prefs.edit().remove(KEY_USER_PROFILE).remove(KEY_USER_ID).apply();
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        prefs.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getPreMobile() {
        return prefs.getString(KEY_PRE_MOBILE, "");
    }

    public void setPreMobile(String mobile) {
        prefs.edit().putString(KEY_PRE_MOBILE, mobile).apply();
    }

    public int getZhiyuanInt(String key) {
        return prefs.getInt(KEY_ZHIYUAN + key, 0);
    }

    public void putZhiyuanInt(String key, int value) {
        prefs.edit().putInt(KEY_ZHIYUAN + key, value).apply();
    }
}
