/*
 * Holds one user's profile as plain public fields, with equality and hashing based only on
 * user_id, plus checks on how complete the profile is and which chat role it has. The int
 * constants are the codes that sex, notify_switch, grade, subject, user_birthday and role are
 * compared against. A new profile starts with sex at SEX_UNKNOWN and diamond_balance at zero.
 */
package com.lorrorex.courser.model.contact;

import android.text.TextUtils;

public class UserProfile extends ContractBase {

    /**
     * Codes held in sex; a new profile starts at SEX_UNKNOWN, which isInfoPerfect rejects.
     */
    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;
    public static final int SEX_UNKNOWN = 2;

    /**
     * Codes meant for notify_switch, whose default of 0 matches none of them.
     */
    public static final int NOTIFY_SWITCH_OPEN = 1;
    public static final int NOTIFY_SWITCH_CLOSE = 2;
    public static final int NOTIFY_SWITCH_NIGHT = 3;

    /**
     * Zero marks grade, subject or birthday as not set; isInfoPerfect fails on any of these, and
     * it tests the birthday as greater than zero.
     */
    public static final int GRADE_UNKNOWN = 0;
    public static final int SUBJECT_UNKNOWN = 0;
    public static final int BIRTHDAY_UNKNOWN = 0;

    /**
     * isStudent, isTeacher and isAdmin compare role against these values; because role defaults to
     * 0, a profile with no role set counts as a student.
     */
    public static final int CHAT_USER_ROLE_STUDENT = 0;
    public static final int CHAT_USER_ROLE_TEACHER = 1;
    public static final int CHAT_USER_ROLE_ADMIN = 2;
	
	public String name;

	public String mobile;

	public UserIcon user_icon;

	public int grade;

	public int sex = SEX_UNKNOWN;

	public String province;

	public String city;

	public String school;

	public int notify_switch;

	public int subject;

	public long user_birthday;
	
	public int coin_gold;

	public String display_uid;
	
	public String session_id;

	public String user_id;

	public String screen_name;

	public String account_src;
	
	public String user_name;
	
	public String chat_name;

    public int diamond_balance = 0;
	
	public int ticket_count;
	
	public int role;
	
	public int teacher_id;
	
	public int contribute;
	
	public int rank;
	
	public String sign;
	
	public int photo_total;

	public int score;
	
	public String three_subjects;
	
	public int live_id;
	
	public String teacher_name;
	
	public long login_time;
	
	public boolean all_profile;

    /**
     * Two profiles are equal only when this user_id is non-null and equal to the other's, and
     * every other field is ignored; two distinct objects that both have a null user_id are never
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof UserProfile)) {
            return false;
        }
        UserProfile userProfile = (UserProfile) o;
        if (user_id != null && user_id.equals(userProfile.user_id)) {
            return true;
        }
        return false;
    }

    /**
     * Hashes user_id alone, with 0 for a null id, so it stays consistent with equals when profiles
     * are put in sets or used as map keys.
     */
    @Override
    public int hashCode() {
        return user_id == null ? 0 : user_id.hashCode();
    }

    public enum Gender {
		Man,
		Female,
		Unknown
	}

    /**
     * judge user's information is perfect
     */
	public boolean isInfoPerfect() {
		// True only when there is an icon with a non-empty url, a name, a known sex, a positive
		// birthday, a school, a grade and a subject; a new profile fails on sex alone, because sex
		// starts at SEX_UNKNOWN.
		return (user_icon != null) && !TextUtils.isEmpty(user_icon.url)
                && !TextUtils.isEmpty(name)
                && (sex != SEX_UNKNOWN)
                && (user_birthday > 0)
                && !TextUtils.isEmpty(school)
                && (grade != GRADE_UNKNOWN)
                && (subject != SUBJECT_UNKNOWN);
	}

    public boolean isStudent() {
        return role == CHAT_USER_ROLE_STUDENT;
    }

    public boolean isTeacher() {
        return role == CHAT_USER_ROLE_TEACHER;
    }

    public boolean isAdmin() {
        return role == CHAT_USER_ROLE_ADMIN;
    }

    /**
     * Prints every field, including mobile and session_id, so these values appear wherever this
     * string is logged.
     */
    @Override
    public String toString() {
        return "UserProfile{" +
                "name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", user_icon=" + user_icon +
                ", grade=" + grade +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", school='" + school + '\'' +
                ", notify_switch=" + notify_switch +
                ", subject=" + subject +
                ", user_birthday=" + user_birthday +
                ", coin_gold=" + coin_gold +
                ", display_uid='" + display_uid + '\'' +
                ", session_id='" + session_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", screen_name='" + screen_name + '\'' +
                ", account_src='" + account_src + '\'' +
                ", user_name='" + user_name + '\'' +
                ", chat_name='" + chat_name + '\'' +
                ", diamond_balance=" + diamond_balance +
                ", ticket_count=" + ticket_count +
                ", role=" + role +
                ", teacher_id=" + teacher_id +
                ", contribute=" + contribute +
                ", rank=" + rank +
                ", sign='" + sign + '\'' +
                ", photo_total=" + photo_total +
                ", three_subjects='" + three_subjects + '\'' +
                ", live_id=" + live_id +
                ", teacher_name='" + teacher_name + '\'' +
                ", login_time=" + login_time +
                ", all_profile=" + all_profile +
                '}';
    }
}
