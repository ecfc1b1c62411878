/*
 * Runs on the IntentService worker thread and handles intents passed on by
 * DorderiaBroadcastReceiver, sorting them into GCM registration results and incoming push
 * messages. A push message is parsed from the "vs" extra as JSON. If its campaign id is positive
 * and the SDK is initialized, it is shown as a notification and reported as delivered. A
 * registration result stores the push token, or clears it when the device was unregistered. After
 * either branch, the receiver's wake lock is released.
 */
package com.dorderia;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorderia.ab.MktoEventManager;

import dorderia.push.MktoPushMessage;
import dorderia.utils.MktoUtils;

import org.json.JSONObject;

/**
 * The Class DorderiaIntentService.
 */
public class DorderiaIntentService extends IntentService {

	/** The Constant NOTIFICATION_ID. */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Instantiates a new dorderia intent service.
	 */
	public DorderiaIntentService() {
		// This name labels the worker thread the IntentService creates.
		super("MktoIntentService");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();

		// Actions other than these two are not handled, but the wake lock is still released after
		// the if-chain.
		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			onRegistrationIntent(intent);
		} else if (action
				.equals("com.google.android.c2dm.intent.RECEIVE")) {
			onNotificationIntent(intent);
		}

		/* Release the wake lock held by the receiver. */
		DorderiaBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * On notification intent.
	 * 
	 * @param intent
	 *            the intent
	 */
	private void onNotificationIntent(Intent intent) {

		// This holds the service's lock while one message is parsed and shown.
		synchronized (this) {
			Bundle extras = intent.getExtras();
			MktoUtils.writeDebugLog(String.valueOf(extras));

			if (extras != null) {

				/* The Dorderia payload is carried in the "vs" extra */
				String message = extras.getString("vs");
				// A missing or empty payload returns quietly, before the "Received" log line.
				if (TextUtils.isEmpty(message)) {
					return;
				}

				MktoUtils.writeInfo("Received a push notification.");

				try {
					JSONObject pushObject = new JSONObject(message);

					// optLong gives 0 when "cid" is absent or not a number, so the check below
					// rejects both cases.
					long campaignId = pushObject
							.optLong("cid");

					if (campaignId > 0) {

						MktoUtils
								.writeInfo("Received a new campaign with id :"
										+ campaignId);
						Context context = getApplicationContext();

						// Before SDK initialization the message is dropped, with no notification
						// and no delivery report.
						if (Dorderia.isSDKInitalized()) {
							new MktoPushMessage(pushObject).showNotification(
									context, campaignId);

							// Delivery is reported only after showNotification has returned
							// without throwing.
							MktoEventManager.getManager(context).pushDelivered(
									campaignId);
						}
					} else {
						MktoUtils
								.writeError("Failed to get campaign id from Dorderia push message");
					}
				} catch (Exception ex) {
					MktoUtils.writeError("Failed to unpack Dorderia push message.");
				}
			}
		}
	}

	/**
	 * On registration intent.
	 * 
	 * @param intent
	 *            the intent
	 */
	private void onRegistrationIntent(Intent intent) {
		String registration = intent
				.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		// Set when the device has been unregistered from GCM.
		String unregistered = intent
				.getStringExtra("unregistered");

		Context context = getApplicationContext();

		String senderId = MktoUtils.readPreference(context,
				"mkto.sender_id");

		// An error extra takes priority, even when a registration id is also present.
		if (error != null) {

			MktoUtils.writeError("Failed to register gcm: " + error);

		} else if (!TextUtils.isEmpty(registration)) {

			MktoEventManager eventManager = MktoEventManager
					.getManager(context);
			// The token is always passed to initPushEvent, but it is only reported to the server
			// once the device is registered.
			eventManager.initPushEvent(registration, senderId);

			if (Dorderia.getInstance(this).isDeviceRegistered()) {

				eventManager.reportPushToken(registration);
			}

			if (MktoUtils.isInDebugMode(context)) {
				MktoUtils.writeInfo("pushToken_" + registration);
			}

			MktoUtils
					.writeInfo("Received a push token from GCM, registering device with Dorderia");
			// The token is stored under "mkto.push_token", the key that the unregistered branch
			// clears.
			MktoUtils.writePreference(context,
					"mkto.push_token", registration);
		} else if (!TextUtils.isEmpty(unregistered)) {

			MktoUtils.writeInfo("Unregistered device from GCM");

			// Unregistering clears both the stored token and the push event state.
			MktoUtils.clearPreference(context,
					"mkto.push_token");
			MktoEventManager.getManager(context).clearPushEvent();
		}

	}
}
