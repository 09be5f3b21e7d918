/*
 * Lists comments on the selected course, filtered by good, middle, bad or all, and shows its
 * good-rate percentage and a button for writing a comment. Data comes from the shared
 * CourseCommentModel. The fragment sets the model's video id, event key and comment type, and then
 * reacts to load-completed and load-error events that carry its event key. Selecting a filter,
 * tapping retry, receiving an updated course or resuming all go through onRetry, which pushes the
 * current filter key to the model before the base class retry. Pay and price events mark the
 * course as bought, which unlocks the evaluate screen.
 */
package com.lorrorex.courser.fragment.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.adapter.course.CourseCommentAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.CommentType;
import com.lorrorex.courser.bean.DeletePriceContainerEvent;
import com.lorrorex.courser.bean.UpdateCommentEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.CourseCommentModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.CommentInfoData;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CommentBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

public class CourseCommentFragment extends RefreshLoadMoreListFragment<CommentInfoData> implements View.OnClickListener, CommentBar.CommentSelectedListener {
	/**
	 * This value means "shown" for comment_display and "already commented" for commented.
	 */
	public static final int COMMENTED_STATE = 1;
	/**
	 * These keys are passed to the model as the comment type filter.
	 */
	public static final String KEY_TOTAL = "a";
	public static final String KEY_GOOD = "g";
	public static final String KEY_MIDDLE = "m";
	public static final String KEY_BAD = "b";
	/**
	 * This is passed to the list view when the model reports more pages, and 0 is passed
	 * otherwise.
	 */
	public static final int HAS_MORE_FLAG = 1;
	private CourseCommentAdapter commentAdapter;
	private TextView goodRateText;
	private View goodRateContainer;
	private TextView startCommentButton;
	private CommentBar commentBar;
	private String commentTypeKey = KEY_TOTAL;
	/**
	 * This starts as null, so the first selection of any type, even Total, triggers a reload.
	 */
	private CommentType commentType;
	private Course course;
	private DefaultErrorView commentErrorView;



	private void showCommentInfo(CommentInfoData commentInfoData) {
		if (commentInfoData == null)
			return;
		if (commentInfoData.comment_display==COMMENTED_STATE)
		{
			goodRateContainer.setVisibility(View.VISIBLE);
			// The rate is a fraction that is truncated to a whole percent. For example, 0.876
			// becomes 87.6 and shows as 87%.
			goodRateText.setText((int)(commentInfoData.comment_rate*100.0f) + "%");
		}
		else
			goodRateContainer.setVisibility(View.GONE);
		// The button state is updated even when the rate is hidden.
		updateCommentButton(commentInfoData.commented);
	}

	private void bindViews(ViewGroup view) {

		goodRateContainer = view.findViewById(R.id.course_comment_good_rate_container);
		goodRateText = (TextView) view.findViewById(R.id.course_comment_good_rate_content);
		startCommentButton = (TextView) view.findViewById(R.id.course_comment_start_comment);
		commentBar = (CommentBar) view.findViewById(R.id.course_comment_commentbar);
		// Total is preselected on the bar, but commentType is not set here.
		commentBar.setCommentSelectedListener(this);
		commentBar.setSelectView(CommentType.Total);
		startCommentButton.setOnClickListener(this);
		commentErrorView = (DefaultErrorView) view.findViewById(R.id.course_comment_errorview_container);
		// The error view's retry follows the same path as every other reload.
		commentErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
			@Override
			public void onRetry() {
				CourseCommentFragment.this.onRetry();
			}
		});
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container,
										  Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_course_coursecommentfragment, null);
		bindViews(view);
		return view;
	}

	@Override
	protected void onRetry() {
		// The filter key is pushed to the model before the base retry, so the model holds the
		// current filter when that retry runs.
		commentErrorView.setErrorType(BaseErrorView.ErrorType.Loading);
		setCommentTypeKey(commentTypeKey);
		if (listView != null)
			listView.setSelection(0);
		super.onRetry();
	}


	/**
	 * When the value is COMMENTED_STATE, the button is disabled and switched to the commented
	 * label, colour and icon. Any other value enables it.
	 */
	public void updateCommentButton(int isCommented) {
		startCommentButton.setEnabled(isCommented != COMMENTED_STATE);
		startCommentButton.setText(isCommented == COMMENTED_STATE ? "已评价" : "我要评价");
		startCommentButton.setTextColor(getResources().getColor(isCommented == COMMENTED_STATE ? R.color.course_comment_has_commented : R.color.course_comment_start_comment));
		startCommentButton.setCompoundDrawablesWithIntrinsicBounds(isCommented == COMMENTED_STATE ? R.drawable.course_evaluate_edit_disable : R.drawable.course_evaluate_edit, 0, 0, 0);
	}

	@Override
	public void onCommentSelected(CommentType type) {
		// Reselecting the current type does nothing. A type outside the four cases keeps the
		// previous key but still updates commentType and reloads.
		if (commentType == type)
			return;
		switch (type){
			case Total:
				commentTypeKey = KEY_TOTAL;
				break;
			case Bad:
				commentTypeKey = KEY_BAD;
				break;
			case Good:
				commentTypeKey = KEY_GOOD;
				break;
			case Middle:
				commentTypeKey = KEY_MIDDLE;
				break;
		}
		commentType = type;
		onRetry();
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	/**
	 * Only forwards the given key to the model. The field is not changed.
	 */
	public void setCommentTypeKey(String commentTypeKey){
		CourseCommentModel.getInstance().setCommentType(commentTypeKey);
	}

	@Override
	protected int getListViewId() {
		return R.id.course_comment_listview;
	}

	@Override
	protected void initData() {
		// The adapter survives view recreation and is only reattached to the new list view.
		if (this.commentAdapter == null)
			this.commentAdapter = new CourseCommentAdapter(getActivity());
		listView.setAdapter(this.commentAdapter);
	}

	@Override
	protected ModelBase<CommentInfoData> getModel() {
		return CourseCommentModel.getInstance();
	}

	@Override
	protected void initViews() {
		// Without a course, the model keeps whatever video id and event key it already had.
		if (course != null) {
			CourseCommentModel.getInstance().setVideoId(course.video_id);
			CourseCommentModel.getInstance().setEventKey(getEventKey());
		}
	}

	/**
	 * With refresh off, no pull-to-refresh listener is attached and onCreateView starts no load.
	 * The first load comes from onResume.
	 */
	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	@Override
	protected boolean shouldLoadFromCache(){
		return false;
	}

	/**
	 * Every instance uses the class name as its key, so all instances react to the same model
	 * events.
	 */
	@Override
	protected String getEventKey() {
		return CourseCommentFragment.class.getSimpleName();
	}

	@Override
	protected BaseAdapter createAdapter() {
		// Returns the adapter built in initData, which is null until initData has run.
		return this.commentAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.course_comment_start_comment:
				// A signed-in check comes first. A guest is sent to login, and nothing else
				// happens.
				if (!SignInUser.getInstance().isSignIn()) {
					ActivityNavigator.openLoginHome(this.getActivity());
					break;
				}
				// Only a bought course opens the evaluate screen. A missing cover or teacher is
				// passed as null.
				if (course.bought)
					ActivityNavigator.openCourseEvaluate(getHostActivity(), course.video_id, course.video_title, course.video_cover == null ? null : course.video_cover.url, course.teacher != null ? course.teacher.teacher_name : null);
				else
					ToastUtil.getInstance().showToast(getHostActivity(), "看过才能评价哦", ToastUtil.ToastType.ATTENTION);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		course = GlobalData.getInstance().getSelectedCourse();
		// Finishes the host activity when no course is selected.
		if (course == null)
			getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class's view is not returned. Its setup is repeated here on this fragment's own
		// layout.
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup viewGroup = createContentView(inflater, container, savedInstanceState);
		// listView must be assigned before initViews and initData, because initData sets its
		// adapter.
		listView = (CustomListView) viewGroup.findViewById(getListViewId());
		listView.setOnItemClickListener(this);
		listView.setFooterVisible(isLoadMoreEnabled());
		if (isRefreshEnabled()) {
			listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
				@Override
				public void onRefresh(CustomListView listView) {
					onRetry();
				}
			});
		}
		if (isLoadMoreEnabled()) {
			listView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// A load-more request is skipped while the model is already loading.
					if (getModel() != null && !getModel().isLoading()) {
						CourseCommentFragment.this.loadMore();
					}
				}

				@Override
				public boolean canLoadMore() {
					return getModel() != null && getModel().hasMore();
				}
			});
		}
		initViews();
		initData();
		// Both flags are false in this class, so neither branch loads anything here.
		if (shouldLoadFromCache()){
			cacheFirstLoad = true;
			loadFromCache();
		} else {
			if (isRefreshEnabled()){
				onRetry();
			}
		}
		
		return viewGroup;
	}

	public void onEvent(PayInfo payInfo){
		if (payInfo == null)
			return;
		// A payment whose product name equals the course's product id as text marks the course
		// bought.
		if (String.valueOf(course.product_id).equals(payInfo.getProductName()))
			course.bought = true;
	}

	public void onEvent(DeletePriceContainerEvent event) {
		if (event == null)
			return;
		// Marks the course bought when the event's video id matches.
		if (event.videoId == this.course.video_id) {
			this.course.bought = true;
		}
	}

	public void onEvent(UpdateCommentEvent event){
		if (event == null)
			return;
		// Takes the event's course as the current one and reloads the comments and rate.
		course = event.course;
		onRetry();
	}


	@SuppressWarnings("unused")
	@Override
	public void onEvent(LoadDataCompletedEvent event) {
		// Events carrying another key are ignored.
		if (event == null || !getEventKey().equals(event.getEventKey()))
			return;
		// When the common status handler returns true, only the footer and error view change. When
		// the model or result is missing, or the handler returns false, the else branch applies
		// the comments and the rate.
		if (getModel()!=null &&
				getModel().getResult() != null &&
				CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())){
			switch (event.getType()){
				case LoadMore:
					listView.setHas(getModel().hasMore() ? HAS_MORE_FLAG : 0);
					break;
				case Refresh:
					listView.resetFooterText();
					// An empty adapter after a refresh is shown as a network-unavailable error.
					if (commentAdapter == null || commentAdapter.getCount() <= 0) {
						commentErrorView.setVisibility(View.VISIBLE);
						commentErrorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
					} else {
						commentErrorView.setVisibility(View.GONE);
					}
					break;
			}
		} else {
			switch (event.getType()){
				case LoadMore:
					listView.setHas(getModel().hasMore() ? HAS_MORE_FLAG : 0);
					break;
				case Refresh:
					// NoData is shown for an empty result. A non-empty result is applied below,
					// which hides the error view again.
					if (getModel().getResult() == null || getModel().getResult().getComments()==null || getModel().getResult().getComments().size() <= 0) {
						commentErrorView.setVisibility(View.VISIBLE);
						commentErrorView.setErrorType(BaseErrorView.ErrorType.NoData);
					}
					break;
			}
			if (getModel().getResult() != null && getModel().getResult().getComments()!=null && getModel().getResult().getComments().size() > 0){
				commentAdapter.setComments(getModel().getResult().getComments());
				commentErrorView.setVisibility(View.GONE);
			}
			// A null result is ignored inside showCommentInfo.
			showCommentInfo(getModel().getResult());
		}

	}

	@SuppressWarnings("unused")
	@Override
	public void onEvent(LoadDataErrorEvent event){
		// The check on listView skips errors that arrive before the view exists.
		if (event == null || !event.getEventKey().equals(getEventKey()) || listView == null)
			return;
		switch (event.getType()){
			case LoadMore:
				listView.setHas(getModel().hasMore() ? HAS_MORE_FLAG : 0);
				// The no-internet toast is shown only when offline. Other load-more errors only
				// reset the footer state.
				if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext()))
					showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
				break;
			case Refresh:
				listView.resetFooterText();
				// Being offline shows the network-unavailable error, and any other failure shows
				// the generic error.
				if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())){
					commentErrorView.setVisibility(View.VISIBLE);
					commentErrorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
				} else {
					commentErrorView.setVisibility(View.VISIBLE);
					commentErrorView.setErrorType(BaseErrorView.ErrorType.Error);
				}
				break;
			case LoadFromCache:
				// A failed cache load clears the flag and falls back to onRetry.
				cacheFirstLoad = false;
				onRetry();
				break;
		}
	}

	@Override
	public void onResume() {
		// Every resume reloads, for example after returning from the evaluate screen, so the
		// button and rate reflect a new comment.
		onRetry();
		super.onResume();
	}
}
