/*
 * Receives broadcasts and passes them straight to DorderiaIntentService while keeping the device
 * awake, then reports success as the broadcast result.
 */
package com.dorderia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * The Class DorderiaBroadcastReceiver.
 */
public class DorderiaBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Receives a broadcast message and forwards it to
	 * {@link DorderiaIntentService}.
	 * 
	 * @param context
	 *            the context
	 * @param intent
	 *            the intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		ComponentName comp = new ComponentName(context.getPackageName(),
				DorderiaIntentService.class.getName());
		// setComponent changes the received intent itself to target the service. The wake lock
		// held here lasts until the service calls completeWakefulIntent.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}

}
