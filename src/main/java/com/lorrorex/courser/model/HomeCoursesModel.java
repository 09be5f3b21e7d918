/*
 * Serves the home and course-list screens from one shared model, holding banners, entry layout,
 * study summary, subjects and per-filter video lists in memory. Each load method queues a Volley
 * request; its listener forwards to an on* handler that updates the fields, clears that request's
 * loading guard and posts an EventBus event. Banners, subjects and the home video list are also
 * mirrored to the local database on the ThreadPool, and the DB readers post results back through
 * the main handler. On the main thread, a reader keeps its result only if no fresher data has
 * arrived, so network data wins over cached rows. Subject order comes from the saved order, new
 * server subjects and the user's chosen subjects, in that order of precedence.
 */
package com.lorrorex.courser.model;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.LoadBannerCompletedEvent;
import com.lorrorex.courser.bean.LoadEntryCompletedEvent;
import com.lorrorex.courser.bean.LoadStudyInfoCompletedEvent;
import com.lorrorex.courser.bean.LoadSubjectCompletedEvent;
import com.lorrorex.courser.db.BannerDao;
import com.lorrorex.courser.db.CourseDao;
import com.lorrorex.courser.db.ImageInfoDao;
import com.lorrorex.courser.db.SubjectDao;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.BannerData;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.EntryData;
import com.lorrorex.courser.model.contact.StudyInfoSummaryData;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.model.contact.SubjectData;
import com.lorrorex.courser.model.contact.VideoListData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ThreadPool;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Fields are read and written on the main thread: Volley delivers listener callbacks there, and
 * the database readers hop back through the main handler before touching state.
 */
public class HomeCoursesModel extends VideoListModel {

	/**
	 * These three values go into each course's db_key column to tag its home group; the cache
	 * writer stores by them and the home reader queries by them.
	 */
	public static final String DB_KEY_COURSE_HOT = "hot";
	public static final String DB_KEY_COURSE_NEW = "new";
	public static final String DB_KEY_COURSE_SUGGEST = "suggest";
	public static final String DB_KEY_NAME = "db_key";
	/**
	 * Used both as the cache key for the home list and as the query text appended to the list URL;
	 * only this key is mirrored to the database.
	 */
	public static final String FILTER_KEY_HOME = "subject_id=100";
	/**
	 * getAPIUrl never appends this key, so a request under it carries no filter.
	 */
	public static final String FILTER_KEY_ALL_COURSES = "all";

	/**
	 * The instance is built when this holder class is first loaded, which happens on the first
	 * getInstance or reset call.
	 */
	private static class HomeCoursesModelHolder {
		public static HomeCoursesModel instance = new HomeCoursesModel();
		/**
		 * Replaces the model with a new empty one, dropping in-memory lists and loading flags;
		 * code still holding the old reference keeps using the old object.
		 */
		public static void reset(){
			if(instance != null){
				instance = new HomeCoursesModel();
			}
		}
	}
	public static HomeCoursesModel getInstance() {
		return HomeCoursesModelHolder.instance;
	}
	public static void reset() {
		HomeCoursesModelHolder.reset();
	}
	private HomeCoursesModel() {
	}

	/**
	 * Each flag is set when its request is queued and cleared in both its success and error
	 * handler, so a second call made while a request is pending does nothing.
	 */
	private boolean isLoadingBanner;
	private boolean isLoadingSubject;
	private boolean isLoadingEntry;
	private boolean isLoadingStudyInfo;
	/**
	 * Maps a filter key to its last list; a value can be null when a refresh returned no body.
	 */
	private HashMap<String, VideoListData> cachedVideoList;
	private List<Banner> banners;
	private List<Subject> subjects;
	private List<Subject> serverSubjects;
	private List<Subject> origSubjects;
	private EntryData entryData;
	private StudyInfoSummaryData studyInfoSummaryData;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms: a cached list younger than this is served without a network
	 * call.
	 */
	private static final int REFRESH_INTERVAL_TIME = 30 * 60 * 1000;
	/**
	 * Keys of pending video requests: the plain filter key for a refresh and the key plus "more"
	 * for a next-page load.
	 */
	private List<String> loadingStates = new ArrayList<String>();
	// 排序之后的,缓存数据库使用的subjects
	private List<Subject> dbSubjects;
	/**
	 * The listener fields are shared by every request of their kind and only forward the result to
	 * the matching on* handler.
	 */
	private Listener<BannerData> loadBannerListener = new Listener<BannerData>() {
		@Override
		public void onResponse(BannerData response) {
			onLoadBannerCompleted(response);
		}
	};
	private ErrorListener loadBannerErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onLoadBannerError(error);
		}
	};
	private Listener<EntryData> loadEntryListener = new Listener<EntryData>() {
		@Override
		public void onResponse(EntryData response) {
			onLoadEntryCompleted(response);
		}
	};
	private ErrorListener loadEntryErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onLoadEntryError(error);
		}
	};
	private Listener<StudyInfoSummaryData> loadStudyInfoListener = new Listener<StudyInfoSummaryData>() {
		@Override
		public void onResponse(StudyInfoSummaryData response) {
			onLoadStudyInfoCompleted(response);
		}
	};
	private ErrorListener loadStudyInfoErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onLoadStudyInfoError(error);
		}
	};
	private Listener<SubjectData> loadSubjectListener = new Listener<SubjectData>() {
		@Override
		public void onResponse(SubjectData response) {
			onLoadSubjectCompleted(response);
		}
	};
	private ErrorListener loadSubjectErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onLoadSubjectError(error);
		}
	};

	/**
	 * Replaces all stored banners and their cover image rows with the current in-memory list; it
	 * does nothing when the list is null or empty.
	 */
	protected void cacheBannerIntoDB() {
		if (banners != null && banners.size() > 0) {
			// The copy fixes the list contents for the worker, so reassigning banners afterwards
			// cannot change what gets written.
			final List<Banner> cacheBanners = new ArrayList<Banner>(banners);
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						BannerDao bannerDao = new BannerDao(CourserApplication.getAppContext());
						ImageInfoDao imageInfoDao = new ImageInfoDao(CourserApplication.getAppContext());
						// Old rows are removed first, cover image before banner, so the table ends
						// up holding only the new set.
						List<Banner> oldBanners = bannerDao.queryAll();
						if (oldBanners != null) {
							for (Banner banner : oldBanners) {
								if (banner != null && banner.cover != null) {
									imageInfoDao.delete2(banner.cover);
								}
								if (banner != null) {
									bannerDao.delete2(banner);
								}
							}
						}
						// Each cover is inserted before its banner; a null banner skips the cover
						// insert but still reaches bannerDao.insert, and any exception ends the
						// whole pass.
						for (Banner banner : cacheBanners) {
							if (banner != null && banner.cover != null) {
								imageInfoDao.insert(banner.cover);
							}
							bannerDao.insert(banner);
						}
					} catch (Exception e) {
						if (LogUtils.debugEnabled) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Writes the home list to the course table only when at least one of the hot, new or suggest
	 * groups has items.
	 */
	protected void cacheHomeVideoDataIntoDB(final VideoListData finalHomeData) {
		if (finalHomeData != null && (finalHomeData.getHotCourseSize() > 0 || finalHomeData.getNewCourseSize() > 0 || finalHomeData.getSuggestCourseSize() > 0)) {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						CourseDao courseDao = new CourseDao(CourserApplication.getAppContext());
						ImageInfoDao imageInfoDao = new ImageInfoDao(CourserApplication.getAppContext());
						// All three groups are cleared even if the new data fills only some of
						// them, so a group missing from the response is also gone from the
						// database.
						deleteOldCourse(courseDao.queryByField(DB_KEY_NAME, DB_KEY_COURSE_HOT), courseDao, imageInfoDao);
						deleteOldCourse(courseDao.queryByField(DB_KEY_NAME, DB_KEY_COURSE_NEW), courseDao, imageInfoDao);
						deleteOldCourse(courseDao.queryByField(DB_KEY_NAME, DB_KEY_COURSE_SUGGEST), courseDao, imageInfoDao);
						if (finalHomeData != null) {
							if (finalHomeData.getHotCourseSize() > 0) {
								saveLatestCourse(finalHomeData.getHotCourses(), courseDao, imageInfoDao, DB_KEY_COURSE_HOT);
							}
							if (finalHomeData.getNewCourseSize() > 0) {
								saveLatestCourse(finalHomeData.getNewCourses(), courseDao, imageInfoDao, DB_KEY_COURSE_NEW);
							}
							if (finalHomeData.getSuggestCourseSize() > 0) {
								saveLatestCourse(finalHomeData.getSuggestCourses(), courseDao, imageInfoDao, DB_KEY_COURSE_SUGGEST);
							}
						}
					} catch (Exception e) {
						if (LogUtils.debugEnabled) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Deletes each course's cover image row before the course row; null entries are skipped.
	 */
	private void deleteOldCourse(List<Course> oldCourses, CourseDao courseDao, ImageInfoDao imageInfoDao) throws Exception {
		for (Course course : oldCourses) {
			if (course != null && course.video_cover != null) {
				imageInfoDao.delete2(course.video_cover);
			}
			if (course != null) {
				courseDao.delete2(course);
			}
		}
	}

	private void saveLatestCourse(List<Course> latestCourses, CourseDao courseDao, ImageInfoDao imageInfoDao, String dbKey) throws Exception {
		for (Course course : latestCourses) {
			// A null entry ends the loop, so courses after it in the list are not saved.
			if (course == null) {
				break;
			}
			if (course != null && course.video_cover != null) {
				imageInfoDao.insert(course.video_cover);
			}
			// The group tag is written onto the course object itself before insertion.
			course.db_key = dbKey;
			courseDao.insert(course);
		}
	}

	/**
	 * cache subject into DB for the next time
	 */
	public void cacheSubjectIntoDB() {
		if (dbSubjects != null && dbSubjects.size() > 0) {
			// Snapshot taken on the caller's thread so later sorting cannot change the list
			// while the background task iterates it.
			final List<Subject> cacheSubjects = new ArrayList<Subject>(dbSubjects);
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// This checks the field at run time, while the rows written come from the
						// snapshot taken on the caller's thread.
						if (dbSubjects != null && dbSubjects.size() > 0) {
							SubjectDao subjectDao = new SubjectDao(CourserApplication.getAppContext());
							subjectDao.deleteAll();
							for (Subject subject : cacheSubjects) {
								subjectDao.insert(subject);
							}
						}
					} catch (Exception e) {
						if (LogUtils.debugEnabled) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	public void clearCachedVideoList() {
		if (cachedVideoList != null)
			cachedVideoList.clear();
	}

	public void clearSubjects() {
		subjects = null;
	}

	/**
	 * Builds a list URL with page size 10. A refresh asks for the first page; otherwise the page
	 * starts after the last video of the list cached under this filter. Signed-in users get the
	 * session variant.
	 */
	protected String getAPIUrl(String filter, boolean refresh) {
		StringBuffer sb = new StringBuffer();
		if (refresh) {
			sb.append(SignInUser.getInstance().isSignIn() ? String.format(
					ApiUrls.videoListSidUrl, 10, SignInUser.getInstance().getSessionId())
					: String.format(ApiUrls.videoListUrl, 10));
		} else {
			int currentVideoId = getLastItemVideoId(getVideoListData(filter));
			sb.append(SignInUser.getInstance().isSignIn() ? String.format(
					ApiUrls.videoListLastSidUrl, currentVideoId, 10,
					SignInUser.getInstance().getSessionId()) : String
					.format(ApiUrls.videoListLastUrl, currentVideoId, 10));
		}
		// Example: with filter "subject_id=100" the result ends in "&subject_id=100"; with "all"
		// or an empty filter nothing is appended.
		if (!TextUtils.isEmpty(filter) && !FILTER_KEY_ALL_COURSES.equals(filter))
			sb.append("&").append(filter);

		return sb.toString();
	}

	/**
	 * Same page size and session choice as the filter version, but a next page is anchored on the
	 * inherited lastVideoId rather than a per-filter cache.
	 */
	@Override
	protected String getAPIUrl(boolean refresh) {
		StringBuffer sb = new StringBuffer();
		if (refresh) {
			sb.append(SignInUser.getInstance().isSignIn() ? String.format(
					ApiUrls.videoListSidUrl, 10, SignInUser.getInstance().getSessionId())
					: String.format(ApiUrls.videoListUrl, 10));
		} else {
			sb.append(SignInUser.getInstance().isSignIn() ? String.format(
					ApiUrls.videoListLastSidUrl, lastVideoId, 10,
					SignInUser.getInstance().getSessionId()) : String.format(
					ApiUrls.videoListLastUrl, lastVideoId, 10));
		}
		return sb.toString();
	}

	protected String getBannerAPIUrl() {
		// Reports the event named here to the app delegate each time a banner request is built.
		CourserApplication.getAppDelegate().onEvent("Bannner");
		return ApiUrls.bannerListUrl;
	}

	protected GsonRequest<BannerData> getBannerRequest(Listener<BannerData> listener,
			ErrorListener errorListener) {
		GsonRequest<BannerData> request = new GsonRequest<BannerData>(Method.GET, getBannerAPIUrl(),
				BannerData.class, null, listener, errorListener);
		return request;
	}

	public List<Banner> getBanners() {
		return banners;
	}

	protected GsonRequest<VideoListData> getDataRequest(String filter, final boolean refresh,
			Listener<VideoListData> listener, ErrorListener errorListener) {
		GsonRequest<VideoListData> request = new GsonRequest<VideoListData>(Method.GET,
				getAPIUrl(filter, refresh), VideoListData.class, null, listener, errorListener);
		return request;
	}

	protected String getEntryAPIUrl() {
		return ApiUrls.layoutEntryUrl;
	}

	public EntryData getEntryData() {
		return entryData;
	}

	protected GsonRequest<EntryData> getEntryRequest(Listener<EntryData> listener,
			ErrorListener errorListener) {
		GsonRequest<EntryData> request = new GsonRequest<EntryData>(Method.GET, getEntryAPIUrl(),
				EntryData.class, null, listener, errorListener);
		return request;
	}

	protected String getFilterAPIUrl() {
		return ApiUrls.videoFiltersUrl;
	}

	protected String getStudyInfoAPIUrl() {
		// The session id is always formatted in, so this URL is built for signed-in users.
		return String.format(ApiUrls.campusOutlineUrl, SignInUser.getInstance().getSessionId());
	}

	public StudyInfoSummaryData getStudyInfoData() {
		return studyInfoSummaryData;
	}

	protected GsonRequest<StudyInfoSummaryData> getStudyInfoRequest(
			Listener<StudyInfoSummaryData> listener, ErrorListener errorListener) {
		GsonRequest<StudyInfoSummaryData> request = new GsonRequest<StudyInfoSummaryData>(
				Method.GET, getStudyInfoAPIUrl(), StudyInfoSummaryData.class, null, listener,
				errorListener);
		return request;
	}

	protected String getSubjectAPIUrl() {
		// Signed-in users get the URL carrying their session id; others get the plain subjects
		// URL.
		return SignInUser.getInstance().isSignIn() ? String.format(
				ApiUrls.videoSubjectsSidUrl, SignInUser.getInstance().getSessionId())
				: ApiUrls.videoSubjectsUrl;
	}

	protected GsonRequest<SubjectData> getSubjectRequest(Listener<SubjectData> listener,
			ErrorListener errorListener) {
		GsonRequest<SubjectData> request = new GsonRequest<SubjectData>(Method.GET,
				getSubjectAPIUrl(), SubjectData.class, null, listener, errorListener);
		return request;
	}

	public List<Subject> getSubjects() {
		return subjects;
	}

	public VideoListData getVideoListData(String filter) {
		return cachedVideoList != null ? cachedVideoList.get(filter) : null;
	}

	/**
	 * The filterless check always reports no more data; the list screens use hasMore(filter).
	 */
	@Override
	public boolean hasMore() {
		return false;
	}

	public boolean hasMore(String filter) {
		VideoListData data = getVideoListData(filter);
		// True when nothing is cached, when total is 0, or when fewer items are held than total.
		// Example: total 25 with 20 held gives true; total 20 with 20 held gives false.
		return data == null || data.total == 0 || (data != null && data.total > data.getCurrentSize());
	}

	public boolean isLoading(String filter) {
		// A filter counts as loading if either its refresh or its next-page request is pending.
		return loadingStates != null
				&& loadingStates.size() > 0
				&& (loadingStates.contains(filter) || loadingStates
				.contains(getLoadMoreKey(filter)));
	}

	public void loadBannerData() {
		if (!isLoadingBanner) {
			isLoadingBanner = true;
			RequestManager.add(getBannerRequest(loadBannerListener, loadBannerErrorListener), this);
		}
	}

	/**
	 * Serves the in-memory banners at once; otherwise it falls back to the database, which may
	 * post nothing if no rows exist.
	 */
	public void loadBannerFromCache() {
		if (banners != null && banners.size() > 0) {
			LoadBannerCompletedEvent ev = LoadBannerCompletedEvent.build(true,
					LoadDataType.LoadFromCache);
			ev.setEventKey(eventKey);
			EventBus.getDefault().post(ev);
		} else {
			loadBannerFromDB();
		}
	}

	protected void loadBannerFromDB() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Banner> cachedBanners = new BannerDao(
							CourserApplication.getAppContext()).queryAll();
					if (cachedBanners != null && cachedBanners.size() > 0) {
						if (LogUtils.debugEnabled) {
							LogUtils.debug("DB", "banner size== " + cachedBanners.size());
						}
						CourserApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								// Re-checked on the main thread so that banners from a network
								// response that arrived during the query are not replaced by older
								// rows.
								if (banners == null || banners.size() <= 0) {
									banners = cachedBanners;
									LoadBannerCompletedEvent ev = LoadBannerCompletedEvent.build(
											true, LoadDataType.LoadFromCache);
									ev.setEventKey(eventKey);
									EventBus.getDefault().post(ev);
								}
							}
						});
					}
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void loadDataFromDB() {

	}

	public void loadEntryData() {
		if (!isLoadingEntry) {
			isLoadingEntry = true;
			RequestManager.add(getEntryRequest(loadEntryListener, loadEntryErrorListener), this);
		}
	}

	/**
	 * Entry data is always read from EntryCacheHelper, not from memory.
	 */
	public void loadEntryDataFromCache() {
		loadEntryFromDB();
	}

	protected void loadEntryFromDB() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// entryData is assigned on the worker thread and the event is posted even when the
				// helper returns null.
				entryData = EntryCacheHelper.getInstance().getEntryData();
				CourserApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(
								LoadEntryCompletedEvent.build(true, LoadDataType.LoadFromCache,
										entryData));
					}
				});
			}
		});
	}

	/**
	 * Fills the home list from the three tagged course groups only when nothing is cached for the
	 * home key yet.
	 */
	protected void loadHomeVideoDataFromDB() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (cachedVideoList == null || cachedVideoList.get(FILTER_KEY_HOME) == null) {
						CourseDao courseDao = new CourseDao(CourserApplication.getAppContext());
						final VideoListData finalHomeData = new VideoListData();
						finalHomeData.setHotCourses(courseDao.queryByField(DB_KEY_NAME,DB_KEY_COURSE_HOT));
						finalHomeData.setNewCourses(courseDao.queryByField(DB_KEY_NAME,DB_KEY_COURSE_NEW));
						finalHomeData.setSuggestCourses(courseDao.queryByField(DB_KEY_NAME,DB_KEY_COURSE_SUGGEST));
						if (finalHomeData.getHotCourseSize() > 0
								|| finalHomeData.getNewCourseSize() > 0
								|| finalHomeData.getSuggestCourseSize() > 0) {
							CourserApplication.getMainHandler().post(new Runnable() {
								@Override
								public void run() {
									// Checked again on the main thread because the network refresh
									// may have filled the home key while the query ran; fresher
									// data is then kept.
									if (cachedVideoList == null
											|| cachedVideoList.get(FILTER_KEY_HOME) == null) {
										if (cachedVideoList == null) {
											cachedVideoList = new HashMap<String, VideoListData>();
										}
										cachedVideoList.put(FILTER_KEY_HOME, finalHomeData);
										onLoadDataFromCacheCompleted(FILTER_KEY_HOME);
									}
								}
							});
						}
					}
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void loadStudyInfoData() {
		if (!isLoadingStudyInfo) {
			isLoadingStudyInfo = true;
			RequestManager.add(
					getStudyInfoRequest(loadStudyInfoListener, loadStudyInfoErrorListener), this);
		}
	}

	public void loadSubjectData() {
		if (!isLoadingSubject) {
			isLoadingSubject = true;
			RequestManager.add(getSubjectRequest(loadSubjectListener, loadSubjectErrorListener),
					this);
		}
	}

	/**
	 * 从数据库中读取缓存的科目信息
	 */
	public void loadSubjectFromDB() {
		// Loaded subjects become dbSubjects, the saved order that sortSubjects takes as its base.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Subject> cachedSubjects = new SubjectDao(
							CourserApplication.getAppContext()).queryAll();
					if (cachedSubjects != null && cachedSubjects.size() > 0) {
						if (LogUtils.debugEnabled) {
							LogUtils.debug("DB", "subject size== " + cachedSubjects.size());
						}
						CourserApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								// Adopted only if no saved order is held yet, so an order set by
								// sorting is not replaced by older rows.
								if (dbSubjects == null || dbSubjects.size() <= 0) {
									dbSubjects = cachedSubjects;
									EventBus.getDefault().post(
											LoadSubjectCompletedEvent.build(true,
													LoadDataType.LoadFromCache));
								}
							}
						});
					}
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void loadVideoListData(String filter) {
		loadVideoListData(filter, false);
	}

	public void loadVideoListData(String filter, boolean force) {
		// An empty filter returns here, so filterKey below always equals filter.
		if (TextUtils.isEmpty(filter)) {
			return;
		}

		final String filterKey = TextUtils.isEmpty(filter)?FILTER_KEY_ALL_COURSES:filter ;
		// A pending refresh for the same key makes this a no-op; a pending next-page load does not
		// block a refresh.
		if (loadingStates != null && loadingStates.contains(filterKey)) {
			return;
		}
		boolean needLoad = true;
		// A cached list with at least one video skips the database read; it is also served
		// directly when not forced and younger than 30 minutes.
		if (cachedVideoList != null && cachedVideoList.get(filterKey) != null
				&& cachedVideoList.get(filterKey).videos != null
				&& cachedVideoList.get(filterKey).videos.size() > 0) {
			needLoad = false;
			long interval = System.currentTimeMillis() - cachedVideoList.get(filterKey).getTime();
			// interval >= 0 rejects a timestamp in the future, so a changed clock forces a reload.
			// The cache event is posted through the main handler, reaching subscribers after this
			// call returns.
			if (!force && interval >= 0 && interval <= REFRESH_INTERVAL_TIME) {
				CourserApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						onLoadDataFromCacheCompleted(filterKey);
					}
				});
				return;
			}
		}
		// With no usable in-memory home list, rows from the database are shown while the network
		// request is pending.
		if (FILTER_KEY_HOME.equals(filterKey) && needLoad) {
			loadHomeVideoDataFromDB();
		}
		Listener<VideoListData> loadDataListener = new Listener<VideoListData>() {
			@Override
			public void onResponse(VideoListData response) {
				onLoadDataCompleted(response, filterKey);
			}
		};
		ErrorListener loadDataErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoadDataError(filterKey, error);
			}
		};
		RequestManager.add(
				getDataRequest(filter, true, loadDataListener, loadDataErrorListener), this);
		// The key is recorded only after the request is queued and removed by either the success
		// or the error handler.
		loadingStates.add(filterKey);
	}

	public void loadVideoListDataMore(String filter) {
		// Skips when either a refresh or a next-page load is pending for the key, so at most one
		// request runs per filter.
		final String filterKey = TextUtils.isEmpty(filter)?FILTER_KEY_ALL_COURSES:filter ;
		if (loadingStates != null
				&& (loadingStates.contains(filterKey) || loadingStates
				.contains(getLoadMoreKey(filterKey)))) {
			return;
		}

		Listener<VideoListData> loadDataMoreListener = new Listener<VideoListData>() {
			@Override
			public void onResponse(VideoListData response) {
				onLoadDataMoreCompleted(response, filterKey);
			}
		};

		ErrorListener loadDataMoreErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoadDataMoreError(filterKey, error);
			}
		};

		RequestManager.add(
				getDataRequest(filterKey, false, loadDataMoreListener, loadDataMoreErrorListener),
				this);

		loadingStates.add(getLoadMoreKey(filterKey));
	}
	/**
	 * Example: "subject_id=100" becomes "subject_id=100more".
	 */
	private String getLoadMoreKey(String filterKey) {
		return filterKey + "more";
	}

	protected void onLoadBannerCompleted(BannerData response) {
		// Non-empty banners replace the list and are persisted; an empty but successful response
		// clears the list, and with banners null the cache writer leaves the stored rows
		// untouched.
		if (response != null && response.getBanners() != null && response.getBanners().size() > 0) {
			banners = response.getBanners();
			cacheBannerIntoDB();
		} else if (response != null && response.isSeccuss()) {
			banners = null;
			cacheBannerIntoDB();
		}
		isLoadingBanner = false;
		// The Refresh event is posted for every response, with the response attached.
		LoadBannerCompletedEvent ev = LoadBannerCompletedEvent.build(true, LoadDataType.Refresh,
				response);
		ev.setEventKey(eventKey);
		EventBus.getDefault().post(ev);
	}

	protected void onLoadBannerError(Exception error) {
		isLoadingBanner = false;
		LoadBannerCompletedEvent ev = LoadBannerCompletedEvent.build(false, LoadDataType.Refresh);
		ev.setEventKey(eventKey);
		EventBus.getDefault().post(ev);
	}

	protected void onLoadDataCompleted(VideoListData response, String filterKey) {
		// The timestamp drives the 30-minute freshness check in loadVideoListData.
		if (response != null) {
			response.time = System.currentTimeMillis();
		}
		loadingStates.remove(filterKey);
		if (cachedVideoList == null) {
			cachedVideoList = new HashMap<String, VideoListData>();
		}
		// The refresh replaces whatever was cached under the key, including appended pages; a null
		// response is stored as null.
		cachedVideoList.put(filterKey, response);
		if (FILTER_KEY_HOME.equals(filterKey)) {
			cacheHomeVideoDataIntoDB(response);
		}
		EventBus.getDefault().post(LoadDataCompletedEvent.build(filterKey, LoadDataType.Refresh));
	}

	protected void onLoadDataError(String filterKey, VolleyError error) {
		loadingStates.remove(filterKey);
		EventBus.getDefault().post(
				LoadDataErrorEvent.build(filterKey, LoadDataType.Refresh, error));
	}

	protected void onLoadDataFromCacheCompleted(String filterKey) {
		EventBus.getDefault().post(
				LoadDataCompletedEvent.build(filterKey, LoadDataType.LoadFromCache));
	}

	/**
	 * Appends the page to the cached list via addMore; if nothing is cached yet, the page becomes
	 * the base list and gets a fresh timestamp.
	 */
	protected void onLoadDataMoreCompleted(VideoListData response, String filterKey) {
		loadingStates.remove(getLoadMoreKey(filterKey));
		VideoListData origData = null;
		if (cachedVideoList != null) {
			origData = cachedVideoList.get(filterKey);
		}

		if (origData != null) {
			origData.addMore(response);
		} else {
			if (response != null) {
				response.time = System.currentTimeMillis();
			}
			if (cachedVideoList == null) {
				cachedVideoList = new HashMap<String, VideoListData>();
			}
			cachedVideoList.put(filterKey, response);

		}
		EventBus.getDefault().post(LoadDataCompletedEvent.build(filterKey, LoadDataType.LoadMore));
	}

	protected void onLoadDataMoreError(String filterKey, VolleyError error) {
		loadingStates.remove(getLoadMoreKey(filterKey));
		EventBus.getDefault().post(LoadDataErrorEvent.build(filterKey, LoadDataType.LoadMore, error));
	}

	protected void onLoadEntryCompleted(final EntryData response) {
		// The event is posted only for a response with entries; entryData itself is assigned only
		// by loadEntryFromDB.
		if (response != null && response.getEntries() != null && response.getEntries().size() > 0) {
			CourserApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(
							LoadEntryCompletedEvent.build(true, LoadDataType.Refresh, response));
				}
			});
		}
		isLoadingEntry = false;
	}
	/**
	 * A failed entry request only clears its flag; no event is posted.
	 */
	protected void onLoadEntryError(Exception error) {
		isLoadingEntry = false;
	}

	protected void onLoadStudyInfoCompleted(StudyInfoSummaryData response) {
		isLoadingStudyInfo = false;
		// A non-zero status posts a failure event and keeps the previously stored summary.
		if (response.status != 0) {
			EventBus.getDefault().post(
					LoadStudyInfoCompletedEvent.build(false, LoadDataType.Refresh));
		} else {
			studyInfoSummaryData = response;
			EventBus.getDefault().post(
					LoadStudyInfoCompletedEvent
							.build(true, LoadDataType.Refresh, response));
		}
	}

	protected void onLoadStudyInfoError(Exception error) {
		isLoadingStudyInfo = false;
		EventBus.getDefault().post(LoadStudyInfoCompletedEvent.build(false, LoadDataType.Refresh));
	}

	/**
	 * Keeps three lists: serverSubjects holds the response, subjects gets clones that sortSubjects
	 * reorders and edits, and origSubjects gets clones taken after sorting, which the next sort
	 * compares with the next response.
	 */
	protected void onLoadSubjectCompleted(SubjectData response) {
		if (response != null && response.getSubjects() != null && response.getSubjects().size() > 0) {
			serverSubjects = response.getSubjects();
			subjects = new ArrayList<Subject>();
			for (Subject sub : serverSubjects) {
				subjects.add(sub.clone());
			}
			sortSubjects();
			origSubjects = new ArrayList<Subject>();
			for (Subject sub : serverSubjects) {
				origSubjects.add(sub.clone());
			}
		}
		isLoadingSubject = false;
		EventBus.getDefault().post(
				LoadSubjectCompletedEvent.build(true, LoadDataType.Refresh, response));
	}

	protected void onLoadSubjectError(Exception error) {
		isLoadingSubject = false;
		EventBus.getDefault().post(LoadSubjectCompletedEvent.build(false, LoadDataType.Refresh));
	}

	public void setDBSubjects(List<Subject> subjects) {
		dbSubjects = subjects;
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}

	public void sortSubjects() {
		if (subjects != null) {
			List<Subject> tempSubjects = dbSubjects;
			// Without a saved order the server list is used as is. Otherwise the saved list keeps
			// only subjects still on the server, and subjects the server added are appended in
			// server order.
			if (dbSubjects == null || dbSubjects.size() == 0) {
				tempSubjects = subjects;
			} else {
				tempSubjects.retainAll(subjects);
				subjects.removeAll(dbSubjects);
				if (subjects != null && subjects.size() != 0)
					tempSubjects.addAll(subjects);
			}
			String userInterestSubjects = SignInUser.getInstance().getUserThreeSubjects();
			List<Subject> sortSubjects = new ArrayList<Subject>();
			if (userInterestSubjects != null) {
				// The user's chosen ids are comma separated; empty parts and ids that fail to
				// parse are skipped, and matches are collected in the order of the ids.
				String ids[] = userInterestSubjects.split(",");
				for (String strid : ids) {
					if (strid.length() == 0) {
						continue;
					}
					for (Subject subject : tempSubjects) {
						try {
							if (subject.getSubjectId() == Integer.parseInt(strid)) {
								sortSubjects.add(subject);
							}
						} catch (Exception e) {
						}
					}
				}
				// The chosen ids are cleared after use, so they reorder the list only once.
				SignInUser.getInstance().setUserThreeSubjects(null);
			}

			// Chosen subjects move to just after the first entry. Example: [A,B,C,D] with chosen
			// ids of D then B becomes [A,D,B,C].
			if (tempSubjects != null && tempSubjects.size() > 1 && sortSubjects != null && sortSubjects.size() != 0) {
				tempSubjects.removeAll(sortSubjects);
				tempSubjects.addAll(1, sortSubjects);
			}

			// When the previous and current server lists compare equal, only newComing flags that
			// differ at the same position are copied by id; otherwise every server flag is copied
			// onto the matching local subject.
			if (origSubjects != null && serverSubjects != null && CourserUtils.listsEqual(origSubjects, serverSubjects)) {
				for (int i = 0; i < origSubjects.size(); i++) {
					if (origSubjects.get(i).hasNewComing() != serverSubjects.get(i).hasNewComing()) {
						if (tempSubjects != null) {
							for (Subject subject : tempSubjects) {
								if (subject.getSubjectId() == serverSubjects.get(i).getSubjectId()) {
									subject.setNewComing(serverSubjects.get(i).hasNewComing());
								}
							}
						}
					}
				}
			} else if (serverSubjects != null) {
				for (Subject netSubject : serverSubjects) {
					if (tempSubjects != null) {
						for (Subject localSubject : tempSubjects) {
							if (localSubject.getSubjectId() == netSubject.getSubjectId()) {
								localSubject.setNewComing(netSubject.hasNewComing());
							}
						}
					}
				}
			}
			// After this, dbSubjects and subjects refer to the same list, and that order is
			// persisted.
			dbSubjects = tempSubjects;
			cacheSubjectIntoDB();
			subjects = tempSubjects;
		}
	}

	/**
	 * Uses the non-home counter update.
	 */
	public boolean updatedCourseWatchCount(int id, int watchCount, String filterKey) {
		return updatedCourseWatchCount(false, id, watchCount, filterKey);
	}

	/**
	 * Updates the watch count in every cached list, but returns true only if the list under
	 * filterKey reported a change. Because && binds tighter than ||, a change in another key's
	 * list leaves the result as it was; any exception ends the loop and returns the value reached
	 * so far.
	 */
	public boolean updatedCourseWatchCount(boolean isMaster, int id, int watchCount, String filterKey) {
		boolean updated = false;
		if (cachedVideoList != null) {
			try {
				Collection<String> keys = cachedVideoList.keySet();
				for (String key : keys) {
					VideoListData videoList = cachedVideoList.get(key);
					if (videoList != null) {
						// every cached list gets updated, not only the first match
						if (isMaster) {
							updated = videoList.updateHomeWatchCount(id, watchCount)
									&& key.equals(filterKey)
									|| updated;
						} else {
							updated = videoList.updateWatchCount(id, watchCount)
									&& key.equals(filterKey)
									|| updated;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return updated;
	}
}
