package com.norsalio.activity.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, made by MyApplication at start-up.
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	/** Starts a new queue; a queue from an earlier start is stopped first. */
	public static void init(Context context) {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(context);
	}
}
