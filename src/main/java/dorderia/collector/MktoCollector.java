/*
 * Gathers device facts into JSON objects for reporting. getProfile is the entry point: it combines
 * build fields, a small screen object from getHWProfile(Context, Resources), and values from
 * MktoUtils, including the stored new-user flag. The helpers map Android Configuration and
 * DisplayMetrics codes to short string labels, falling back to "unknown" or an empty string for
 * codes they do not list. The second getHWProfile overload builds a fuller hardware object from
 * the same helpers.
 */
package dorderia.collector;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dorderia.base.MktoContants;

import java.util.Locale;

import dorderia.utils.MktoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MktoCollector {

	/**
	 * Device Profile collector
	 */
	public static JSONObject getProfile(Context mCtx) {
		// Returned empty when the context is null; if a step throws, the keys already put stay and
		// the rest are missing, since the catch only logs.
		JSONObject profile = new JSONObject();

		if (mCtx != null) {
			try {
				Resources mResources = mCtx.getResources();

				profile.put("manufacturer", Build.MANUFACTURER);

				profile.put("model", Build.MODEL);

				profile.put("hardware", getHWProfile(mCtx, mResources));

				profile.put("software", MktoUtils.getBuildInfo());

				profile.put("network_info", MktoUtils.haveInternet(mCtx));

				profile.put("location", MktoUtils.getLocationJSON(mCtx));

				// Defaults to false when no new-user preference has been written.
				profile.put("new_install",
						MktoUtils.readPreference(mCtx, MktoContants.MKTO_NEWUSER, false));

			} catch (Exception e) {
				MktoUtils.writelog("Failed to capture device state");
			}
		}
		return profile;
	}

	private static JSONObject getHWProfile(Context mCtx, Resources resources)
			throws JSONException {

		// Produces {"screen": {"screen-size": ..., "device_type": ...}}, and both values come from
		// the same size bits of screenLayout.
		JSONObject hardware = new JSONObject();

		JSONObject screen = new JSONObject();

		Configuration configuration = resources.getConfiguration();

		screen.put("screen-size", getScreenSize(configuration));

		screen.put("device_type", getDeviceType(configuration));

		hardware.put("screen", screen);

		return hardware;
	}

	public static String getScreenSize(Configuration configuration) {
		String screenSize = "";
		// Masking keeps only the size bits of screenLayout; an undefined size matches no case and
		// yields an empty string.
		switch (Configuration.SCREENLAYOUT_SIZE_MASK & configuration.screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenSize = "small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenSize = "normal";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenSize = "large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			screenSize = "xlarge";
			break;
		}
		return screenSize;
	}

	/**
	 * Gets the generic configuration for the hardware
	 * 
	 * @param configuration
	 * @param displayMetrics
	 * @return Configuration information
	 */
	static JSONObject getHWProfile(Configuration configuration,
			DisplayMetrics displayMetrics) throws Exception {
		JSONObject hardware = new JSONObject();
		hardware.put("fontScale", configuration.fontScale);
		// A zero mcc or mnc means the value is undefined, so the key is left out rather than
		// written as 0.
		if (configuration.mcc != 0) {
			hardware.put("mcc", configuration.mcc);
		}
		if (configuration.mnc != 0) {
			hardware.put("mnc", configuration.mnc);
		}

		JSONObject screen = new JSONObject();
		screen.put("screen-size", getScreenSize(configuration));
		screen.put("diagonal-length", getDiagonalLength(displayMetrics));
		screen.put("xdpi", Double.toString(displayMetrics.xdpi));
		screen.put("ydpi", Double.toString(displayMetrics.ydpi));
		screen.put("pixel-density", getScreenDensity(displayMetrics));
		hardware.put("screen", screen);

		// KEYBOARD_UNDEFINED and any other code fall to the default and are reported as "unknown".
		switch (configuration.keyboard) {
		case Configuration.KEYBOARD_12KEY: {
			hardware.put("keyboard", "12key");
			break;
		}
		case Configuration.KEYBOARD_NOKEYS: {
			hardware.put("keyboard", "nokeys");
			break;
		}
		case Configuration.KEYBOARD_QWERTY: {
			hardware.put("keyboard", "qwerty");
			break;
		}
		default: {
			hardware.put("keyboard", "unknown");
		}
		}

		switch (configuration.navigation) {
		case Configuration.NAVIGATION_DPAD: {
			hardware.put("nav", "dpad");
			break;
		}
		case Configuration.NAVIGATION_NONAV: {
			hardware.put("nav", "nonav");
			break;
		}
		case Configuration.NAVIGATION_TRACKBALL: {
			hardware.put("nav", "trackball");
			break;
		}
		case Configuration.NAVIGATION_WHEEL: {
			hardware.put("nav", "wheel");
			break;
		}
		default: {
			hardware.put("nav", "unknown");
		}
		}

		// No default branch: an orientation code other than the three listed leaves the
		// "orientation" key absent.
		switch (configuration.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE: {
			hardware.put("orientation", "landscape");
			break;
		}
		case Configuration.ORIENTATION_PORTRAIT: {
			hardware.put("orientation", "portrait");
			break;
		}
		case Configuration.ORIENTATION_UNDEFINED: {
			hardware.put("orientation", "unknown");
			break;
		}
		}

		hardware.put("touch", getTouchMech(configuration));

		return hardware;
	}

	/**
	 * Returns the diagonal length in inches
	 * 
	 * @param metrics
	 * @return diagonal length
	 */
	private static String getDiagonalLength(DisplayMetrics metrics) {
		// Pixels divided by dots per inch gives inches per axis. Example: 1080 px at 400 xdpi is
		// 2.7 and 1920 px at 400 ydpi is 4.8, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.507 and
		// the result is "5.51".
		double x = metrics.widthPixels / metrics.xdpi;
		double y = metrics.heightPixels / metrics.ydpi;
		double diag = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		// Locale.US keeps a dot as the decimal separator whatever the device locale is.
		return String.format(Locale.US, "%1$.2f", diag);
	}

	/**
	 * Return the screen density class
	 * 
	 * @param metrics
	 * @return screen density
	 */
	private static String getScreenDensity(DisplayMetrics metrics) {
		String density = "";
		// Only the five listed density buckets are named; any other densityDpi value, higher ones
		// included, returns an empty string.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			density = "ldpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = "mdpi";
			break;
		case DisplayMetrics.DENSITY_TV:
			density = "tvdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density = "xhdpi";
			break;
		}
		return density;
	}

	/**
	 * Gets the touch mechanism
	 * 
	 * @param configuration
	 * @return type of touchscreen
	 */
	public static String getTouchMech(Configuration configuration) {
		// Starts as "unknown" so TOUCHSCREEN_UNDEFINED and unlisted codes fall through to it.
		String retVal = "unknown";

		switch (configuration.touchscreen) {
		case Configuration.TOUCHSCREEN_FINGER: {
			retVal = "finger";
			break;
		}
		case Configuration.TOUCHSCREEN_NOTOUCH: {
			retVal = "notouch";
			break;
		}
		case Configuration.TOUCHSCREEN_STYLUS: {
			retVal = "stylus";
			break;
		}
		}
		return retVal;
	}

	private static String getDeviceType(Configuration configuration) {
		String retVal = "unknown";

		// Same size bits as getScreenSize: small, normal and large count as phone, xlarge as
		// tablet, and an undefined size stays "unknown".
		switch (Configuration.SCREENLAYOUT_SIZE_MASK & configuration.screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		case Configuration.SCREENLAYOUT_SIZE_LARGE: {

			retVal = "android_phone";
			break;
		}
		case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
			retVal = "android_tablet";
			break;
		}
		}
		return retVal;
	}

}
