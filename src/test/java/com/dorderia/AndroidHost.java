/*
 * Drives Robolectric's main looper and the SDK's GCM path for the tests. Every push or
 * registration goes through deliverGcm, so the started service runs off the main thread. Every
 * wait goes through await, because Volley's callbacks run only when the main looper is idled.
 */
package com.dorderia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Plays Android's part for the tests and the example: delivers GCM broadcasts, runs the service
 * that they start on a worker thread as Android does, and idles the main looper, where Volley
 * answers.
 */
final class AndroidHost {

	private AndroidHost() {
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any idling, so one that already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Sends a GCM broadcast to the manifest's receiver and handles the service it starts. */
	static void deliverGcm(Application app, Intent gcm) throws InterruptedException {
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		DorderiaIntentService service = Robolectric.buildService(DorderiaIntentService.class, started)
				.create().get();
		// A separate thread plays IntentService's worker. Meanwhile await keeps idling the main
		// looper so work the service posts there can finish, and it returns when the thread ends.
		Thread worker = new Thread(() -> service.onHandleIntent(started));
		worker.start();
		await(() -> !worker.isAlive());
	}
}
