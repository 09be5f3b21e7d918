/*
 * Keeps a locally stored copy of server-supplied entry data (main entries, footer entries, one
 * activity entry and a page style) and serves it back from the database. updateEntryData takes the
 * new data and at once deletes the stored categories that the new data leaves empty. It then calls
 * preloadImages, which waits 1.5 seconds on the main handler and asks the image loader to fetch
 * every icon and background. When the shared success counter reaches the number of images queued,
 * persistEntryData replaces each non-empty stored category on the thread pool. getEntryData reads
 * the rows back once and keeps the result until resetEntryData clears both the incoming and the
 * cached data.
 */
package com.lorrorex.courser.util;

import android.graphics.Bitmap;
import android.view.View;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.db.EntryItemDao;
import com.lorrorex.courser.db.ImageInfoDao;
import com.lorrorex.courser.db.PageStyleItemDao;
import com.lorrorex.courser.model.contact.EntryData;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.PageStyleItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EntryCacheHelper {

	/**
	 * Created lazily by the synchronized getInstance, so all callers share one set of counters and
	 * one copy of the data.
	 */
	private static EntryCacheHelper instance;
	
	/**
	 * Latest data passed to updateEntryData. persistEntryData reads this field again when the
	 * downloads finish, so if a later update arrives first, the later data is what gets written.
	 */
	private EntryData entryData;
	/**
	 * Snapshot built from the database by getEntryData. updateEntryData does not refresh it; only
	 * resetEntryData discards it.
	 */
	private EntryData cachedEntryData;
	
	/**
	 * downloadCount is set to the number of queued images just before loading starts, and
	 * downloadSuccessCount rises once per completed or cancelled load; persistence starts when the
	 * two are equal. updateEntryData sets both back to zero.
	 */
	private int downloadSuccessCount = 0;
	private int downloadCount = 0;
	
	public synchronized static EntryCacheHelper getInstance() {
		if (instance == null) {
			instance = new EntryCacheHelper();
		}
		return instance;
	}

	/**
	 * The loaded bitmap is not kept here; ImageLoaderHelper.loadImage caches it in memory and on
	 * disk. Completed and cancelled loads both count toward downloadCount, while a failed load is
	 * only logged and does not advance the count. Example: with 3 queued images, the third
	 * callback to onLoadingComplete or onLoadingCancelled calls persistEntryData.
	 */
	private void downloadImage(ImageInfo imageInfo) {
		if (imageInfo != null) {
			ImageLoaderHelper.getInstance().loadImage(imageInfo.url, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					LogUtils.debug("EntryCheckHelper", "onLoadingStarted");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LogUtils.debug("EntryCheckHelper", "onLoadingFailed = " + imageUri);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					++downloadSuccessCount;
					if (downloadSuccessCount == downloadCount) {
						persistEntryData();
					}
					LogUtils.debug("EntryCheckHelper", "downloadSuccessCount = " + downloadSuccessCount +";downloadCount:" + downloadCount);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					++downloadSuccessCount;
					if (downloadSuccessCount == downloadCount) {
						persistEntryData();
					}
				}
				
			});
		}
	}
	
	/**
	 * Deletes every stored entry of the default type, together with its entry and highlight icon
	 * rows, and leaves other types alone. A database error propagates at once, so rows after the
	 * failing one stay in place.
	 */
	private void clearMainEntries() throws SQLException {
		EntryItemDao dao = new EntryItemDao(CourserApplication.getAppContext());
		ImageInfoDao imageInfoDao = new ImageInfoDao(CourserApplication.getAppContext());
		List<EntryItem> items = dao.queryAll();
		if (items != null) {
			for (EntryItem item : items) {
				if (item != null && item.getType() == EntryItem.ENTRY_TYPE_DEFAULT) {
					if (item.getEntryIcon() != null) {
						imageInfoDao.delete2(item.getEntryIcon());
					}
					if (item.getHighlightIcon() != null) {
						imageInfoDao.delete2(item.getHighlightIcon());
					}
					
					dao.delete2(item);
				}
			}
		}
	}

	/**
	 * Same steps as clearMainEntries, applied to footer-type rows.
	 */
	private void clearFooterEntries() throws SQLException {
		EntryItemDao dao = new EntryItemDao(CourserApplication.getAppContext());
		ImageInfoDao imageInfoDao = new ImageInfoDao(CourserApplication.getAppContext());
		List<EntryItem> items = dao.queryAll();
		if (items != null) {
			for (EntryItem item : items) {
				if (item != null && item.getType() == EntryItem.ENTRY_TYPE_FOOTER) {
					if (item.getEntryIcon() != null) {
						imageInfoDao.delete2(item.getEntryIcon());
					}
					if (item.getHighlightIcon() != null) {
						imageInfoDao.delete2(item.getHighlightIcon());
					}
					
					dao.delete2(item);
				}
			}
		}
	}
	
	/**
	 * Same steps as clearMainEntries, applied to activity-type rows.
	 */
	private void clearActivityEntries() throws SQLException {
		EntryItemDao dao = new EntryItemDao(CourserApplication.getAppContext());
		ImageInfoDao imageInfoDao = new ImageInfoDao(CourserApplication.getAppContext());
		List<EntryItem> items = dao.queryAll();
		if (items != null) {
			for (EntryItem item : items) {
				if (item != null && item.getType() == EntryItem.ENTRY_TYPE_ACTIVITY) {
					if (item.getEntryIcon() != null) {
						imageInfoDao.delete2(item.getEntryIcon());
					}
					if (item.getHighlightIcon() != null) {
						imageInfoDao.delete2(item.getHighlightIcon());
					}
					
					dao.delete2(item);
				}
			}
		}
	}
	
	/**
	 * Deletes each stored page style row along with its background image row.
	 */
	private void clearPageStyles() throws SQLException {
		PageStyleItemDao dao = new PageStyleItemDao(CourserApplication.getAppContext());
		ImageInfoDao imageInfoDao = new ImageInfoDao(CourserApplication.getAppContext());
		List<PageStyleItem> items = dao.queryAll();
		if (items != null) {
			for (PageStyleItem item : items) {
				if (item != null) {
					dao.delete2(item);
				}
				
				if (item.user_home_background_image != null) {
					imageInfoDao.delete2(item.user_home_background_image);
				}
			}
		}
	}
	
	/**
	 * Resets both counters, stores the new data, and deletes on the calling thread every stored
	 * category that the new data leaves empty. Categories that have content are replaced later by
	 * persistEntryData. Main and footer lists count as empty when null or of size 0; the activity
	 * entry and page style count as empty only when null. Null data wipes all four categories and
	 * starts no image loading. Each clear has its own try, so one failure does not stop the rest.
	 */
	public void updateEntryData(EntryData entryData) {
		downloadCount = 0;
		downloadSuccessCount = 0;
		this.entryData = entryData;
		if (this.entryData == null) {
			try {
				clearPageStyles();
			} catch (SQLException e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
			try {
				clearMainEntries();
			} catch (SQLException e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
			try {
				clearActivityEntries();
			} catch (SQLException e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
			try {
				clearFooterEntries();
			} catch (SQLException e) {
				if (LogUtils.debugEnabled) {
					e.printStackTrace();
				}
			}
		} else {
			if (this.entryData.getPageStyleItem() == null) {
				try {
					clearPageStyles();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			
			List<EntryItem> items = this.entryData.getEntries();
			if (items == null || items.size() == 0) {
				try {
					clearMainEntries();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			
			if (this.entryData.getActivity_entries() == null) {
				try {
					clearActivityEntries();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			
			List<EntryItem> footerItems = this.entryData.getFooterEntries();
			if (footerItems == null || footerItems.size() == 0) {
				try {
					clearFooterEntries();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			
			// Non-empty categories are written only after this preload reaches its count.
			preloadImages();
		}
	}
	
	/**
	 * Collects the entry and highlight icons of main and footer entries, only the entry icon of
	 * the activity entry, and the page-style background. After 1500 ms it sets downloadCount on
	 * the main handler and starts every load. Example: two main entries with both icons, no
	 * activity entry, one footer with one icon, and a background give downloadCount 6. If nothing
	 * is collected, persistEntryData runs directly, so empty categories are still cleared.
	 */
	public void preloadImages() {
		if (entryData != null) {
			final List<ImageInfo> imageList = new ArrayList<ImageInfo>();
			List<EntryItem> items = entryData.getEntries();
			if (items != null) {
				for (EntryItem item : items) {
					ImageInfo icon = item.getEntryIcon();
					if (icon != null) {
						imageList.add(icon);
					}
					
					icon = item.getHighlightIcon();
					if (icon != null) {
						imageList.add(icon);
					}
				}
			}
			
			EntryItem activityEntry = entryData.getActivity_entries();
			if (activityEntry != null) {
				ImageInfo icon = activityEntry.getEntryIcon();
				if (icon != null) {
					imageList.add(icon);
				}
			}
			
			items = entryData.getFooterEntries();
			if (items != null) {
				for (EntryItem item : items) {
					ImageInfo icon = item.getEntryIcon();
					if (icon != null) {
						imageList.add(icon);
					}
					
					icon = item.getHighlightIcon();
					if (icon != null) {
						imageList.add(icon);
					}
					
				}
			}
			
			if (entryData.getPageStyleItem() != null && entryData.getPageStyleItem().user_home_background_image != null) {
				imageList.add(entryData.getPageStyleItem().user_home_background_image);
			}
			
			CourserApplication.getMainHandler().postDelayed( new Runnable() {
				@Override
				public void run() {
					// Assigned inside the delayed task before any load starts, so the completion
					// callbacks compare against the final total.
					downloadCount = imageList.size();
					if (downloadCount > 0) {
						for (ImageInfo imageInfo : imageList) {
							downloadImage(imageInfo);
						}
					} else {
						persistEntryData();
					}
				}
			}, 1500);
		}
	}
	
	/**
	 * Returns the cached snapshot if there is one; otherwise builds a new one from all stored
	 * entry rows, sorted by type into the main list, the footer list and a single activity entry.
	 * The last activity row found wins, and an empty EntryItem stands in when there is none. Only
	 * the first stored page style is used. On a database error, the partly filled object is still
	 * cached and returned.
	 */
	public synchronized EntryData getEntryData() {
		if (cachedEntryData != null) {
			return cachedEntryData;
		}
		
		cachedEntryData = new EntryData();
		try {
			EntryItemDao entryItemDao = new EntryItemDao(CourserApplication.getAppContext());
			List<EntryItem> items = entryItemDao.queryAll();
			List<EntryItem> entries =  new ArrayList<EntryItem>();
			List<EntryItem> footerEntries =  new ArrayList<EntryItem>();
			EntryItem activityEntry = new EntryItem();
			if (items != null && items.size() > 0) {
				for (EntryItem item : items) {
					switch (item.getType()) {
					case EntryItem.ENTRY_TYPE_DEFAULT:
						entries.add(item);
						break;
					case EntryItem.ENTRY_TYPE_FOOTER:
						footerEntries.add(item);
						break;
					case EntryItem.ENTRY_TYPE_ACTIVITY:
						activityEntry = item;
						break;
					default:
						break;
					}
				}
			}
			
			cachedEntryData.setEntries(entries);
			cachedEntryData.setFooterEntries(footerEntries);
			cachedEntryData.setActivity_entries(activityEntry);
			
			PageStyleItemDao pageStyleItemDao = new PageStyleItemDao(CourserApplication.getAppContext());
			List<PageStyleItem> pageStyleItems = pageStyleItemDao.queryAll();
			if (pageStyleItems != null && pageStyleItems.size() > 0) {
				cachedEntryData.setPageStyleItem(pageStyleItems.get(0));
			}
			
		} catch (SQLException e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
		}
		return cachedEntryData;
	}
	
	/**
	 * Clearing cachedEntryData makes the next getEntryData read the database again. Clearing
	 * entryData makes preloadImages and persistEntryData do nothing until new data arrives.
	 */
	public void resetEntryData() {
		entryData = null;
		cachedEntryData = null;
	}
	
	/**
	 * Deletes page styles and main and footer entries; activity entries stay in the database.
	 */
	public void clearPersistedEntries() {
		try {
			clearPageStyles();
		} catch (SQLException e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
		}
		try {
			clearMainEntries();
		} catch (SQLException e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
		}
		try {
			clearFooterEntries();
		} catch (SQLException e) {
			if (LogUtils.debugEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each of the four categories, a non-empty value is written on the thread pool: that type
	 * is cleared first, then the new rows are inserted with their type set. An empty value is
	 * cleared right away on the calling thread. The lists are copied before queuing, so later
	 * changes to entryData's lists do not alter what is inserted.
	 */
	protected void persistEntryData() {
		if (entryData != null) {
			
			if (entryData.getEntries() != null && entryData.getEntries().size() > 0) {
				final List<EntryItem> entries = new ArrayList<EntryItem>(entryData.getEntries());
				ThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						try {
							clearMainEntries();
							EntryItemDao dao = new EntryItemDao(CourserApplication.getAppContext());
							for (EntryItem entry : entries) {
								// Setting the type here lets clearMainEntries find the row again
								// and lets getEntryData sort it into the main list.
								entry.setType(EntryItem.ENTRY_TYPE_DEFAULT);
								dao.insert(entry);
							}
						} catch (Exception e) {
							if (LogUtils.debugEnabled) {
								e.printStackTrace();
							}
						}
					}
				});
				
			} else {
				try {
					clearMainEntries();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			
			if (entryData.getActivity_entries() != null) {
				final EntryItem activityEntry = entryData.getActivity_entries();
				ThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						try {
							clearActivityEntries();
							EntryItemDao dao = new EntryItemDao(CourserApplication.getAppContext());
							// The activity type puts this row into getEntryData's single activity
							// slot.
							activityEntry.setType(EntryItem.ENTRY_TYPE_ACTIVITY);
							dao.insert(activityEntry);
						} catch (Exception e) {
							if (LogUtils.debugEnabled) {
								e.printStackTrace();
							}
						}
					}
				});
				
			} else {
				try {
					clearActivityEntries();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			
			if (entryData.getFooterEntries() != null && entryData.getFooterEntries().size() > 0) {
				final List<EntryItem> footerEntries = new ArrayList<EntryItem>(entryData.getFooterEntries());
				ThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						try {
							clearFooterEntries();
							EntryItemDao dao = new EntryItemDao(CourserApplication.getAppContext());
							for (EntryItem entry : footerEntries) {
								// The footer type puts these rows into getEntryData's footer list.
								entry.setType(EntryItem.ENTRY_TYPE_FOOTER);
								dao.insert(entry);
							}
						} catch (Exception e) {
							if (LogUtils.debugEnabled) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				try {
					clearFooterEntries();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
			
			if (entryData.getPageStyleItem() != null) {
				final PageStyleItem pageStyleItem = entryData.getPageStyleItem();
				ThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						try {
							clearPageStyles();
							PageStyleItemDao dao = new PageStyleItemDao(CourserApplication.getAppContext());
							// Uses the page style taken when the task was queued.
							dao.insert(pageStyleItem);
						} catch (Exception e) {
							if (LogUtils.debugEnabled) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				try {
					clearPageStyles();
				} catch (SQLException e) {
					if (LogUtils.debugEnabled) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
