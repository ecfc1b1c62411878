/*
 * Checks the SDK's start, test-device registration, lead reporting, lead validation and device
 * profile against a DorderiaBackend started per test on a free local port. Each test gets a fresh
 * Robolectric application, so Dorderia.getInstance hands back a new, uninitialized instance.
 * Network results are awaited with AndroidHost.await, which idles the main looper where Volley
 * answers; backend.events and backend.testDevices show what arrived.
 */
package com.dorderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import backend.DorderiaBackend;

import com.dorderia.base.MktoContants;
import com.dorderia.errors.MktoException;

import dorderia.collector.MktoCollector;

import dorderia.utils.MktoUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DorderiaTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private DorderiaBackend backend;

	private String serverUrl;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system choose a free port, which getPort reads back.
		backend = new DorderiaBackend(0);
		serverUrl = "http://127.0.0.1:" + backend.getPort();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void initializeSdkKeepsItsSettings() {
		Dorderia dorderia = Dorderia.getInstance(app);
		// False here even though the instance exists, because the flag belongs to the instance and
		// only initializeSDK sets it.
		assertFalse(Dorderia.isSDKInitalized());

		dorderia.initializeSDK("123-ABC-456", "s3cret", serverUrl);

		assertTrue(Dorderia.isSDKInitalized());
		assertEquals("123-ABC-456", MktoUtils.readPreference(app, MktoContants.MUNCHKINID));
		// Reads the secret by its literal key, so this also pins that key name.
		assertEquals("s3cret", MktoUtils.readPreference(app, "mkto.secretkey"));
		assertEquals(serverUrl, MktoUtils.readPreference(app, MktoContants.SERVER_URL));
	}

	private DorderiaActivity openTestDeviceLink(String secret) {
		Dorderia.getInstance(app).initializeSDK("123-ABC-456", "s3cret", serverUrl);
		// The secret travels in the link's query; the activity compares it with the one
		// initializeSDK stored.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dorderia://testdevice?secret=" + secret));
		return Robolectric.buildActivity(DorderiaActivity.class, link).setup().get();
	}

	private static EditText nameField(AlertDialog dialog) {
		return (EditText) shadowOf(dialog).getView();
	}

	@Test
	public void testDeviceLinkRegistersTheDeviceWithItsPushToken() throws Exception {
		// A slash in the token, and spaces and an ampersand in the name, check that both values
		// come back unchanged after encoding.
		MktoUtils.writePreference(app, "mkto.push_token", "token/1");
		DorderiaActivity activity = openTestDeviceLink("s3cret");
		AlertDialog dialog = activity.getLastDialog();
		assertTrue(dialog.isShowing());

		nameField(dialog).setText("QA phone & co");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AndroidHost.await(() -> Dorderia.getInstance(app).isDeviceRegistered());

		// Submitting a good name finishes the activity; the name is stored only after the back end
		// answers.
		assertTrue(activity.isFinishing());
		assertEquals("token/1", backend.testDevices.get("QA phone & co"));
		assertEquals("QA phone & co", MktoUtils.readPreference(app, MktoContants.MKTO_DEVICE_NAME));
	}

	@Test
	public void testDeviceWithoutPushTokenIsRegisteredByNameAndFailureIsLogged() throws Exception {
		Dorderia.getInstance(app).initializeSDK("123-ABC-456", "s3cret", serverUrl);
		// The back end refuses an empty name, so the request fails, NETWORK_ERROR is logged and
		// the flag stays false.
		Dorderia.addTestDevice("");
		AndroidHost.await(() -> ShadowLog.getLogsForTag("Dorderia").stream()
				.anyMatch(log -> MktoContants.NETWORK_ERROR.equals(log.msg)));
		assertFalse(Dorderia.getInstance(app).isDeviceRegistered());

		Dorderia.addTestDevice("Lab");
		AndroidHost.await(() -> Dorderia.getInstance(app).isDeviceRegistered());
		// No push token is stored, so the name-only path is used and the back end records an empty
		// token.
		assertEquals("", backend.testDevices.get("Lab"));
	}

	@Test
	public void testDeviceLinkRefusesEmptyNameAndWrongSecret() {
		DorderiaActivity activity = openTestDeviceLink("s3cret");
		nameField(activity.getLastDialog()).setText("");
		activity.getLastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog refuses an empty name with a field error and stays open.
		assertEquals("Please enter valid device name", nameField(activity.getLastDialog()).getError());
		assertFalse(activity.isFinishing());

		DorderiaActivity wrong = openTestDeviceLink("guess");
		// A wrong secret finishes the activity at once, and no dialog is ever shown.
		assertTrue(wrong.isFinishing());
		assertNull(wrong.getLastDialog());
	}

	@Test
	public void associatedLeadReachesTheBackEnd() throws Exception {
		Dorderia dorderia = Dorderia.getInstance(app);
		dorderia.initializeSDK("123-ABC-456", "s3cret", serverUrl);
		DorderiaLead lead = new DorderiaLead();
		lead.setFirstName("Ada");
		lead.setEmail("ada@example.com");

		dorderia.associateLead(lead);
		AndroidHost.await(() -> !backend.events.isEmpty());

		JSONObject event = new JSONObject(backend.events.get(0));
		assertEquals("associate_lead", event.getString("event"));
		assertEquals("123-ABC-456", event.getString(MktoContants.MUNCHKINID));
		assertEquals("Ada", event.getJSONObject("lead").getString(DorderiaLead.KEY_FIRST_NAME));
		assertEquals("ada@example.com", event.getJSONObject("lead").getString(DorderiaLead.KEY_EMAIL));
		// deviceinfo carries the MktoCollector profile, checked here by its model field.
		assertTrue(event.getJSONObject(MktoContants.DEVICEINFO).has("model"));
	}

	@Test
	public void leadTruncatesLongValuesAndRefusesBadEmail() throws Exception {
		DorderiaLead lead = new DorderiaLead();
		// 250 and 201 characters both come back as 200, so the cap is 200; a null value leaves no
		// key.
		lead.setCity("x".repeat(250));
		lead.setCustomField("company", "y".repeat(201));
		lead.setLastName(null);
		assertEquals(200, lead.getString(DorderiaLead.KEY_CITY).length());
		assertEquals(200, lead.getString("company").length());
		assertFalse(lead.has(DorderiaLead.KEY_LAST_NAME));
		try {
			// A bad email throws MktoException and leaves no email key behind.
			lead.setEmail("not an email");
			fail();
		} catch (MktoException expected) {
			assertFalse(lead.has(DorderiaLead.KEY_EMAIL));
		}
	}

	@Test
	public void deviceProfileDescribesTheDevice() throws Exception {
		JSONObject profile = MktoCollector.getProfile(app);
		assertEquals(android.os.Build.MODEL, profile.getString("model"));
		assertEquals("normal", profile.getJSONObject("hardware").getJSONObject("screen").getString("screen-size"));
		assertEquals("android_phone", profile.getJSONObject("hardware").getJSONObject("screen").getString("device_type"));
		// 35 is the SDK level Robolectric runs this test at.
		assertEquals(35, profile.getJSONObject("software").getInt("sdk_int"));
		assertTrue(profile.getBoolean("network_info"));
		assertFalse(profile.getBoolean("new_install"));
		assertTrue(profile.getJSONObject("location").has("country"));
		// A null context gives an empty profile instead of an exception.
		assertEquals(0, MktoCollector.getProfile(null).length());
	}
}
