/*
 * Holds one process-wide Volley queue built on the first caller's application context, and ignores
 * later context arguments. Every SDK request, whichever Dorderia or MktoEventManager instance
 * sends it, shares this queue and its main-thread callbacks.
 */
package com.dorderia.network.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue that the SDK sends its requests through.
 */
public class VolleySingleton {

	/** The instance. */
	private static VolleySingleton mInstance;

	/** The request queue. */
	private final RequestQueue mRequestQueue;

	private VolleySingleton(Context context) {
		// The application context keeps the queue from holding on to an Activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Gets the instance, making it on the first call.
	 * 
	 * @param context
	 *            the context
	 * @return the instance
	 */
	public static synchronized VolleySingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleySingleton(context);
		}
		return mInstance;
	}

	/**
	 * Gets the request queue.
	 * 
	 * @return the request queue
	 */
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
