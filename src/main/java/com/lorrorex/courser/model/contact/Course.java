/*
 * Course video record used both as a network response and as an ORMLite row in course_video_info.
 * Fields marked @DatabaseField are persisted, and the rest live only in memory. Equality and
 * hashing use video_id, so lists and sets treat entries for the same video as one. merge copies a
 * fresher response for the same video onto an existing instance. getByteSize gives a rough size
 * estimate that includes nested teacher, cover and chapter sizes.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "course_video_info")
public class Course extends ContractBase{
	
	/**
	 * Category codes 1 to 3 plus 4 for live. The VIDEO_TYPE_ constants below reuse the values 1 to
	 * 3.
	 */
	public static final int MAIN_COURSE = 1;
	public static final int EXAMPLE_COURSE = 2;
	public static final int REAL_COURSE = 3;
	public static final int VIDEO_TYPE_LIVE = 4;
	
	/**
	 * 课程
	 */
	public static final int VIDEO_TYPE_DAZHAO = 1;
	public static final int VIDEO_TYPE_LITI = 2;
	public static final int VIDEO_TYPE_ZHENTI = 3;

	@Expose
	@DatabaseField
	public String db_key;
	
	/**
	 * Local primary key generated by ORMLite. It is separate from the server video_id used for
	 * equality.
	 */
	@DatabaseField(generatedId = true)
	public int db_id;
	
	@Expose
	@DatabaseField
	public int subject_id;

	@DatabaseField
	public boolean is_best;

	@DatabaseField
	public boolean is_new;

	@DatabaseField
	public String teacher_name;
	
	@DatabaseField
	public boolean is_discount;
	
	/**
	 * 课程藏刀 
	 */
	@DatabaseField
	public int orig_price;
	/** 实际钻石价格 */
	@DatabaseField
	public int diamond_price;
	@DatabaseField
	public int video_price;
	/** 折扣钻石价格 */
	@DatabaseField
	public int real_diamond_price;
	
	
	/** 视频id */
	@DatabaseField
	public int video_id;
	
	/**
	 * Not persisted; this nested course is held in memory only.
	 */
	public Course recommend_video;
	
	/** 购买商品id */
	public int product_id;
	
	/** 是否购买 */
	public boolean bought;
	
	/** 是否是直播*/
	public boolean is_live;
	
	public String video_subject_name;
	
	public int live_status; //0：预约中，1：直播中，2：回放
	public String live_start;
	public String live_end;
	public String live_date;

	/**
	 * Stored as a foreign ImageInfo row and reloaded automatically when the course is read from
	 * the database.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public ImageInfo video_cover;

	@DatabaseField
	public String video_title;

	public int watch_progress;

	public int video_duration;

	@DatabaseField
	public float video_rate;

	@DatabaseField
	public String video_description;

	public int video_type; // 1=大招,2=例题,3=真题

	/** 分钟为单位 */
	public int expiration;

	@DatabaseField
	public int watcher_count;
	
	/** 此处请求静状态，与sub_video_count共同作用 */
	public String forward;

	public String forward_note;

	@DatabaseField
	public String video_subject;
	
	/**
	 * Private but persisted; reached only through getRealVideoId and setRealVideoId.
	 */
	@DatabaseField
	private String realVideoId;

	public String share_url;
	
	/**
	 * size of sub_video
	 */
	@DatabaseField
	public int sub_video_count;

	public String share_content;
	
	public String download_url;

	public List<CourseChapter> anchors;
	
	@SerializedName("video_download")
	public List<CourseVideoDownload> videoDownloads;
	/**视屏下载地址*/
	public String videoDownloadUrl; 
	/**
	 * 免费课弹幕聊天室可以聊天
	 */
	public int chat_price;
	/**
	 * 一年 秒
	 */
	public int expiration_time;
	/** 讲座查看截至时间 */
	public int end_expiration_time;
	
	public int endExpiration;
	public int left_head;
	public int total_head;
	public int chat_room_id;
	
	public boolean collect;
	public boolean watched;
	
	/** 上册  下册 */
	public List<Course> refered_videos;

	/** 例题 */
	public List<Course> refered_sub_videos;

	/** 专题课程 */
	public List<Course> series_videos;
	
	public boolean praised;
	public boolean criticaled;
	public boolean chat_bought;
	public boolean tested;
	public boolean marked;
	public int user_praise;
	public int user_critical;
	public int knowledge_expect_rate;
	/**
	 * Both texts hold defaults until a response or merge overwrites them.
	 */
	public String knowledge_expect_comment = "2016年高考出现概率";
	public String knowledge_comment = "2015年高考，使用本法解答的题目有:";
	public List<KnowledgeQuestionData> knowledge_questions;
	
	
	public Teacher teacher;
	public List<TagData> tags;
	
	/**
	 * 真实的视屏id
	 */
	public String getRealVideoId() {
		return realVideoId;
	}

	public void setRealVideoId(String videoId) {
		this.realVideoId = videoId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (null == o) {
			return false;
		}
		// Only video_id is compared, so two courses with different titles or prices are equal when
		// they share a video.
		if (o instanceof Course) {
			Course course = (Course) o;
			return this.video_id == course.video_id;
		}
		return false;
	}

	public int getByteSize(){
		// Starts at a fixed 200. It then adds each non-null string's byte length in the platform
		// default charset and the nested objects' own estimates.
		int size = 200;
		// teacher
		size += teacher == null? 0 : teacher.getByteSize();
		//teacher_name
		size += teacher_name == null? 0 : teacher_name.getBytes().length;
		// video_cover
		size += video_cover == null? 0: video_cover.getByteSize();
		// video_description 
		size += video_description == null? 0: video_description.getBytes().length;
		// video_subject 
		size += video_subject == null? 0: video_subject.getBytes().length;
		// A fixed 8 is added after each of three groups, so a course with every optional field
		// null gives 200 + 8 + 8 + 8 = 224.
		size += 8;
		// anchors
		if(anchors != null && anchors.size() > 0){
			// Null entries add nothing. For example, two chapters with 10-byte titles add 2 × (64
			// + 10) = 148.
			for(CourseChapter chapter : anchors)
				size += chapter == null? 0 : chapter.getByteSize();
		}
		size += 8;
		
		//share_content
		size += share_content == null? 0: share_content.getBytes().length;
		size += 8;
				
		return size;
	}
	
	@Override
	public int hashCode() {
		return video_id;
	}

	public void merge(Course course) {
		// Nothing is copied from null or from a course with a different video_id.
		if (null != course && course.video_id == this.video_id) {
			
			// Values are copied by reference, so lists and the cover are then shared by both
			// instances. A null in the source overwrites the current value.
			this.anchors = course.anchors;
			this.chat_price = course.chat_price;
			this.share_content = course.share_content;
			this.share_url = course.share_url;
			
			// Teacher is merged rather than overwritten. A null incoming teacher keeps the current
			// one, and an existing teacher is updated in place through resetTeacher.
			if(course.teacher != null){
				if(this.teacher == null){
					this.teacher = course.teacher;
				}else{
					this.teacher.resetTeacher(course.teacher);
				}
			}
			this.video_cover = course.video_cover;
			this.video_description = course.video_description;
			this.watch_progress = course.watch_progress;
			this.video_duration = course.video_duration;
			this.video_rate = course.video_rate;
			this.video_subject = course.video_subject;
			this.video_title = course.video_title;
			this.watcher_count = course.watcher_count;
			this.collect = course.collect;
			this.watched = course.watched;
			this.bought = course.bought;
			this.praised= course.praised;
			this.criticaled= course.criticaled;
			this.chat_bought= course.chat_bought;
			this.tested= course.tested;
			this.marked= course.marked;
			this.user_praise= course.user_praise;
			this.user_critical= course.user_critical;
			this.orig_price= course.orig_price;
			this.diamond_price= course.diamond_price;
			this.video_price= course.video_price;
			this.real_diamond_price= course.real_diamond_price;
			this.product_id= course.product_id;
			this.knowledge_expect_rate= course.knowledge_expect_rate;
			this.knowledge_expect_comment= course.knowledge_expect_comment;
			this.knowledge_comment= course.knowledge_comment;
			this.knowledge_questions= course.knowledge_questions;
			// Fields not assigned here keep their current values. These include db_id, db_key,
			// subject_id, realVideoId, the live fields, tags and the related video lists.
			this.videoDownloads = course.videoDownloads;
		}
	}

	@Override
	public String toString() {
		// Appends ContractBase's status and error_info text after the course fields.
		return "Course [" + "video_id=" + video_id + ", " + "video_title="
				+ video_title + ", real_diamond_price "+real_diamond_price+ ", price"+video_price+", " +"knowledge_comment= "+knowledge_comment+"]"
				+ super.toString();
	}

}
