package dorderia.push;

import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * The SDK's name for the support library's WakefulBroadcastReceiver.
 */
public abstract class MktoWakefulBroadcastReceiver extends
		WakefulBroadcastReceiver {
}
