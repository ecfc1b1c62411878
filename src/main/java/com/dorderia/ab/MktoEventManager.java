/*
 * Builds each SDK event as a JSON body and POSTs it through the shared Volley queue to the stored
 * server URL plus the report endpoint. The public methods only choose an event name, an optional
 * campaign id and an optional extra key and value, and all of them go through report. The push
 * token and sender id set by initPushEvent live in this one manager and ride along on every later
 * report until clearPushEvent. When getManager builds a new manager for another application
 * context, they start out null again.
 */
package com.dorderia.ab;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorderia.base.MktoContants;
import com.dorderia.network.volley.VolleySingleton;

import dorderia.collector.MktoCollector;
import dorderia.utils.MktoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the SDK's events to the Dorderia back end.
 */
public class MktoEventManager {

	/** The manager. */
	private static MktoEventManager mManager;

	/** The application context. */
	private final Context mContext;

	/** The push token, while initPushEvent holds it. */
	private String mPushToken;

	/** The sender id, while initPushEvent holds it. */
	private String mSenderId;

	private MktoEventManager(Context context) {
		mContext = context;
	}

	/**
	 * Gets the event manager of the application.
	 * 
	 * @param context
	 *            the context
	 * @return the manager
	 */
	public static synchronized MktoEventManager getManager(Context context) {
		Context appContext = context.getApplicationContext();
		// Same rule as Dorderia.getInstance: a different application context gets a new manager,
		// and that manager has no push fields set.
		if (mManager == null || mManager.mContext != appContext) {
			mManager = new MktoEventManager(appContext);
		}
		return mManager;
	}

	/**
	 * Reports that the user tapped a campaign's push.
	 */
	public void reportPushTapped(long campaignId) {
		report("push_tapped", campaignId, null, null);
	}

	/**
	 * Reports that a campaign's push was shown.
	 */
	public void pushDelivered(long campaignId) {
		report("push_delivered", campaignId, null, null);
	}

	/**
	 * Makes the reports that follow carry the push token and the sender id.
	 */
	public void initPushEvent(String pushToken, String senderId) {
		mPushToken = pushToken;
		mSenderId = senderId;
	}

	/**
	 * Reports the push token of a test device.
	 */
	public void reportPushToken(String pushToken) {
		// The token goes in under the same key that report fills from mPushToken; the extra key is
		// put last, so this argument wins.
		report("push_token", 0, MktoContants.PUSH_TOKEN, pushToken);
	}

	/**
	 * Stops the reports from carrying a push token and a sender id.
	 */
	public void clearPushEvent() {
		mPushToken = null;
		mSenderId = null;
	}

	/**
	 * Sends the user's lead data.
	 */
	public void reportLead(JSONObject lead) {
		report("associate_lead", 0, "lead", lead);
	}

	/**
	 * POSTs an event as JSON to the back end's report endpoint.
	 * 
	 * @param campaignId
	 *            the event's campaign, or 0 for none
	 * @param key
	 *            the key of a value that the event carries, or null
	 */
	private void report(String event, long campaignId, String key, Object value) {
		try {
			JSONObject body = new JSONObject();
			body.put(MktoContants.MUNCHKINID,
					MktoUtils.readPreference(mContext, MktoContants.MUNCHKINID));
			body.put("event", event);
			// Only positive ids are sent; 0, which the non-campaign events pass, leaves the field
			// out.
			if (campaignId > 0) {
				body.put(MktoContants.MKTO_CAMPAGIGN_ID, campaignId);
			}
			body.put(MktoContants.DEVICEINFO, MktoCollector.getProfile(mContext));
			// putOpt skips a null key or value, so after clearPushEvent these fields are absent
			// rather than null.
			body.putOpt(MktoContants.PUSH_TOKEN, mPushToken);
			body.putOpt(MktoContants.SENDER_ID, mSenderId);
			body.putOpt(key, value);

			// The answer is parsed as a JSON object, so a reply that is not JSON reaches the error
			// listener even when the POST itself succeeded.
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, MktoUtils.readPreference(mContext,
							MktoContants.SERVER_URL)
							+ MktoContants.REPORT_ENDPOINT, body,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							MktoUtils.writeDebugLog("Reported " + response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							MktoUtils.writeError(MktoContants.NETWORK_ERROR);
						}
					});
			VolleySingleton.getInstance(mContext).getRequestQueue().add(request);
		} catch (JSONException e) {
			MktoUtils.writeError("Failed to report " + event);
		}
	}
}
