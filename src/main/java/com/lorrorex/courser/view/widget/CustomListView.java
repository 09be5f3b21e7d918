/*
 * Extends ListView with a pull-down refresh header and a load-more footer, each switched on or off
 * through XML attributes. Touch moves drive a small state machine from idle to pull to
 * release-to-refresh. Lifting the finger in release-to-refresh moves it to refreshing and calls
 * the OnRefreshListener, and updateHeaderState then redraws the header by changing its top
 * padding. The list listens to its own scroll events: it pauses the image loader while scrolling,
 * asks the OnLoadMoreListener for more data when scrolling settles on the last row, and forwards
 * each event to an optional delegate listener. resetState, called by the footer text setters,
 * posts the return to idle on the main handler.
 */
package com.lorrorex.courser.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.util.TextUtils;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "CustomListView";
	// pull state
	protected static final int STATE_RELEASE_TO_REFRESH = 0;
	protected static final int STATE_PULL = 1;
	protected static final int STATE_REFRESHING = 2;
	protected static final int STATE_IDLE = 3;
	protected static final int STATE_LOADING = 4;
	protected static final int STATE_DONE = 5;


	/**
	 * Has the same value as STATE_IDLE, so it names the same state.
	 */
	protected static final int STATE_NONE = 3;

	protected LayoutInflater layoutInflater;
	private OnScrollListener delegateScrollListener;
	protected ImageLoader imageLoader;
	/**
	 * Set on the first move while the list shows its top row; startY is captured at that moment.
	 */
	protected boolean isPullStarted;
	/**
	 * Measured natural height of the header; a top padding of minus this value hides it.
	 */
	protected int headerHeight;
	protected int headerWidth;
	protected int startY;
	protected int state;
	protected boolean isReleaseRefresh;
	protected OnRefreshListener refreshListener;
	protected View footerLayout;
	/**
	 * Pull gestures are handled only while this is true; setOnRefreshListener turns it on and
	 * updateRefreshState can turn it off.
	 */
	protected boolean canRefreshMore;
	protected TextView footerMoreText;
	protected ProgressBar footerProgress;
	protected RelativeLayout footerBgView;
	protected LinearLayout headerContainer;
	protected OnLoadMoreListener loadMoreListener;
	protected ProgressBar headerProgressBar;
	protected View headerBgProgress;
	protected TextView headerTipsText;

	private String refreshTipText;
	private int headerPaddingTop;

	private String pullTipText;
	private boolean isHeaderEnabled = true;
	private boolean isFooterEnabled = false;
	private String footerText;

	private boolean isDragging = false;
	/**
	 * Minimum vertical travel, 16dp converted to pixels, before a move counts as a pull drag.
	 */
	private int touchSlop;
	private ImageProgressBar headerImageProgress;

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithAttributes(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithAttributes(context, attrs);
	}

	public CustomListView(Context context) {
		super(context);
		initAttrs(context);
	}

	/**
	 * 设置头部的tips
	 *
	 * @param tips
	 */
	private void setHeaderTip(String tips) {
		// After setShowLoadingTip(false), no header tip is changed.
		if (!showLoadingTip) {
			return;
		}
		headerTipsText.setText(tips);
		headerTipsText.setVisibility(VISIBLE);
	}

	/**
	 * 获取系统的SDK版本号
	 */
	private int getSdkInt() {
		// Falls back to 4 if reading the SDK level throws.
		int version = 4;
		try {
			version = Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 设置下拉刷新需要的状态
	 */
	protected void updateHeaderState() {
		if (!isHeaderEnabled) {
			return;
		}

		// Padding drives visibility: 15px at top and bottom shows the whole header, while a top
		// padding of minus headerHeight hides it.
		switch (state) {
		case STATE_REFRESHING: // 正在刷新
			headerContainer.setPadding(0, 15, 0, 15);
			headerImageProgress.startLoading();
			setHeaderTip(TextUtils.isEmpty(pullTipText) ? "我找找新视频哈~" : pullTipText); // 更新头部信息
			break;
		case STATE_RELEASE_TO_REFRESH: // 松开刷新
			setHeaderTip(TextUtils.isEmpty(pullTipText) ? "我找找新视频哈~" : pullTipText); // 更新头部信息
			break;
		case STATE_PULL: // 下拉刷新
			setHeaderTip(TextUtils.isEmpty(pullTipText) ? "我找找新视频哈~" : pullTipText);
			break;
		case STATE_DONE: // 不能再刷新
			// Shows the header with no bottom padding and lets the content container wrap its
			// content.
			headerContainer.setPadding(0, 15, 0, 0);
			View view = headerContainer.findViewById(R.id.head_content_container);
			view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.requestLayout();
			setHeaderTip(TextUtils.isEmpty(pullTipText) ? "我找找新视频哈~" : pullTipText);
			break;
		case STATE_IDLE: // 还原到下拉刷新的高度
			if (null != headerContainer) {
				// The hide is posted to the main handler, so it runs after the current event has
				// been handled rather than inside it.
				CourserApplication.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						headerContainer.setPadding(0, headerHeight * (-1), 0, 0);
						headerImageProgress.stopLoading();
					}
				},0);
			}
			break;
		default:
			break;
		}
	}

	public void setFooterTextRes(int text) {
		resetState();
		if (null != footerMoreText) {
			footerMoreText.setText(text);
		}
	}

	protected void initAttrs(Context context) {
		initWithAttributes(context, null);
	}

	protected void initWithAttributes(Context context, AttributeSet attrs) {
		if (null != attrs) {
			// Header is on by default and footer off by default; the footer text and extra header
			// top padding are also read here.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomListView);
			isHeaderEnabled = typedArray.getBoolean(R.styleable.CustomListView_clvHeaderEnabled, true);
			isFooterEnabled = typedArray.getBoolean(R.styleable.CustomListView_clvFooterEnabled, false);
			footerText = typedArray.getString(R.styleable.CustomListView_clvFooterText);
			headerPaddingTop = typedArray.getDimensionPixelSize(R.styleable.CustomListView_clvHeaderPaddingTop, 0);
			typedArray.recycle();
		}
		layoutInflater = LayoutInflater.from(context);
		if (isHeaderEnabled) {
			initHeader(layoutInflater);
			// The header is measured before it is attached, so its height is known when it is
			// hidden with negative padding.
			measureView(headerContainer);
			headerHeight = headerContainer.getMeasuredHeight();
			headerWidth = headerContainer.getMeasuredWidth();
			headerContainer.setPadding(0, headerHeight * (-1), 0, 0);
			headerContainer.invalidate();
			// Added as a non-selectable header with no data.
			addHeaderView(headerContainer, null, false);
		}

		if (isFooterEnabled) {
			footerLayout = LayoutInflater.from(context).inflate(R.layout.pull_footer, null);
			footerMoreText = (TextView) footerLayout.findViewById(R.id.footer_more);
			footerMoreText.setText(footerText);
			footerBgView = (RelativeLayout) footerLayout.findViewById(R.id.relativeLayout1);
			footerProgress = (ProgressBar) footerLayout.findViewById(R.id.footer_progress);
			addFooterView(footerLayout);
		}

		// Without a header or footer the list does not listen to its own scrolling, so the
		// delegate listener gets no events either.
		if (isHeaderEnabled || isFooterEnabled) {
			setOnScrollListener(this);
		}

		state = STATE_IDLE;
		canRefreshMore = false;

		touchSlop = DensityUtil.dpToPx(getContext(), 16);
	}

	protected void initHeader(LayoutInflater layoutInflater) {
		headerContainer = (LinearLayout) layoutInflater.inflate(R.layout.pull_head_listview, null);
		headerProgressBar = (ProgressBar) headerContainer.findViewById(R.id.head_progressBar);
		headerTipsText = (TextView) headerContainer.findViewById(R.id.head_tipsTextView);
		headerBgProgress = headerContainer.findViewById(R.id.head_bg_progress);
		headerImageProgress = (ImageProgressBar) headerContainer.findViewById(R.id.head_progress);
		// The extra padding is added to the top padding the content container already has.
		if (headerPaddingTop > 0) {
			View view = headerContainer.findViewById(R.id.head_content_container);
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + headerPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
		}
	}

	protected void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (null == params) {
			params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		// Width comes from the layout params against an unspecified parent; height is exact when
		// the params give a positive height and unspecified otherwise, so the view reports its
		// natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int childHeightSpec;
		int lpHeight = params.height;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setFooterText(String footerText) {
		resetState();
		if (null != footerMoreText) {
			footerMoreText.setText(footerText);
		}
	}

	public void setRefreshTips(String pullTipText, String refreshTipText) {
		this.pullTipText = pullTipText;
		this.refreshTipText = refreshTipText;
	}

	public void setFooterVisible(boolean visible) {
		if (null != footerLayout) {
			if (visible)
				footerLayout.setVisibility(View.VISIBLE);
			else
				footerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * When more refreshes are allowed, resetFooterText also posts the return to idle; otherwise
	 * the header switches to the done state showing refreshDoneTip and hides the progress image.
	 */
	public void updateRefreshState(boolean canRefreshMore, String pullTip, String refreshDoneTip) {
		this.canRefreshMore = canRefreshMore;
		if (isHeaderEnabled) {
			if (this.canRefreshMore) {
				pullTipText = pullTip;
				headerImageProgress.setVisibility(VISIBLE);
				resetFooterText();
			} else {
				pullTipText = refreshDoneTip;
				headerImageProgress.setVisibility(GONE);
				state = STATE_DONE;
				onStateReset();
				updateHeaderState();
			}
		}
	}

	@Override
	public void addHeaderView(View header) {
		// Exceptions thrown by ListView here are printed instead of propagated.
		try {
			super.addHeaderView(header);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void clearFooterBackground() {
		if (null != footerBgView) {
			try {
				// setBackground exists from API 16; older levels use setBackgroundDrawable, and
				// any exception falls back to clearing by resource id 0.
				if (getSdkInt() < Build.VERSION_CODES.JELLY_BEAN) {
					footerBgView.setBackgroundDrawable(null);
				} else {
					footerBgView.setBackground(null);
				}
			} catch (Exception e) {
				footerBgView.setBackgroundResource(0);
			}
		}
	}

	public void resetFooterText() {
		resetState();
		if (null != footerMoreText) {
			footerMoreText.setText(R.string.pull_to_refresh_more);
		}
	}

	protected void resetState() {
		// The footer progress hides at once, while the state change waits for the main handler.
		CourserApplication.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				state = STATE_IDLE;
				onStateReset();
				updateHeaderState();
			}
		}, 0);

		if (null != footerProgress)
			footerProgress.setVisibility(View.GONE);
	}

	protected void notifyRefresh() {
		if (null != refreshListener) {
			refreshListener.onRefresh(this);
		}
	}

	/**
	 * Hook for subclasses, called before each state reset and in setAdapter; it does nothing here.
	 */
	protected void onStateReset() {
	}

	public void showFooterLoading() {
		if (null != footerLayout) {
			footerLayout.setVisibility(View.VISIBLE);
			footerMoreText.setText(R.string.loading);
		}
	}

	public View getFooterBgView() {
		return footerBgView;
	}

	public View getFooterLayoutView() {
		return footerLayout;
	}

	public TextView getFooterView() {
		return footerMoreText;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (null != delegateScrollListener) {
			delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
			    if (null != imageLoader) {
			        imageLoader.resume();
			    }
                // When scrolling stops and the listener reports no more data, setHas(0) puts the
                // end text in the footer.
                if (null != loadMoreListener && !loadMoreListener.canLoadMore()) {
                    setHas(0);
                }
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			    if (null != imageLoader) {
			        imageLoader.pause();
			    }
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
			    if (null != imageLoader) {
			        imageLoader.pause();
			    }
				break;
		}

		// getCount includes header and footer, so this fires when the last row, which is the
		// footer when one is enabled, is visible and scrolling has stopped, unless a pull is in
		// progress.
		if (state != STATE_PULL &&
				(view.getLastVisiblePosition() == (view.getCount() - 1))) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (null != loadMoreListener && loadMoreListener.canLoadMore()) {
					loadMoreListener.onLoadMore();
					showFooterLoading();
				}
			}
		}

		if (null != delegateScrollListener) {
			delegateScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isHeaderEnabled) {
			if (canRefreshMore) {
				// Gestures are tracked only with the header enabled and canRefreshMore set; each
				// event still reaches ListView at the end.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDragging = false;
					break;
				case MotionEvent.ACTION_UP:
					// Releasing mid-pull hides the header again; releasing past the threshold
					// starts a refresh and notifies the listener.
					if (state != STATE_REFRESHING && state != STATE_LOADING) {
						if (state == STATE_IDLE) {

						}
						if (state == STATE_PULL) {
							state = STATE_IDLE;
							updateHeaderState();
						}
						if (state == STATE_RELEASE_TO_REFRESH) {
							state = STATE_REFRESHING;
							updateHeaderState();
							notifyRefresh();
						}
					}
					isPullStarted = false;
					isReleaseRefresh = false;
					isDragging = false;
					break;
				case MotionEvent.ACTION_MOVE:

					int currentY = (int) ev.getY();
					if (!isPullStarted && getFirstVisiblePosition() == 0) {
						isPullStarted = true;
						startY = currentY;
					}
					// Until the travel reaches touchSlop the move goes straight to ListView, so
					// short moves scroll normally.
					if (!isDragging && (Math.abs(startY - currentY) < touchSlop)) {
						return super.onTouchEvent(ev);
					}
					isDragging = true;
					// The blocks below run in sequence on the updated state, so an idle-to-pull
					// change on this event also sets the pull padding on the same event.
					if (state != STATE_REFRESHING
							&& isPullStarted
							&& state != STATE_LOADING) {
						if (state == STATE_RELEASE_TO_REFRESH) {
							setSelection(0);
							// Drag distance is divided by 3. Example: with headerHeight 60, the
							// release state needs at least 180px of downward travel.
							if (((currentY - startY) / 3 < headerHeight)
									&& (currentY - startY) > 0) {
								state = STATE_PULL;
								updateHeaderState();
							} else if (currentY - startY <= 0) {
								state = STATE_IDLE;
								updateHeaderState();
							}
						}
						if (state == STATE_PULL) {
							setSelection(0);
							if ((currentY - startY) / 3 >= headerHeight) {
								state = STATE_RELEASE_TO_REFRESH;
								isReleaseRefresh = true;
								updateHeaderState();
							} else if (currentY - startY <= 0) {
								state = STATE_IDLE;
								updateHeaderState();
							}
						}
						if (state == STATE_IDLE) {
							if (currentY - startY > 0) {
								state = STATE_PULL;
								updateHeaderState();
							}
						}
						if (state == STATE_PULL) {
							// Header top padding follows one third of the drag. Example with
							// headerHeight 60 and 150px travel: padding -60 + 50 = -10, progress
							// (-10 + 30) / 60 ≈ 0.33. Progress is capped at 0.9 and is negative
							// for short drags.
							int paddingTop = ((-1 * headerHeight) + (currentY - startY) / 3);
							headerContainer.setPadding(0, paddingTop, 0, 10);
							if (headerHeight > 0) {
								float progress = (float)(paddingTop + headerHeight / 2) / (float)headerHeight;
								if (progress > 0.9f) {
									progress = 0.9f;
								}
								headerImageProgress.updateProgress(progress);
							}
						}
						if (state == STATE_RELEASE_TO_REFRESH) {
							// Same formula as in the pull state, so the header keeps moving down
							// past its full height.
							int paddingTop = (currentY - startY) / 3 - headerHeight;
							headerContainer.setPadding(0, paddingTop, 0, 10);
							if (headerHeight > 0) {
								float progress = (float)(paddingTop + headerHeight / 2) / (float)headerHeight;
								if (progress > 0.9f) {
									progress = 0.9f;
								}
								headerImageProgress.updateProgress(progress);
							}
						}
					}
					break;
				// A cancelled gesture is handled exactly like ACTION_UP.
				case MotionEvent.ACTION_CANCEL:
					if (state != STATE_REFRESHING && state != STATE_LOADING) {
						if (state == STATE_IDLE) {

						}
						if (state == STATE_PULL) {
							state = STATE_IDLE;
							updateHeaderState();
						}
						if (state == STATE_RELEASE_TO_REFRESH) {
							state = STATE_REFRESHING;
							updateHeaderState();
							notifyRefresh();
						}
					}
					isPullStarted = false;
					isReleaseRefresh = false;
					isDragging = false;
					break;
				default:
					break;
				}
			}
			return super.onTouchEvent(ev);
		} else {
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Overload for BaseAdapter; onStateReset runs before the adapter is set.
	 */
	public void setAdapter(BaseAdapter adapter) {
		onStateReset();
		super.setAdapter(adapter);
	}

	public void setCanRefreshMore(boolean canRefreshMore) {
		this.canRefreshMore = canRefreshMore;
	}

	public void setDelegateOnScrollListener(AbsListView.OnScrollListener listener) {
		delegateScrollListener = listener;
	}

	/**
	 * 0 shows the configured footer text and hides the progress bar; any other value shows the
	 * load-more string.
	 */
	public void setHas(int has) {
		if (isFooterEnabled) {
			if (null != footerMoreText) {
				switch (has) {
				case 0:
					footerMoreText.setText(footerText);
					footerProgress.setVisibility(View.GONE);
					break;
				default:
					footerMoreText.setText(R.string.pull_to_refresh_more);
					footerMoreText.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	public void setImageLoadder(ImageLoader imgLoader) {
		this.imageLoader = imgLoader;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		this.canRefreshMore = true;
	}

	/**
	 * 0 leaves stackFromBottom off, setting it on first if needed, and shows the header with the
	 * refreshing tip; any other value shows the footer progress when the footer is enabled.
	 */
	public void setRefresh(int refresh) {
		if (refresh == 0) {
			if (isHeaderEnabled) {
				if (!isStackFromBottom()) {
					setStackFromBottom(true);
				}

				setStackFromBottom(false);
				headerContainer.setPadding(0, 15, 0, 15);
				setHeaderTip(TextUtils.isEmpty(refreshTipText) ? "正在刷新..." : refreshTipText);
			}
		} else {
			if (isFooterEnabled) {
				footerProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Read by setHeaderTip; false keeps header tips from changing.
	 */
	private boolean showLoadingTip = true;

	public void setShowLoadingTip(boolean showLoadingTip) {
		this.showLoadingTip = showLoadingTip;
	}


	public interface OnLoadMoreListener {
		void onLoadMore();
		/**
		 * Queried on each idle scroll state: false puts the end text in the footer, and true with
		 * the last row visible triggers onLoadMore.
		 */
		boolean canLoadMore();
	}

	public interface OnRefreshListener {
		void onRefresh(CustomListView listView);
	}
}
