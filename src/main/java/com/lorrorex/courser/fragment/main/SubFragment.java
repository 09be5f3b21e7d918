/*
 * Shows one filtered list of course videos taken from the shared HomeCoursesModel. filterValue,
 * read from the arguments, serves as both the model key and the EventBus event key, so each
 * instance ignores load events for other filters. requestData starts a load when nothing is cached
 * or when it is forced. The completion and error events then choose between the list, a no-data
 * view, an error view or the no-network view, and update the load-more footer. After the first
 * successful refresh, each later refresh sends a read request for the subject id; sign-in and
 * sign-out reset that first-refresh state.
 */
package com.lorrorex.courser.fragment.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.course.CourseListAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.api.RequestHelper;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.model.contact.VideoListData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class SubFragment extends
		RefreshLoadMoreListFragment<VideoListData> {

	public static final String FILTER_KEY = "filterKey"; 

	private CourseListAdapter courseAdapter;
	private String filterValue;
	private boolean firstLoad = true;
	private boolean loadPending = false;

	/**
	 * Copies a live course entry into a LiveCourse for the live screens. live_subject_name takes
	 * the video title, and real_price takes real_diamond_price. A non-numeric video_subject makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private LiveCourse toLiveCourse(Course course){
		LiveCourse liveCourse = new LiveCourse();
		liveCourse.live_id = course.video_id;
		liveCourse.live_name = course.video_title;
		liveCourse.live_subject_name = course.video_title;
		liveCourse.live_cover = course.video_cover;
		liveCourse.live_status = course.live_status;
		liveCourse.orig_price = course.orig_price;
		liveCourse.real_price = course.real_diamond_price;
		liveCourse.live_date = course.live_date;
		liveCourse.live_start = course.live_start;
		liveCourse.live_end = course.live_end;
		if (!TextUtils.isEmpty(course.video_subject)){
		liveCourse.live_subject_id = Integer.valueOf(course.video_subject);
		}
		liveCourse.video_id = course.video_id;
		liveCourse.left_head = course.left_head;
		liveCourse.total_head = course.total_head;				
		liveCourse.has_bought = course.bought;
		return liveCourse;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Paging defers to the model for this filter, and onLoadMore asks for a page only when
		// none is already loading.
		listView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public boolean canLoadMore() {
				return HomeCoursesModel.getInstance().hasMore(filterValue);
			}

			@Override
			public void onLoadMore() {
				if (!HomeCoursesModel.getInstance().isLoading(filterValue)) {
					loadMore();
				}
			}
		});

		return v;
	}

	/**
	 * Holds the list last shown, so that watch-count events can patch it; it is dropped when the
	 * fragment is destroyed.
	 */
	private List<Course> courses;
	@Override
	public void onDestroy() {
		super.onDestroy();
		courses = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments filterValue stays null, and the two load-event handlers then
			// return at once.
			filterValue = bundle.getString(SubFragment.FILTER_KEY);
		}
	}

	public void onEvent(SignInEvent event) {
		if (event != null) {
			resetFirstLoad();
		}
	}

	public void onEvent(SignOutEvent event) {
		if (event != null) {
			resetFirstLoad();
		}
	}
	
	/**
	 * Every course with the event's video id gets the new count, and the whole list is then passed
	 * back to the adapter to redraw.
	 */
	public void onEvent(VideoWatchCountChangedEvent event){
		if (event != null && 
				null != courses && courses.size() > 0){
			for (int i = 0; i < courses.size(); i++) {
				if (courses.get(i).video_id == event.videoId) {
					courses.get(i).watcher_count = event.watchCount;
				}
			}
			courseAdapter.setCourses(courses);
		}
	}

	@Override
	protected int getListViewId() {
		return R.id.subfragment_listview;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.fragment_main_subfragment,
				container, false);
	}

	@Override
	protected void onRetry() {
		HomeCoursesModel.getInstance().loadVideoListData(filterValue, true);
	}
	
	/**
	 * Example: with no cached videos the loading view is shown and a load starts; with cached
	 * videos and forceRefresh false nothing is requested and the current list stays.
	 */
	public void requestData(boolean forceRefresh){
		VideoListData videoListData = HomeCoursesModel.getInstance()
				.getVideoListData(filterValue);
		
		if (videoListData == null || videoListData.getCurrentSize() <= 0) {
			showError(BaseErrorView.ErrorType.Loading);
			onRetry();
		} else {
			if (forceRefresh) {
				onRetry();
			}
		}
		loadPending = true;
	}

	@Override
	protected void initData() {
		// The adapter is kept across view recreation and only attached to the new list view.
		if (courseAdapter == null) {
			courseAdapter = new CourseListAdapter(getHostActivity());
		}
		listView.setAdapter(courseAdapter);
	}

	@Override
	protected ModelBase<VideoListData> getModel() {
		return HomeCoursesModel.getInstance();
	}

	@Override
	protected boolean isRefreshEnabled() {
		return true;
	}

	@Override
	protected boolean shouldLoadFromCache() {
		return false;
	}

	@Override
	protected String getEventKey() {
		return filterValue;
	}

	@Override
	protected void loadMore() {
		HomeCoursesModel.getInstance().loadVideoListDataMore(filterValue);
	}

	@Override
	protected ViewGroup.LayoutParams getLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected BaseAdapter createAdapter() {
		return getCourseAdapter();
	}

	protected DataAdapter<Course> getCourseAdapter() {
		return courseAdapter;
	}
	
	public void clearPendingLoad(){
		loadPending = false;
	}

	@Override
	protected void initViews() {
	}

	private void showVideos(VideoListData videoListData) {
		hideError();
		listView.setVisibility(View.VISIBLE);
		courseAdapter.setCourses(videoListData.getVideos());
		courses = videoListData.getVideos();
	}

	@Override
	public void onEvent(LoadDataCompletedEvent event) {
		// Events for other filter keys belong to other SubFragment instances and are ignored.
		if (event == null || filterValue == null || !filterValue.equals(event.getEventKey())) {
			return;
		}
		VideoListData videoListData = HomeCoursesModel.getInstance()
				.getVideoListData(filterValue);

		// If handleCommonStatus reports the status as handled, the list is scrolled to the top,
		// hidden and replaced by the no-network error view.
		if (videoListData != null && CommonResponseHandler.handleCommonStatus(
				listView.getContext(), videoListData.getStatus(),
				videoListData.getErrorInfo())) {
			listView.smoothScrollToPosition(0);
			listView.setVisibility(View.INVISIBLE);
			showError(BaseErrorView.ErrorType.NetworkNotAvailable);
			return;
		}

		switch (event.getType()) {
		case LoadMore:
			// 1 means more pages remain; for example, 20 of 50 loaded gives 1, and 50 of 50 gives
			// 0.
			listView.setHas(videoListData != null
					&& videoListData.getTotalCount() > videoListData
							.getCurrentSize() ? 1 : 0);
			break;
		case Refresh:
			listView.resetFooterText();
			break;
		}

		if (videoListData != null && videoListData.getVideos() != null
				&& videoListData.getVideos().size() > 0) {
			showVideos(videoListData);
			// Cached data is still shown, with a toast when the device is offline.
			if (event.getType() == LoadDataType.LoadFromCache && !NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
			    showToast(R.string.no_internet_available,ToastUtil.ToastType.ERROR);
			}
			// The first refresh after creation, sign-in or sign-out only clears firstLoad; later
			// refreshes send the read request.
			if (event.getType() == LoadDataType.Refresh){
				if (!firstLoad) {
					int subjectId = CourserUtils.parseSubjectId(filterValue);
					// A negative result from parseSubjectId means no subject id, so no read
					// request is sent.
					if(subjectId >= 0){
						RequestHelper.sendRequest(String.format(ApiUrls.videoListReadUrl, subjectId), getHostActivity());
					}
				}
				firstLoad = false;
			}
		} else {
			// An empty or missing list shows the NoData view in place of the list.
			listView.smoothScrollToPosition(0);
			listView.setVisibility(View.INVISIBLE);
			showError(BaseErrorView.ErrorType.NoData);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object data = parent.getAdapter().getItem(position);
		if(data != null && data instanceof Course){
			// For a live course, status 4 opens the course by its video id and any other status
			// opens the live detail screen; the two tests are complementary, so exactly one screen
			// opens.
			if(((Course)data).is_live){
					Course course = (Course) data;
					if (course != null){	
						if(toLiveCourse(course).live_status != 4)
						{
							ActivityNavigator.openLiveDetail(getHostActivity(), toLiveCourse(course));
						}
						if (toLiveCourse(course).live_status == 4 ) {
							ActivityNavigator.openCourseByVideoId(getHostActivity(), toLiveCourse(course).video_id);
						}
					}
			}else{
				ActivityNavigator.openCourseMain(getHostActivity(),(Course) data,1);	
			}			
		}		
	}
	
	@Override
	public void onEvent(LoadDataErrorEvent event) {
		// Also returns when listView is null, since every branch below uses it.
		if (event == null || filterValue == null || !filterValue.equals(event.getEventKey())
				|| listView == null) {
			return;
		}
		
		VideoListData videoListData = HomeCoursesModel.getInstance()
				.getVideoListData(filterValue);		
		
		switch (event.getType()) {
		case LoadMore:
			listView.setHas(videoListData != null 
					&& videoListData.getTotalCount() > videoListData.getCurrentSize() ? 1 : 0);
			if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
			    showToast(R.string.no_internet_available,ToastUtil.ToastType.ERROR);
			}			
			break;
		case Refresh:
			listView.resetFooterText();
			// A failed refresh with nothing loaded shows the no-network or generic error view;
			// with data already loaded it keeps that list and only shows a toast when offline.
			if (videoListData == null || videoListData.getCurrentSize() <= 0) {				
				if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
					showError(BaseErrorView.ErrorType.NetworkNotAvailable);
				} else {
					showError(BaseErrorView.ErrorType.Error);
				}
			} else {
				showVideos(videoListData);
				if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
				    showToast(R.string.no_internet_available,ToastUtil.ToastType.ERROR);
				}				
			}
			break;
		case LoadFromCache:
			// After a cache load error the inherited cacheFirstLoad flag is cleared.
			cacheFirstLoad = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the next successful refresh count as the first, so it sends no read request.
	 */
	private void resetFirstLoad(){
		firstLoad = true;
	}
}
