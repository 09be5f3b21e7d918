/*
 * Holds the signed-in user's profile in memory as a single process-wide instance and mirrors
 * changes into UserPrefs. The constructor loads the stored profile once. Getters read the
 * in-memory copy and fall back to fixed defaults ("", 0, -1 or null) while no profile exists. Most
 * setters first create an empty profile if needed, assign one field and then save the whole
 * profile, so after they return the stored copy matches memory. Sign-in state comes only from a
 * non-empty session id, and the score also lives under a separate preference key that is read
 * while signed out.
 */
package com.lorrorex.courser.model;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.model.contact.UserIcon;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class SignInUser {
    /**
     * Preference key that keeps the score apart from the profile; getUserScore reads it while
     * signed out, and every non-negative setUserScore writes it.
     */
    private static final String LOCAL_DATA_SCORE = "local_data_score";
    /**
     * Created eagerly when the class loads, so UserPrefs and the application context must be
     * usable before the first access to SignInUser.
     */
    private static SignInUser sInstance = new SignInUser();
    private UserPrefs userPrefHelper;
    /**
     * Null means no profile is known; the getters check this before reading a field.
     */
    private UserProfile userProfile;

    private SignInUser() {
        // The stored profile may itself be null, which leaves the getters on their defaults.
        userPrefHelper = UserPrefs.getInstance(CourserApplication.getAppContext());
        userProfile = userPrefHelper.getUserProfile();
    }

    public static String getDefaultUserName() {
        return CourserApplication.getAppContext().getResources().getString(R.string.defult_user_name);
    }

    public static SignInUser getInstance() {
        return sInstance;
    }

    /**
     * Gives setters a non-null profile to write into; the new profile also gets an empty UserIcon,
     * so setUserIconUrl and getUserIconUrl find an icon object right after creation.
     */
    private void initUserProfile() {
        if (userProfile == null) {
            userProfile = new UserProfile();
            userProfile.user_icon = new UserIcon();
        }
    }

    /**
     * Drops the in-memory profile before wiping storage and posting SignOutEvent, so subscribers
     * reacting to the event find no profile held here.
     */
    public void clearUserProfile() {
        userProfile = null;
        userPrefHelper.clearUser();
        EventBus.getDefault().post(new SignOutEvent());
    }

    public String getAccountSrc() {
        return userProfile == null ? "" : userProfile.account_src;
    }

    public String getChatName() {
        return userProfile == null ? "" : userProfile.chat_name;
    }

    public String getDisplayUid() {
        return userProfile == null ? "" : userProfile.display_uid;
    }

    public int getRole() {
        return userProfile == null ? 0 : userProfile.role;
    }

    public String getScreenName() {
        return userProfile == null ? "" : userProfile.screen_name;
    }

    /**
     * Unlike the other getters, this retries loading from UserPrefs when no profile is in memory,
     * so a profile saved elsewhere after construction is picked up; isSignIn goes through this
     * path too.
     */
    public String getSessionId() {
        if (userProfile == null) {
            userProfile = userPrefHelper.getUserProfile();
        }
        return userProfile == null ? "" : userProfile.session_id;
    }

    /**
     * -1 rather than 0 is the value while no profile exists.
     */
    public int getTeacherId() {
        return userProfile == null ? -1 : userProfile.teacher_id;
    }

    public long getUserBirthday() {
        return userProfile == null ? 0 : userProfile.user_birthday;
    }

    public String getUserCity() {
        return userProfile == null ? "" : userProfile.city;
    }

    public int getUserCoinGold() {
        return userProfile == null ? 0 : userProfile.coin_gold;
    }

    public int getUserDiamondBalance() {
        return userProfile == null ? 0 : userProfile.diamond_balance;
    }

    public int getUserGrade() {
        return userProfile == null ? 0 : userProfile.grade;
    }

    public UserIcon getUserIcon() {
        return userProfile == null ? null : userProfile.user_icon;
    }

    /**
     * Returns null both without a profile and when the profile has no icon.
     */
    public String getUserIconUrl() {
        if (userProfile != null && userProfile.user_icon != null) {
            return userProfile.user_icon.url;
        } else {
            return null;
        }
    }

    /**
     * An empty user_id is filled from the user id stored separately in UserPrefs and cached on the
     * in-memory profile only; it is not written back through saveUserProfile.
     */
    public String getUserId() {
        if (userProfile == null) {
            return "";
        } else {
            if (TextUtils.isEmpty(userProfile.user_id)) {
                userProfile.user_id = UserPrefs.getInstance(
                        CourserApplication.getAppContext()).getUserId();
            }
            return userProfile.user_id;
        }
    }

    public String getUserMobile() {
        return userProfile == null ? "" : userProfile.mobile;
    }

    public String getUserName() {
        return userProfile == null ? "" : userProfile.name;
    }

    /**
     * Both a missing profile and a stored 0 map to NOTIFY_SWITCH_OPEN, so this never returns 0.
     */
    public int getUserNotifySwitch() {
        return userProfile == null || userProfile.notify_switch == 0 ? UserProfile.NOTIFY_SWITCH_OPEN
                : userProfile.notify_switch;
    }

    public int getUserPhotoTotal() {
        return userProfile == null ? 0 : userProfile.photo_total;
    }

    /**
     * Returns the held object itself, so a caller's changes to it reach storage only when a setter
     * or setUserProfile saves the profile.
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getUserProvince() {
        return userProfile == null ? "" : userProfile.province;
    }

    public String getUserSchool() {
        return userProfile == null ? "" : userProfile.school;
    }

    /**
     * Signed in: the profile's score, or 0 if the profile is missing. Signed out: whatever
     * getZhiyuanInt returns for LOCAL_DATA_SCORE.
     */
    public int getUserScore() {
        if (isSignIn()) {
            return userProfile == null ? 0 : userProfile.score;
        } else {
            return userPrefHelper.getZhiyuanInt(LOCAL_DATA_SCORE);
        }
    }

    public int getUserSex() {
        return userProfile == null ? 0 : userProfile.sex;
    }

    public String getUserSign() {
        return userProfile == null ? null : userProfile.sign;
    }

    public int getUserSubject() {
        return userProfile == null ? 0 : userProfile.subject;
    }

    public String getUserThreeSubjects() {
        return userProfile == null ? "" : userProfile.three_subjects;
    }

    public int getUserTicketCount() {
        return userProfile == null ? 0 : userProfile.ticket_count;
    }

    /**
     * Reads the same diamond_balance field as getUserDiamondBalance, so both return the same
     * number.
     */
    public int getUserWalletDiamondNum() {
        return userProfile == null ? 0 : userProfile.diamond_balance;
    }

    public boolean isAdmin() {
        return userProfile == null ? false : userProfile.isAdmin();
    }

    /**
     * Signed in means only that a session id is present; because getSessionId may reload from
     * storage, this call can also fill userProfile.
     */
    public boolean isSignIn() {
        return !TextUtils.isEmpty(getSessionId());
    }

    public boolean isTeacher() {
        return userProfile != null && userProfile.role == UserProfile.CHAT_USER_ROLE_TEACHER;
    }

    public void setAccountSrc(String accountSrc) {
        initUserProfile();
        userProfile.account_src = accountSrc;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setRole(int role) {
        initUserProfile();
        userProfile.role = role;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setScreenName(String screenName) {
        initUserProfile();
        userProfile.screen_name = screenName;
        userPrefHelper.saveUserProfile(userProfile);
    }

    /**
     * A non-empty session id stored here is what makes isSignIn return true; an empty or null one
     * leaves the user signed out.
     */
    public void setSessionId(String sessionId) {
        initUserProfile();
        userProfile.session_id = sessionId;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserBirthday(long birthDay) {
        initUserProfile();
        userProfile.user_birthday = birthDay;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserCity(String city) {
        initUserProfile();
        userProfile.city = city;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserCoinGold(int gold) {
        initUserProfile();
        userProfile.coin_gold = gold;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserDiamondBalance(int balance) {
        initUserProfile();
        userProfile.diamond_balance = balance;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserGrade(int grade) {
        initUserProfile();
        userProfile.grade = grade;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserIcon(UserIcon userIcon) {
        initUserProfile();
        userProfile.user_icon = userIcon;
        userPrefHelper.saveUserProfile(userProfile);
    }

    /**
     * A profile set through setUserIcon(null) or setUserProfile can lack an icon, so one is
     * created before the url is written.
     */
    public void setUserIconUrl(String url) {
        initUserProfile();
        if (userProfile.user_icon == null) {
            userProfile.user_icon = new UserIcon();
        }
        userProfile.user_icon.url = url;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserMobile(String mobile) {
        initUserProfile();
        userProfile.mobile = mobile;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserName(String userName) {
        initUserProfile();
        userProfile.name = userName;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserNotifySwitch(int userNotifySwitch) {
        initUserProfile();
        userProfile.notify_switch = userNotifySwitch;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserPhotoTotal(int total) {
        initUserProfile();
        userProfile.photo_total = total;
        userPrefHelper.saveUserProfile(userProfile);
    }

    /**
     * Skips initUserProfile, so the object passed in, including its icon field, is held and saved
     * exactly as given.
     */
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserProvince(String province) {
        initUserProfile();
        userProfile.province = province;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserSchool(String school) {
        initUserProfile();
        userProfile.school = school;
        userPrefHelper.saveUserProfile(userProfile);
    }

    /**
     * Negative scores are ignored. Signed in, the score goes into the profile and into
     * LOCAL_DATA_SCORE, so the local key keeps up with the profile. Signed out, only the local key
     * changes. E.g. setUserScore(80) while signed in saves profile.score = 80 and the key as 80,
     * and setUserScore(-5) changes nothing.
     */
    public void setUserScore(int score) {
        if (score >= 0) {
            if (isSignIn()) {
                initUserProfile();
                userProfile.score = score;
                userPrefHelper.saveUserProfile(userProfile);
                userPrefHelper.putZhiyuanInt(LOCAL_DATA_SCORE, score);
            } else {
                userPrefHelper.putZhiyuanInt(LOCAL_DATA_SCORE, score);
            }
        }

    }

    public void setUserSex(int sex) {
        initUserProfile();
        userProfile.sex = sex;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserSign(String sign) {
        initUserProfile();
        userProfile.sign = sign;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserSubject(int userSubject) {
        initUserProfile();
        userProfile.subject = userSubject;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserThreeSubjects(String threeSubjects) {
        initUserProfile();
        userProfile.three_subjects = threeSubjects;
        userPrefHelper.saveUserProfile(userProfile);
    }

    public void setUserTicketCount(int ticketCount) {
        initUserProfile();
        userProfile.ticket_count = ticketCount;
        userPrefHelper.saveUserProfile(userProfile);
    }
}
