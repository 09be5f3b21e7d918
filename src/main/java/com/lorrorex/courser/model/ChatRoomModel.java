/*
 * Plain public-field data holder for one live classroom. It carries the connection details of the
 * classroom's live server, the current teacher and the teacher list, a system tip, the chat
 * history and the user's role. It declares no methods.
 */
package com.lorrorex.courser.model;

import com.lorrorex.courser.chat.data.ChatBodyInfo;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Teacher;

import java.util.List;

public class ChatRoomModel extends ContractBase {
	/**
	 * 此教室的直播服务器的地址
	 */
	public String host;
	
	/**
	 * 此教室的直播服务器的端口号
	 */
	public int port;
	
	/**
	 * 此教室的直播服务器的密码
	 */
	public String password;
	
	/**
	 * 系统提示消息
	 */
	public String sys_tip;
	
	/**
	 * 当前直播教室的授课老师名字
	 */
	public String teacher_name;
	
	/**
	 * 当前直播教室的授课老师ID
	 */
	public int teacher_id;
	
	/**
	 * 历史聊天记录
	 */
	public List<ChatBodyInfo> history;
	
	/**
	 * 授课老师的名单
	 */
	public List<Teacher> teachers;

    /**
     * 用户角色
     */
    public int role;
}
