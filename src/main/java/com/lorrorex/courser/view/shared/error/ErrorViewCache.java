package com.lorrorex.courser.view.shared.error;

import android.content.Context;

public class ErrorViewCache {

	private ErrorViewCache() {
	}

	/**
	 * Creates a new DefaultErrorView for the given context on every call.
	 */
	public static BaseErrorView getErrorView(Context context) {
		return new DefaultErrorView(context);
	}
	
}
