/*
 * Holds connection and room details for live chat: domain, host, port, password, role, room id, a
 * system tip, teacher id and name, and earlier messages as history. It has only getters, so its
 * fields stay null or 0 unless something fills them by reflection. LiveLoginData wraps one
 * instance and gives it null-safe accessors.
 */
package com.lorrorex.courser.model.contact;

import com.lorrorex.courser.chat.data.ChatBodyInfo;

import java.util.List;

public class LiveChat {
    private String domain;
    private List<ChatBodyInfo> history;
    private String host;
    private String password;
    private int port;
    private int role;
    private int room_id;
    private String sys_tip;
    private int teacher_id;
    private String teacher_name;

    public String getDomain() {
        return domain;
    }

    public List<ChatBodyInfo> getHistory() {
        return history;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getRole() {
        return role;
    }

    public int getRoomId() {
        return room_id;
    }

    public String getSysTip() {
        return sys_tip;
    }

    public int getTeacherId() {
        return teacher_id;
    }

    public String getTeacherName() {
        return teacher_name;
    }
}
