/*
 * Caches the discover card layout in one shared instance. Every key requests the same fixed URL,
 * so the key only decides which cache slot the response goes into.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.contact.DiscoverCard;
import com.lorrorex.courser.network.GsonRequest;

/**
 * 数据类
 */
public class DiscoverCardModel extends com.lorrorex.courser.model.base.DetailBaseModel<DiscoverCard> {

	private DiscoverCardModel() {
	}

	private static class DiscoverCardModelHolder {
		public static DiscoverCardModel instance = new DiscoverCardModel();

		public static void reset() {
			if (instance != null) {
				instance.cancel();
				instance.clear();
				instance = new DiscoverCardModel();
			}
		}
	}

	public static DiscoverCardModel getInstance() {
		return DiscoverCardModelHolder.instance;
	}

	public static void reset() {
		DiscoverCardModelHolder.reset();
	}

	protected String getAPIUrl() {
		// Ignores any key and always returns the same layout URL.
		return ApiUrls.layoutDiscoverCardsUrl;
	}

	/**
	 * Reads the cached card under the same key used to load it.
	 */
	public DiscoverCard getDiscoverCard(String cacheKey) {
		return getData(cacheKey);
	}

	@Override
	protected GsonRequest<DiscoverCard> getDataRequest(String cacheKey, Listener<DiscoverCard> listener,
			ErrorListener errorListener) {
		return new GsonRequest<DiscoverCard>(Request.Method.GET, getAPIUrl(), DiscoverCard.class, null, listener,
				errorListener);
	}
}
