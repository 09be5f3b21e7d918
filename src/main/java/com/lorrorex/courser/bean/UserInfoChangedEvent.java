/*
 * Event describing one user-info change. build takes the two flags first and the key/value pair
 * last, and callers must keep that order because each pair shares a type.
 */
package com.lorrorex.courser.bean;

public class UserInfoChangedEvent extends BaseEvent {

    public String key;                  // 用户信息更改的key
    public String value;                // 用户信息更改的value
    public boolean isScoreChanged;
    public boolean isRecVolunteer;      // 是否高考分数改变发生推荐志愿

    public static UserInfoChangedEvent build(boolean isScoreChanged, boolean isRecVolunteer, String key, String value){
        UserInfoChangedEvent result = new UserInfoChangedEvent();
        result.key = key;
        result.value = value;
        result.isScoreChanged = isScoreChanged;
        result.isRecVolunteer = isRecVolunteer;
        return result;
    }
}
