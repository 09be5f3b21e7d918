/*
 * Describes a chat participant as exchanged with the server, through Parcel and through org.json.
 * createNewUserProfile fills one from the signed-in user's UserProfile for outgoing messages, and
 * toUserProfile maps one back into a UserProfile; neither conversion carries tid. The role
 * constants drive the isAdmin, isRoleTeacher and isStudent checks.
 */
package com.lorrorex.courser.chat.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserIcon;
import com.lorrorex.courser.model.contact.UserProfile;

import io.rong.common.ParcelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播聊天用户信息
 */
public class ChatUserProfileInfo implements Parcelable {

    /**
     * Role is compared by exact value, so a profile matches at most one of the three checks, and
     * any other value matches none.
     */
    public static final int CHAT_USER_ROLE_STUDENT = 0;
    public static final int CHAT_USER_ROLE_TEACHER = 1;
    public static final int CHAT_USER_ROLE_ADMIN = 2;

    // 以下属性后台服务器直接赋值
    @Expose
    public String name; // 用户的名称
    @Expose
    public int role; // 角色，目前的取值范围（学生0，老师1）--多加了一个管理员权限2
    @Expose
    public int sex; // 性别
    @Expose
    public String province; // 省
    @Expose
    public String city; // 市
    @Expose
    public String school; // 学校
    @Expose
    public String chat_name; // 用于展示在聊天界面的名称
    @Expose
    public int teacher_id; // 老师的ID
    @Expose
    public UserIcon icon; // [object]用户头像
    @Expose
    public String teacher_name; // 老师的名字
    public String tid;

    public static final Creator<ChatUserProfileInfo> CREATOR = new Creator<ChatUserProfileInfo>() {

        @Override
        public ChatUserProfileInfo createFromParcel(Parcel source) {
            return new ChatUserProfileInfo(source);
        }

        @Override
        public ChatUserProfileInfo[] newArray(int size) {
            return new ChatUserProfileInfo[size];
        }
    };

    public ChatUserProfileInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: name, role, teacher_id, sex, then the strings,
     * icon and tid; this differs from the declaration order and both sides must stay in step.
     */
    public ChatUserProfileInfo(Parcel source) {
        name = ParcelUtils.readFromParcel(source);
        role = ParcelUtils.readIntFromParcel(source);
        teacher_id = ParcelUtils.readIntFromParcel(source);
        sex = ParcelUtils.readIntFromParcel(source);
        province = ParcelUtils.readFromParcel(source);
        city = ParcelUtils.readFromParcel(source);
        school = ParcelUtils.readFromParcel(source);
        chat_name = ParcelUtils.readFromParcel(source);
        teacher_name = ParcelUtils.readFromParcel(source);
        icon = ParcelUtils.readFromParcel(source, UserIcon.class);
        tid = ParcelUtils.readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, role);
        ParcelUtils.writeToParcel(dest, teacher_id);
        ParcelUtils.writeToParcel(dest, sex);
        ParcelUtils.writeToParcel(dest, province);
        ParcelUtils.writeToParcel(dest, city);
        ParcelUtils.writeToParcel(dest, school);
        ParcelUtils.writeToParcel(dest, chat_name);
        ParcelUtils.writeToParcel(dest, teacher_name);
        ParcelUtils.writeToParcel(dest, icon);
        ParcelUtils.writeToParcel(dest, tid);
    }

    /**
     * Reads the signed-in user's profile without a null check, so a null UserProfile here throws
     * NullPointerException.
     */
    public static ChatUserProfileInfo createNewUserProfile() {
        UserProfile profile = SignInUser.getInstance().getUserProfile();
        ChatUserProfileInfo info = new ChatUserProfileInfo();
        // Name falls back from user_name to name to the default user name, so it is never empty:
        // user_name "" with name "x" gives "x".
        if (!TextUtils.isEmpty(profile.user_name)) {
            info.name = profile.user_name;
        } else if (!TextUtils.isEmpty(profile.name)) {
            info.name = profile.name;
        }

        if (TextUtils.isEmpty(info.name)) {
            info.name = SignInUser.getDefaultUserName();
        }

        // Province, city and school become empty strings rather than null when unset, so
        // getJSONObject keeps their keys.
        if (!TextUtils.isEmpty(profile.province)) {
            info.province = profile.province;
        } else {
            info.province = "";
        }
        if (!TextUtils.isEmpty(profile.city)) {
            info.city = profile.city;
        } else {
            info.city = "";
        }
        if (!TextUtils.isEmpty(profile.school)) {
            info.school = profile.school;
        } else {
            info.school = "";
        }
        // Icon and chat_name are copied only when non-null, otherwise they stay null; teacher_name
        // is copied as is.
        if (profile.user_icon != null) {
            info.icon = profile.user_icon;
        }
        if (profile.chat_name != null) {
            info.chat_name = profile.chat_name;
        }
        info.role = profile.role;
        info.sex = profile.sex;
        info.teacher_id = profile.teacher_id;
        info.teacher_name = profile.teacher_name;
        return info;
    }

    public boolean isAdmin() {
        return role == CHAT_USER_ROLE_ADMIN;
    }

    public boolean isRoleTeacher() {
        return role == CHAT_USER_ROLE_TEACHER;
    }

    public boolean isStudent() {
        return role == CHAT_USER_ROLE_STUDENT;
    }

    /**
     * org.json drops keys whose value is null, so null strings are absent from the result; icon is
     * nested as its own JSON object only when present.
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("name", name);
        result.put("role", role);
        result.put("sex", sex);
        result.put("province", province);
        result.put("city", city);
        result.put("school", school);
        result.put("chat_name", chat_name);
        result.put("teacher_id", teacher_id);

        if (icon != null) {
            result.put("icon", icon.getJSONObject());
        }

        result.put("teacher_name", teacher_name);
        result.put("tid", tid);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field, including the non-exposed tid, unlike ChatBodyInfo's Gson-based
        // toString.
        return "ChatUserProfileInfo{" +
                "name='" + name + '\'' +
                ", role=" + role +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", school='" + school + '\'' +
                ", chat_name='" + chat_name + '\'' +
                ", teacher_id=" + teacher_id +
                ", icon=" + icon +
                ", teacher_name='" + teacher_name + '\'' +
                ", tid='" + tid + '\'' +
                '}';
    }

    /**
     * Empty or null fields are skipped, leaving the UserProfile defaults; a non-empty name goes to
     * both user_name and name, matching the fallback order in createNewUserProfile.
     */
    public UserProfile toUserProfile() {
        UserProfile profile = new UserProfile();
        if (!TextUtils.isEmpty(name)) {
            profile.user_name = name;
            profile.name = name;
        }
        if (!TextUtils.isEmpty(province)) {
            profile.province = province;
        }
        if (!TextUtils.isEmpty(city)) {
            profile.city = city;
        }
        if (!TextUtils.isEmpty(school)) {
            profile.school = school;
        }
        if (icon != null) {
            profile.user_icon = icon;
        }
        if (!TextUtils.isEmpty(chat_name)) {
            profile.chat_name = chat_name;
        }
        if (!TextUtils.isEmpty(teacher_name)) {
            profile.teacher_name = teacher_name;
        }
        profile.role = role;
        profile.sex = sex;
        profile.teacher_id = teacher_id;
        return profile;
    }
}
