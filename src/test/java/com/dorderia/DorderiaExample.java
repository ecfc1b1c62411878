/*
 * Runs the SDK's whole flow once against a real back end named by -Ddorderia.server and prints
 * what happened: start, GCM registration, one push, tapping it, and joining as a test device
 * through a link. initializeSDK comes first because every later step reads the server URL and
 * munchkin id from preferences. The link's secret must equal the one passed to initializeSDK, or
 * the activity finishes without a dialog. -Ddorderia.payload and -Ddorderia.device replace the
 * push payload and the device name.
 */
package com.dorderia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: plays the app and GCM around the SDK, with Robolectric as Android, against
 * the back end at -Ddorderia.server. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class DorderiaExample {

	/**
	 * The cid is the campaign id, the big_text style adds expanded text, and the one sub-action
	 * becomes one button.
	 */
	private static final String PAYLOAD = "{\"cid\":42,\"title\":\"Spring sale\",\"message\":\"Half off today\","
			+ "\"style\":\"big_text\",\"big_text\":\"Half off everything in the store, today only.\","
			+ "\"action\":\"https://example.com/sale\","
			+ "\"sub_actions\":[{\"action_name\":\"Shop\",\"action\":\"https://example.com/shop\"}]}";

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Dorderia dorderia = Dorderia.getInstance(app);
		dorderia.initializeSDK("123-ABC-456", "example-secret", System.getProperty("dorderia.server"));

		AndroidHost.deliverGcm(app, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "example-gcm-token"));
		AndroidHost.deliverGcm(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("vs", System.getProperty("dorderia.payload", PAYLOAD)));

		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Application.NOTIFICATION_SERVICE);
		for (Notification shown : shadowOf(notifications).getAllNotifications()) {
			System.out.println("Notification: title=" + shown.extras.get(Notification.EXTRA_TITLE)
					+ ", text=" + shown.extras.get(Notification.EXTRA_TEXT)
					+ ", style=" + shown.extras.get(Notification.EXTRA_TEMPLATE));
			// A notification without buttons has null actions, hence the empty array.
			for (Notification.Action button : shown.actions == null ? new Notification.Action[0] : shown.actions) {
				System.out.println("  button: " + button.title);
			}
			// Builds the SDK's activity from the intent saved in the content PendingIntent, as a
			// tap would. Robolectric records the activity it starts instead of opening it, and
			// when nothing is recorded the line prints "nothing".
			DorderiaActivity tapped = Robolectric.buildActivity(DorderiaActivity.class,
					shadowOf(shown.contentIntent).getSavedIntent()).create().get();
			Intent opened = shadowOf(tapped).getNextStartedActivity();
			System.out.println("Tapped the notification: it opened " + (opened == null ? "nothing" : opened.toUri(0)));
		}

		DorderiaActivity link = Robolectric.buildActivity(DorderiaActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("dorderia://testdevice?secret=example-secret"))).setup().get();
		AlertDialog dialog = link.getLastDialog();
		((EditText) shadowOf(dialog).getView()).setText(System.getProperty("dorderia.device", "Example phone"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Registration answers asynchronously. This idles the looper until the success callback
		// sets the flag, and fails after ten seconds if the server never accepts.
		AndroidHost.await(dorderia::isDeviceRegistered);
		System.out.println("Test device registered: " + dorderia.isDeviceRegistered());
	}
}
