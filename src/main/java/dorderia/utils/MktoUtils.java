/*
 * Static helpers for logging under the one tag "Dorderia", typed reads and writes on a single
 * private preferences file, and snapshots of device facts such as build, network and locale. The
 * preference helpers are how settings pass between classes: initializeSDK writes them and the
 * senders read them back by key.
 */
package dorderia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging, preferences and device helpers shared by the SDK.
 */
public final class MktoUtils {

	/** The log tag. */
	private static final String TAG = "Dorderia";

	/** The one preferences file of the SDK. */
	private static final String PREFERENCES = "dorderia_preferences";

	private MktoUtils() {
	}

	/**
	 * Logs information.
	 */
	public static void writeInfo(String message) {
		Log.i(TAG, message);
	}

	/**
	 * Logs an error.
	 */
	public static void writeError(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Logs a debug message.
	 */
	public static void writeDebugLog(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Logs a warning.
	 */
	public static void writelog(String message) {
		Log.w(TAG, message);
	}

	private static SharedPreferences getPreferences(Context context) {
		// Every key shares this one file; reading a key with the other type's method makes
		// SharedPreferences throw ClassCastException.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Reads a string preference.
	 * 
	 * @return the value, or null when it was never written
	 */
	public static String readPreference(Context context, String key) {
		// Null is how callers see an unset string, as in the empty-token check of addTestDevice.
		return getPreferences(context).getString(key, null);
	}

	/**
	 * Reads a boolean preference.
	 * 
	 * @return the value, or defaultValue when it was never written
	 */
	public static boolean readPreference(Context context, String key,
			boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * Writes a string preference.
	 */
	public static void writePreference(Context context, String key,
			String value) {
		// commit writes synchronously, so the next read in this or another class already sees the
		// value; putString with null removes the key.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Writes a boolean preference.
	 */
	public static void writePreference(Context context, String key,
			boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes a preference.
	 */
	public static void clearPreference(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	/**
	 * Checks if the app is debuggable.
	 */
	public static boolean isInDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Gets the device name: the manufacturer, then the model.
	 */
	public static String getDeviceName() {
		// Avoids naming the maker twice: maker "Maker" with model "Maker X1" gives "Maker X1", and
		// with model "X1" also gives "Maker X1". The prefix check is case-sensitive.
		if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
			return Build.MODEL;
		}
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Checks if the text is an email address.
	 */
	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Gets the software profile: the OS version and the build.
	 */
	public static JSONObject getBuildInfo() throws JSONException {
		JSONObject software = new JSONObject();
		software.put("os", "android");
		software.put("os_version", Build.VERSION.RELEASE);
		software.put("sdk_int", Build.VERSION.SDK_INT);
		software.put("build_id", Build.ID);
		return software;
	}

	/**
	 * Checks if the device has a connected network.
	 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Gets where the device is set to be: its country, language and time
	 * zone.
	 */
	public static JSONObject getLocationJSON(Context context)
			throws JSONException {
		// The app's current configuration locale, not the system default, supplies country and
		// language, while the time zone is the default zone's ID.
		Locale locale = context.getResources().getConfiguration().locale;
		JSONObject location = new JSONObject();
		location.put("country", locale.getCountry());
		location.put("language", locale.getLanguage());
		location.put("timezone", TimeZone.getDefault().getID());
		return location;
	}
}
