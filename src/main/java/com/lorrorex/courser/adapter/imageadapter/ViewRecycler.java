/*
 * Keeps detached page views per view type, keyed by position, for RecyclingPagerAdapter to reuse.
 * setViewTypeCount must run first because it creates the scrap lists. addScrapView stores views,
 * and getScrapView hands them back, preferring one from the same position. moveToScrap moves
 * active views into scrap, then trimScrap caps each list at the number of active views.
 */
package com.lorrorex.courser.adapter.imageadapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
	private View[] activeViews = new View[0];

	private int[] activeKeys = new int[0];

	private SparseArray<View> defaultScrap;

	private SparseArray<View>[] scrapViews;

	private int viewTypeCount;

	/**
	 * Takes the view stored under the same position if there is one. Otherwise it takes the last
	 * entry, which in a SparseArray has the highest key. Either way the view is removed from the
	 * list, and an empty list gives null.
	 */
	static View pollScrapView(SparseArray<View> recycler, int position) {
		int count = recycler.size();
		View item;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				int key = recycler.keyAt(i);
				item = recycler.get(key);
				if ( key == position ) {
					recycler.remove(key);
					return item;
				}
			}
			int index = count - 1;
			item = recycler.valueAt(index);
			recycler.remove(recycler.keyAt(index));
			return item;
		} else {
			return null;
		}
	}
	
	/**
	 * Drops entries from the high-key end until each list holds no more than activeViews.length
	 * views. With no active views, every scrap list is emptied.
	 */
	private void trimScrap() {
        SparseArray[] scraps = scrapViews;
        int active = activeViews.length;
        int typeCount = viewTypeCount;
        
        for (int i = 0; i < typeCount; i++) {
        	SparseArray<View> scrap = scraps[i];
        	int scrapCount = scrap.size();
        	int excess = scrapCount - active;
        	int index = scrapCount -1;
        	
        	for ( int j = 0; j < excess; j++) {
        		scrap.remove(scrap.keyAt(index));
        		index--;
        	}

        }
	}

	/**
	 * With a single type the requested type is ignored. With several types, a type outside the
	 * array gives null rather than an exception.
	 */
	View getScrapView(int position, int type) {
		return viewTypeCount == 1 ? pollScrapView(defaultScrap, position)
				: type >= 0 && type < scrapViews.length ? pollScrapView(
						scrapViews[type], position) : null;
	}

	void moveToScrap() {
		View[] activeViews = this.activeViews;
		int[] activeKeys = this.activeKeys;
		boolean multipleScraps = viewTypeCount > 1;

		SparseArray<View> scrapViews = defaultScrap;

		// Each moved view's slot is cleared to null with key -1, so it cannot be moved twice. The
		// view is stored under its array index i as its position.
		for (int i = activeViews.length - 1; i >= 0; i--) {
			View victim = activeViews[i];

			if (victim != null) {
				int whichScrap = activeKeys[i];
				activeViews[i] = null;
				activeKeys[i] = -1;

				if (isValidType(whichScrap)) {
					if (multipleScraps) {
						scrapViews = this.scrapViews[whichScrap];
					}
					scrapViews.put(i, victim);
					// setAccessibilityDelegate exists from API 14, hence the version check.
					if (Build.VERSION.SDK_INT >= 14) {
						victim.setAccessibilityDelegate(null);
					}
				}
			}
		}

		trimScrap();
	}

	/**
	 * Replaces every scrap list, so any stored views are dropped. defaultScrap becomes the type-0
	 * list.
	 */
	public void setViewTypeCount(int count) {
		if (count < 1) {
			throw new IllegalArgumentException(
					"Can't have a viewTypeCount < 1");
		}
		SparseArray<View>[] scrapViews = new SparseArray[count];
		for (int i = 0; i < count; i++) {
			scrapViews[i] = new SparseArray();
		}
		viewTypeCount = count;
		defaultScrap = scrapViews[0];
		this.scrapViews = scrapViews;
	}

	void addScrapView(View scrap, int position, int viewType) {
		if (viewTypeCount == 1) {
			this.defaultScrap.put(position, scrap);
		} else {
			// Unlike getScrapView, there is no range check here, so viewType must lie in
			// 0..viewTypeCount-1.
			scrapViews[viewType].put(position, scrap);
		}
		if (Build.VERSION.SDK_INT >= 14)
			scrap.setAccessibilityDelegate(null);
	}

	/**
	 * Only negative types are rejected here; a subclass may narrow this.
	 */
	protected boolean isValidType(int whichScrap) {
		return whichScrap >= 0;
	}
}
