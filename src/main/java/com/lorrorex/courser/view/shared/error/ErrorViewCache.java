package com.lorrorex.courser.view.shared.error;

import android.content.Context;

public class ErrorViewCache {
	private static DefaultErrorView cachedErrorView;

	private ErrorViewCache() {
	}

	/**
	 * Creates one DefaultErrorView on the first call. Later calls return it whatever context is
	 * passed.
	 */
	public static BaseErrorView getErrorView(Context context) {
		if (cachedErrorView == null) {
			cachedErrorView = new DefaultErrorView(context);
		}
		return cachedErrorView;
	}
	
}
