/*
 * String names for command messages, grouped into room entry and exit and into question and
 * system-tip commands.
 */
package com.lorrorex.courser.chat.data;

/**
 * 命令消息名称
 */
public class CmdMsgName {

    // 进出聊天室的命令消息名称
    public static final String NAME_JOIN_CHAT_ROOM = "JoinChatRoom";
    /**
     * RongChatManager uses the join and leave names when it turns room messages into command
     * messages.
     */
    public static final String NAME_LEAVE_CHAT_ROOM = "LeaveChatRoom";

    // 问答及系统提示的命令消息名称
    public static final String NAME_QUESTION_START = "QuestionStart";
    public static final String NAME_QUESTION_STOP = "QuestionStop";
    public static final String NAME_QUESTION_ANSWER = "Answer";
    public static final String NAME_SYSTEM_TIPS = "SystemTips";
}
