/*
 * Chapter marker within a video, starting at anchor_time. The constructor sets its play status to
 * Init, and getByteSize estimates 64 plus the title's byte length.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;

public class CourseChapter {
	
	public static enum Status {
		Init,
		Playing,
		Played
	}

	public String anchor_title;
	
	public int video_id;

	/** 该章节开始时间 */
	public int anchor_time;
	
	@Expose
	public Status status;
	
	/** 该章节持续时间 */
	@Expose
	public int duration;
	
	/**
	 * 最后一个章节
	 */
	@Expose
	public boolean isLastChapter;
	
	
	public int getByteSize(){
		int size = 64;
		// anchor's title
		size += anchor_title == null? 0: anchor_title.getBytes().length;
		return size;
	}
	public CourseChapter() {
		super();
		this.status = Status.Init;
	}
}
