/*
 * Holds the server's reply to a sent message: the id it assigned, a download URL and the creation
 * time.
 */
package com.lorrorex.courser.model.contact;

/**
 * 信息发送返回结果
 * 
 * 
 */
public class MessageSendResult extends ContractBase {
	public Result result;
	
	public class Result{
		public int msg_id;
		public String download_url;
		public long create_time;
	}
}
