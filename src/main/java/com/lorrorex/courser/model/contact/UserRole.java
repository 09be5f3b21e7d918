package com.lorrorex.courser.model.contact;

//用户的角色信息
public class UserRole {
	
    /**
     * Role is an int, the teacher id is numeric, and the user id is a string.
     */
    public int role;
    /**
     * 老师 ID
     */
    public int tid;
    /**
     * UID
     */
    public String uid;

}
