/*
 * Checks the GCM path under Robolectric: registration broadcasts that keep or clear the push
 * token, and payloads in the "vs" extra that become notifications. Deliveries and taps are
 * reported to a local DorderiaBackend. Every broadcast goes through AndroidHost.deliverGcm, which
 * runs the SDK's intent service on a worker thread. Shown notifications come from Robolectric's
 * NotificationManager shadow and reported events from backend.events. startBackend only binds the
 * SDK to the app, so each test decides when initializeSDK runs, and the pre-start case relies on
 * that.
 */
package com.dorderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import backend.DorderiaBackend;

import com.dorderia.base.MktoContants;
import com.sun.net.httpserver.HttpServer;

import dorderia.utils.MktoUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private DorderiaBackend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new DorderiaBackend(0);
		Dorderia.getInstance(app); // this app's SDK, not started yet
	}

	private void startSdk() {
		Dorderia.getInstance(app).initializeSDK("123-ABC-456", "s3cret",
				"http://127.0.0.1:" + backend.getPort());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	/** Delivers a push and gives the notifications shown since the test began. */
	private List<Notification> push(String payload) throws Exception {
		AndroidHost.deliverGcm(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("vs", payload));
		// The shadow keeps every notification posted in this test, so a second push in the same
		// test adds to the list.
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private JSONObject awaitEvent(String name) throws Exception {
		// The marker matches the compact text JSONObject.toString writes, with no spaces; the
		// first matching event is returned.
		String marker = "\"event\":\"" + name + "\"";
		AndroidHost.await(() -> backend.events.stream().anyMatch(e -> e.contains(marker)));
		return new JSONObject(backend.events.stream().filter(e -> e.contains(marker)).findFirst().get());
	}

	@Test
	public void pushTokenIsKeptReportedForTestDeviceAndClearedOnUnregister() throws Exception {
		startSdk();
		// Set first so the registration comes from a test device, the case push_token is reported
		// for.
		MktoUtils.writePreference(app, MktoContants.MKTO_DEVICE_ADDED_FOR_TEST, true);
		AndroidHost.deliverGcm(app, registration("registration_id", "gcm-token-1"));
		// The registration_id extra is kept under the "mkto.push_token" preference.
		assertEquals("gcm-token-1", MktoUtils.readPreference(app, "mkto.push_token"));
		assertEquals("gcm-token-1", awaitEvent("push_token").getString(MktoContants.PUSH_TOKEN));
		Dorderia.getInstance(app).associateLead(new DorderiaLead());
		// Later events carry the token too, since registration also fills the event manager's push
		// fields.
		assertEquals("gcm-token-1", awaitEvent("associate_lead").getString(MktoContants.PUSH_TOKEN));

		// Clearing first makes awaitEvent find the new lead event and not the earlier one.
		backend.events.clear();
		// An unregistered extra clears the stored token. Because report skips null fields, the
		// next lead then has no token.
		AndroidHost.deliverGcm(app, registration("unregistered", "com.dorderia"));
		assertNull(MktoUtils.readPreference(app, "mkto.push_token"));
		Dorderia.getInstance(app).associateLead(new DorderiaLead());
		assertFalse(awaitEvent("associate_lead").has(MktoContants.PUSH_TOKEN));
	}

	@Test
	public void normalPushIsShownAndReported() throws Exception {
		startSdk();
		List<Notification> shown = push("{\"cid\":7,\"title\":\"Sale\",\"message\":\"Half off\",\"action\":\"https://example.com/sale\"}");

		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Half off", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent body = shadowOf(notification.contentIntent).getSavedIntent();
		// The content intent carries the action URL under MKTO_PRIMARY and cid 7 as the campaign
		// id.
		assertEquals("https://example.com/sale", body.getStringExtra(MktoContants.MKTO_PRIMARY));
		assertEquals(7, body.getLongExtra(MktoContants.MKTO_CAMPAGIGN_ID, 0));
		// Delivery is reported with the same campaign id.
		assertEquals(7, awaitEvent("push_delivered").getLong(MktoContants.MKTO_CAMPAGIGN_ID));
	}

	@Test
	public void bigTextPushShowsItsText() throws Exception {
		startSdk();
		Notification notification = push("{\"cid\":8,\"message\":\"m\",\"style\":\"big_text\",\"big_text\":\"All the details\"}").get(0);
		assertEquals("All the details", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// With no title in the payload, the app's label is used.
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()),
				notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void bigPicturePushShowsTheDownloadedPicture() throws Exception {
		startSdk();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 3 PNG is served from a loopback server on a free port. The SDK downloads it while
		// handling the push, so the style is already set when deliverGcm returns.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.createContext("/sale.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();
		try {
			Notification notification = push("{\"cid\":9,\"style\":\"big_picture\",\"big_picture_url\":\"http://127.0.0.1:"
					+ images.getAddress().getPort() + "/sale.png\"}").get(0);
			assertEquals(Notification.BigPictureStyle.class.getName(),
					notification.extras.getString(Notification.EXTRA_TEMPLATE));
		} finally {
			images.stop(0);
		}
	}

	@Test
	public void eachControlKeepsItsOwnIntent() throws Exception {
		startSdk();
		Notification notification = push("{\"cid\":10,\"action\":\"https://example.com/a\",\"sub_actions\":["
				+ "{\"action_name\":\"Buy\",\"action\":\"https://example.com/buy\"},"
				+ "{\"action_name\":\"Later\",\"action\":\"https://example.com/later\"},"
				+ "{\"action_name\":\"Share\",\"action\":\"https://example.com/share\"},"
				+ "{\"action_name\":\"Save\",\"action\":\"https://example.com/save\"}]}").get(0);

		// Four sub-actions give three buttons, in payload order.
		assertEquals(3, notification.actions.length);
		assertEquals("Buy", notification.actions[0].title);
		// Each PendingIntent is sent, then read back. Button 1 still holds its own URL under
		// MKTO_BUTTON_1 and button 2 under MKTO_BUTTON_2, so no intent replaced another's extras.
		notification.contentIntent.send();
		notification.actions[0].actionIntent.send();
		notification.actions[1].actionIntent.send();
		assertEquals("https://example.com/later", shadowOf(notification.actions[1].actionIntent)
				.getSavedIntent().getStringExtra(MktoContants.MKTO_BUTTON_2));
		assertEquals("https://example.com/buy", shadowOf(notification.actions[0].actionIntent)
				.getSavedIntent().getStringExtra(MktoContants.MKTO_BUTTON_1));
	}

	@Test
	public void nothingIsShownBeforeStartOrWithoutPayloadOrCampaign() throws Exception {
		// Before initializeSDK the push is dropped.
		assertTrue(push("{\"cid\":11,\"title\":\"t\"}").isEmpty());
		startSdk();
		// An empty payload and a cid of 0 are dropped too.
		assertTrue(push("").isEmpty());
		assertTrue(push("{\"cid\":0,\"title\":\"t\"}").isEmpty());
		// None of the three pushes reported an event.
		assertTrue(backend.events.isEmpty());
	}

	@Test
	public void tapOpensTheActionOrLaunchesTheAppAndIsReported() throws Exception {
		startSdk();
		Notification withAction = push("{\"cid\":12,\"action\":\"https://example.com/sale\"}").get(0);
		// Building the activity from the saved content intent plays a tap: it opens the action
		// with ACTION_VIEW, finishes, and reports push_tapped with the campaign id.
		DorderiaActivity tapped = Robolectric.buildActivity(DorderiaActivity.class,
				shadowOf(withAction.contentIntent).getSavedIntent()).create().get();
		Intent opened = shadowOf(tapped).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/sale", opened.getDataString());
		assertTrue(tapped.isFinishing());
		assertEquals(12, awaitEvent("push_tapped").getLong(MktoContants.MKTO_CAMPAGIGN_ID));

		// The app that includes the SDK has a launcher activity.
		ComponentName launcher = new ComponentName(app, "com.dorderia.app.MainActivity");
		// Registering a launcher with a MAIN/LAUNCHER filter lets the package manager resolve the
		// app's launch intent.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
		// Without an action, the tap starts the launcher activity instead.
		Notification withoutAction = push("{\"cid\":13}").get(0);
		DorderiaActivity launched = Robolectric.buildActivity(DorderiaActivity.class,
				shadowOf(withoutAction.contentIntent).getSavedIntent()).create().get();
		assertEquals(launcher, shadowOf(launched).getNextStartedActivity().getComponent());
	}
}
