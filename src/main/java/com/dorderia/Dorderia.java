/*
 * Keeps one SDK object per application context, stores the setup values in the SDK's preference
 * file, and sends test-device registrations and lead reports to the back end. getInstance has to
 * run first, since the static methods read the current instance. initializeSDK has to run before
 * any request, since addTestDevice and MktoEventManager read the server URL and munchkin id back
 * from preferences. Registration is asynchronous: the flag that isDeviceRegistered reads is
 * written only when the back end answers successfully.
 */
package com.dorderia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorderia.ab.MktoEventManager;
import com.dorderia.base.MktoContants;
import com.dorderia.network.volley.VolleySingleton;

import dorderia.utils.MktoUtils;

/**
 * The entry point of the Dorderia SDK.
 */
public class Dorderia {

	/** The instance. */
	private static Dorderia mInstance;

	/** The application context. */
	private final Context mContext;

	/** Set once initializeSDK has run. */
	private boolean mInitialized;

	private Dorderia(Context context) {
		mContext = context;
	}

	/**
	 * Gets the instance of the application.
	 * 
	 * @param context
	 *            the context
	 * @return the instance
	 */
	public static synchronized Dorderia getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance. The new one starts with
		// mInitialized false even though its preferences may already hold settings.
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new Dorderia(appContext);
		}
		return mInstance;
	}

	/**
	 * Starts the SDK: keeps the munchkin id, the secret key that test device
	 * links are checked against, and the back end's base URL.
	 * 
	 * @param munchkinId
	 *            the munchkin id
	 * @param secretKey
	 *            the app's secret key
	 * @param serverUrl
	 *            the Dorderia back end's base URL
	 */
	public void initializeSDK(String munchkinId, String secretKey,
			String serverUrl) {
		MktoUtils.writePreference(mContext, MktoContants.MUNCHKINID, munchkinId);
		MktoUtils.writePreference(mContext, MktoContants.APPSECRET, secretKey);
		MktoUtils.writePreference(mContext, MktoContants.SERVER_URL, serverUrl);
		mInitialized = true;
		MktoUtils.writeInfo("Dorderia SDK initialized");
	}

	/**
	 * Checks if the SDK was initialized.
	 * 
	 * @return true, once initializeSDK has run
	 */
	public static boolean isSDKInitalized() {
		// Reads only the in-memory flag, so it is false for a fresh instance until initializeSDK
		// runs on it, whatever the preferences hold.
		return mInstance != null && mInstance.mInitialized;
	}

	/**
	 * Checks if the device is registered as a test device.
	 * 
	 * @return true, if it is
	 */
	public boolean isDeviceRegistered() {
		return MktoUtils.readPreference(mContext,
				MktoContants.MKTO_DEVICE_ADDED_FOR_TEST, false);
	}

	/**
	 * Registers this device as a test device at the back end, with the push
	 * token when one is kept.
	 * 
	 * @param name
	 *            the device name
	 */
	public static void addTestDevice(final String name) {
		// Needs getInstance to have run, since the context comes from the current instance.
		final Context context = mInstance.mContext;
		String pushToken = MktoUtils.readPreference(context,
				MktoContants.PUSH_TOKEN);
		// An empty or missing token picks the name-only path. Both values go through Uri.encode,
		// so a name such as "QA phone & co" travels as QA%20phone%20%26%20co and its ampersand
		// stays part of the value.
		String path = TextUtils.isEmpty(pushToken) ? String.format(
				MktoContants.ADD_TEST_DEVICE_GET, Uri.encode(name)) : String
				.format(MktoContants.ADD_TEST_DEVICE_WITH_PUSH_GET,
						Uri.encode(name), Uri.encode(pushToken));

		// The path is appended to the stored base URL as it is, with no separator added between
		// them.
		StringRequest request = new StringRequest(Request.Method.GET,
				MktoUtils.readPreference(context, MktoContants.SERVER_URL)
						+ path, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a successful answer marks the device and keeps its name; on an
						// error nothing is stored and isDeviceRegistered stays false.
						MktoUtils.writePreference(context,
								MktoContants.MKTO_DEVICE_ADDED_FOR_TEST, true);
						MktoUtils.writePreference(context,
								MktoContants.MKTO_DEVICE_NAME, name);
						MktoUtils.writeInfo("Device added for test: " + name);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MktoUtils.writeError(MktoContants.NETWORK_ERROR);
					}
				});
		VolleySingleton.getInstance(context).getRequestQueue().add(request);
	}

	/**
	 * Sends the user's lead data to the back end.
	 * 
	 * @param lead
	 *            the lead
	 */
	public void associateLead(DorderiaLead lead) {
		// reportLead takes a JSONObject, so the lead is sent as JSON under the "lead" key.
		MktoEventManager.getManager(mContext).reportLead(lead);
	}
}
