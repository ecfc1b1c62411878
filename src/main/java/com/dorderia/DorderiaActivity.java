/*
 * Acts as a short-lived, see-through screen that handles two kinds of launch and then closes
 * itself. When the intent carries a campaign id from a tapped push notification, onCreate reports
 * the tap to MktoEventManager. It then opens the first non-empty action URL through performAction,
 * or falls back to the app's own launcher intent. Any other launch is treated as a deep link:
 * checkDeeplink reads the "secret" query parameter using getQueryParameterNames and compares it
 * with the stored "mkto.secretkey" preference. A match on an unregistered device opens a dialog
 * that names the test device. Every path ends in finish(), either at once or from a dialog button.
 */
package com.dorderia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorderia.ab.MktoEventManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import dorderia.utils.MktoUtils;

/**
 * The Class DorderiaActivity.
 */
public class DorderiaActivity extends Activity {

	// Broadcast Key and Message
	/** The app update reciver. */
	final String APP_UPDATE_RECIVER = "com.dorderia.updates";

	/** The Constant ALERTMESSAGE. */
	private static final String ALERTMESSAGE = "Want to add %s as test";

	/** The Constant ALERTDIALOGHEADING. */
	private static final String ALERTDIALOGHEADING = "Test Device";

	/** The Constant SECRET. */
	private static final String SECRET = "secret";

	/** The Constant INVALID_INPUT. */
	private static final String INVALID_INPUT = "Please enter valid device name";

	/** The test device dialog. */
	private AlertDialog alt;

	/** The url secret key. */
	private String urlSecretKey;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The translucent theme keeps this pass-through screen from drawing an opaque window over
		// what was on screen before.
		setTheme(android.R.style.Theme_Translucent);
		Intent intent = getIntent();
		// Only the presence of the extra chooses the push path; its value is read on the next
		// line, where 0 is returned if it is not stored as a long.
		boolean hasDorderia = intent.hasExtra("mkto.campaignId");

		if (hasDorderia) {
			long campaignId = intent.getLongExtra("mkto.campaignId", 0);

			MktoUtils.writeInfo("User tapped on campagion with id :"
					+ campaignId);
			// The tap is reported before any action runs, so it is counted even when the action
			// URL later fails to open.
			MktoEventManager.getManager(getApplicationContext())
					.reportPushTapped(campaignId);

			// Actions are tried in a fixed order: primary, then buttons 1, 2 and 3. Only the first
			// non-empty one opens; with primary empty and both button.1 and button.2 set, only
			// button.1 opens.
			if (!TextUtils.isEmpty(intent.getStringExtra("mkto.primary"))) {
				performAction(intent.getStringExtra("mkto.primary"));
				MktoUtils.writeInfo("Push tapped, mkto.primary action selected");
			} else if (!TextUtils.isEmpty(intent.getStringExtra("mkto.button.1"))) {
				performAction(intent.getStringExtra("mkto.button.1"));
				MktoUtils
						.writeInfo("Push tapped, mkto.button.1 action selected");
			} else if (!TextUtils.isEmpty(intent.getStringExtra("mkto.button.2"))) {
				performAction(intent.getStringExtra("mkto.button.2"));
				MktoUtils
						.writeInfo("Push tapped, mkto.button.2 action selected");
			} else if (!TextUtils.isEmpty(intent.getStringExtra("mkto.button.3"))) {
				performAction(intent.getStringExtra("mkto.button.3"));
				MktoUtils
						.writeInfo("Push tapped, mkto.button.3 action selected");
			} else {
				// Any exception from looking up or starting the launcher intent is logged, and the
				// finally block still closes this activity.
				try {
					PackageManager manager = getApplication()
							.getPackageManager();
					Intent appIntent = manager
							.getLaunchIntentForPackage(getApplication()
									.getPackageName());
					startActivity(appIntent);
				} catch (Exception e) {
					MktoUtils.writeError("Failed to get launch action");
				} finally {
					finish();
				}

			}

		} else {

			/* Handle the test device deep link */
			Uri data = intent.getData();
			// A null URI is accepted here; checkDeeplink logs it and finishes.
			checkDeeplink(data);
		}

	}// end of oncreate

	/**
	 * Perform action.
	 *
	 * @param url
	 *            the url
	 */
	private void performAction(String url) {
		// An ACTION_VIEW intent built from the URL starts whatever activity handles that URI, and
		// a failure to start it is only logged. finish() runs in every case, so this screen never
		// stays open after handing off.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (Exception e) {
			MktoUtils
					.writeError("Failed to perform Action recived from push notification.");
		} finally {
			finish();
		}
	}

	/**
	 * Check deeplink.
	 *
	 * @param data
	 *            the data
	 */
	private void checkDeeplink(Uri data) {
		if (data != null) {
			// urlSecretKey is assigned only when a parameter literally named "secret" exists;
			// otherwise the field keeps its earlier value, which is null on first use.
			Set<String> queries = getQueryParameterNames(data);

			if (queries.contains(SECRET))
				urlSecretKey = data.getQueryParameter(SECRET);

			// The dialog opens only when the secrets match and the device is not yet registered.
			// Every other outcome closes the activity at once.
			if (isAuthenticatedSecrete(urlSecretKey)) {
				if (Dorderia.getInstance(this).isDeviceRegistered()) {
					finish();

				} else {

					// The activity stays open here; only the dialog's buttons call finish().
					showAlertDialgForDeviceName();
				}

			} else {
				finish();
			}
		} else {
			MktoUtils.writeError("Invalid or Null application context");
			finish();
		}

	}

	/**
	 * Checks if is authenticated secrete.
	 *
	 * @param urlSecretKey
	 *            the url secret key
	 * @return true, if is authenticated secrete
	 */
	private boolean isAuthenticatedSecrete(String urlSecretKey) {

		// A null key never matches. A null stored preference never matches either, because
		// equals(null) returns false.
		return urlSecretKey != null
				&& urlSecretKey.equals(MktoUtils.readPreference(this,
						"mkto.secretkey"));

	}

	/**
	 * Show alert dialg for device name.
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialgForDeviceName() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(ALERTDIALOGHEADING);
		alert.setMessage(String.format(ALERTMESSAGE,
				MktoUtils.getDeviceName()));
		// Back presses and outside taps cannot dismiss the dialog, so the screen ends only through
		// Yes or No.
		alert.setCancelable(false);

		final EditText editText = new EditText(this);

		editText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		editText.setText(MktoUtils.getDeviceName());
		alert.setView(editText);

		// The Yes listener is null here and is attached in onShow instead. This stops the dialog
		// from closing on its own, so empty input can keep it open with an error shown.
		alert.setPositiveButton("Yes", null);

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
				finish();
			}
		});
		alt = alert.create();
		alt.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				// getButton returns the button only after the dialog has been shown, which is why
				// this runs inside onShow.
				Button b = alt.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// Non-empty text registers the test device and closes both screens. Empty
						// text leaves the dialog up with INVALID_INPUT shown on the field.
						if (!TextUtils.isEmpty(editText.getText().toString())) {
							Dorderia
									.addTestDevice(editText.getText().toString());

							finish();
							alt.dismiss();
						} else {
							editText.setError(INVALID_INPUT);
						}
					}
				});
			}
		});
		alt.show();
	}

	/**
	 * Get a set of the names of all query parameters. Iterating over the set
	 * will return the names in order of their first occurrence.
	 * 
	 * @return the query parameter names, or an empty set if the uri is opaque
	 *         or has no query
	 */

	private Set<String> getQueryParameterNames(Uri uri) {

		// An opaque URI such as "mailto:x" has no hierarchical query to split.
		if (uri.isOpaque()) {
			MktoUtils.writeError("Invalid uri or uri is Opaque");
			return Collections.emptySet();
		}

		String query = uri.getEncodedQuery();
		if (query == null || TextUtils.isEmpty(query)) {
			return Collections.emptySet();
		}

		// LinkedHashSet keeps names in first-seen order and drops repeats. For "a=1&b&a=2" the
		// loop reads "a" (end 3, '=' at 1), then "b" (no '=' before the '&' at 5, so the name runs
		// to 5), then "a" again at 6, which gives {a, b}.
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;

			int separator = query.indexOf('=', start);
			// The '=' that is found may belong to a later pair, or may be missing. In either case
			// the whole segment up to the '&' is the name.
			if (separator > end || separator == -1) {
				separator = end;
			}

			// A leading or doubled '&' produces an empty name here. A trailing '&' ends the loop
			// without adding one, because start then equals the length.
			String name = query.substring(start, separator);
			// Names are percent-decoded, so an encoded "secret" still matches the plain constant.
			names.add(Uri.decode(name));

			// Move start to end of name.
			start = end + 1;
		} while (start < query.length());

		return Collections.unmodifiableSet(names);
	}

	/**
	 * Gets the last dialog.
	 *
	 * @return the last dialog
	 */
	public AlertDialog getLastDialog() {
		// Returns null until showAlertDialgForDeviceName has run.
		return alt;
	}
}// end of class
