package com.lorrorex.courser.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and first-run flags of this installation: the welcome screen, the update badge, the
 * playback setting and the score, province and subject last entered in the volunteer guide.
 */
public class SettingsPrefs {

    private static final String PREFS_NAME = "settings_prefs";
    private static final String KEY_SHOW_WELCOME = "show_welcome";
    private static final String KEY_NEW_VERSION = "new_version";
    private static final String KEY_ONLY_WIFI_PLAY = "only_wifi_play";
    private static final String KEY_FIRST_COMMIT_ANSWER = "first_commit_answer";
    private static final String KEY_FIRST_WAKE_UP = "first_wake_up";
    private static final String KEY_WAKE_UP_SCORE = "wake_up_score";
    private static final String KEY_WAKE_UP_PROVINCE = "wake_up_province";
    private static final String KEY_WAKE_UP_SUBJECT = "wake_up_subject";

    private static SettingsPrefs instance;

    private final SharedPreferences prefs;

    private SettingsPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SettingsPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsPrefs(context);
        }
        return instance;
    }

    /**
     * True until the welcome screen has been completed.
     */
    public boolean isShowWelcome() {
        return prefs.getBoolean(KEY_SHOW_WELCOME, true);
    }

    public void setShowWelcome(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_WELCOME, show).apply();
    }

    public boolean isNewVersion() {
        return prefs.getBoolean(KEY_NEW_VERSION, false);
    }

    public void setNewVersion(boolean newVersion) {
        prefs.edit().putBoolean(KEY_NEW_VERSION, newVersion).apply();
    }

    public void setOnlyWifiPlay(boolean onlyWifi) {
        prefs.edit().putBoolean(KEY_ONLY_WIFI_PLAY, onlyWifi).apply();
    }

    /**
     * True until the answer-photo guide has been seen once.
     */
    public boolean isFirstCommitAnswer() {
        return prefs.getBoolean(KEY_FIRST_COMMIT_ANSWER, true);
    }

    public void markAnswerCommitted() {
        prefs.edit().putBoolean(KEY_FIRST_COMMIT_ANSWER, false).apply();
    }

    public boolean isFirstWakeUp() {
        return prefs.getBoolean(KEY_FIRST_WAKE_UP, true);
    }

    public void setFirstWakeUp(boolean first) {
        prefs.edit().putBoolean(KEY_FIRST_WAKE_UP, first).apply();
    }

    /**
     * -1 until a score has been saved: the entry screen reads a negative score as not filled in.
     */
    public int getWakeUpScore() {
        return prefs.getInt(KEY_WAKE_UP_SCORE, -1);
    }

    public void setWakeUpScore(int score) {
        prefs.edit().putInt(KEY_WAKE_UP_SCORE, score).apply();
    }

    /**
     * Empty until a province has been chosen.
     */
    public String getWakeUpProvince() {
        return prefs.getString(KEY_WAKE_UP_PROVINCE, "");
    }

    public void setWakeUpProvince(String province) {
        prefs.edit().putString(KEY_WAKE_UP_PROVINCE, province).apply();
    }

    public int getWakeUpSubject() {
        return prefs.getInt(KEY_WAKE_UP_SUBJECT, 0);
    }

    public void setWakeUpSubject(int subject) {
        prefs.edit().putInt(KEY_WAKE_UP_SUBJECT, subject).apply();
    }
}
