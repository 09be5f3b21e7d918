/*
 * Shows the selected course's chapter anchors in a list and turns a tap on an anchor into EventBus
 * events that move video playback to that point. The course comes from GlobalData when the
 * fragment is created. It is replaced by the CourseDetailModel copy whenever a load-completed
 * event arrives whose key matches its video id, and the list is then redrawn from that copy.
 */
package com.lorrorex.courser.fragment.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.course.CourseChapterAdapter;
import com.lorrorex.courser.api.EventLogger;
import com.lorrorex.courser.bean.VideoPlayChangeProgressEvent;
import com.lorrorex.courser.bean.VideoPlayProgressEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.CourseDetailModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.view.course.CourseChapterCard;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class CourseChapterFragment extends ModelBaseFragment {
	private ListView chapterListView;
	private CourseChapterAdapter chapterAdapter;
	private Course course;

	private void initViews(View view) {
		chapterListView = (ListView)view.findViewById(R.id.coursechapterfragment_listview);
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A position that maps to no chapter is ignored.
				if(chapterAdapter.getChapter(position) != null){
					if (course != null){
						EventLogger.logEvent(getHostActivity(),"anchor","vid:"+course.video_id);
					}
					// The app event is counted only for a signed-in user tapping a chapter card.
					if (view instanceof CourseChapterCard && SignInUser.getInstance().isSignIn()){
						CourserApplication.getAppDelegate().onEvent("Anchor");}
					if (LogUtils.debugEnabled) LogUtils.debug("Progress", String.format("id = %d progress = %d", chapterAdapter.getChapter(position).video_id, chapterAdapter.getChapter(position).anchor_time));
					// The change-progress event carries anchor_time unscaled.
					EventBus.getDefault().post(VideoPlayChangeProgressEvent.build(chapterAdapter.getChapter(position).video_id, chapterAdapter.getChapter(position).anchor_time));
					// With no model entry for this video, the tap stops after the change-progress
					// event.
					if (getLatestCourse() == null)
						return;
					// progress is sent in milliseconds only for bought courses
					if (getLatestCourse().bought)
						EventBus.getDefault().post(VideoPlayProgressEvent.build(chapterAdapter.getChapter(position).video_id, chapterAdapter.getChapter(position).anchor_time * 1000));
				}
			}
		});
		// The adapter is created after the listener is set. This works because the listener reads
		// chapterAdapter only when a tap occurs.
		chapterAdapter = new CourseChapterAdapter(getHostActivity());
		chapterListView.setAdapter(chapterAdapter);

	}

	private void refreshChapters(Course course) {
		// A missing or empty anchor list leaves the adapter showing its previous chapters.
		if (course == null || course.anchors == null || course.anchors.size() == 0 || chapterAdapter == null)
			return;
		chapterAdapter.setChapters(course.anchors, course.video_id);
	}

	/**
	 * Looks up the model's copy by the current course's video id, so course must be set before
	 * this is called.
	 */
	private Course getLatestCourse() {
		return CourseDetailModel.getInstance().getCourse(course.video_id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The course is read once at creation and may be null, in which case onEvent ignores every
		// event.
		course = GlobalData.getInstance().getSelectedCourse();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_coursechapterfragment, null);
		initViews(view);
		return view;
	}

	@SuppressWarnings("unused")
	public void onEvent(LoadDataCompletedEvent event){
		// The event key is matched against the video id as text. A video_id of 42 matches only the
		// key "42".
		if (event == null || course == null || !String.valueOf(course.video_id).equals(event.getEventKey()))
			return;
		// The switch has only a default, so every event type is handled the same way.
		switch (event.getType()){
			default:
				Course latestCourse = getLatestCourse();
				// The course is replaced only when the model's copy belongs to the same video.
				if (latestCourse != null && course.video_id == latestCourse.video_id){
					course = latestCourse;
					refreshChapters(course);
				}
				break;
		}
	}

}
