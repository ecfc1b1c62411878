/*
 * Turns a push payload JSON into a system notification. The constructor copies the payload fields
 * and stamps the creation time; showNotification then fills an empty title from the app label and
 * the icon from the app info, and picks the builder path on API 16 and newer or the legacy
 * Notification path below it. Each tap target is a PendingIntent to DorderiaActivity carrying an
 * action value and the campaign id, and every notification is posted with id 0.
 */
package dorderia.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.dorderia.DorderiaActivity;
import com.dorderia.base.MktoContants;
import com.dorderia.network.volley.VolleySingleton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import dorderia.utils.MktoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MktoPushMessage {

	private String message;

	private String title;

	// Framework drawable resource id used until the app icon is known
	private int defaultIcon = android.R.drawable.sym_def_app_icon;

	private String bigPictureUrl;

	private String bigText;

	private long time;

	/**
	 * Falls back to NORMAL; only BIG_PICTURE and BIG_TEXT change how the notification is built.
	 */
	private VesselPushStyle style = VesselPushStyle.NORMAL;

	private String action;

	private JSONArray subActions;

	public MktoPushMessage(JSONObject payload) {

		// optString gives "" for a missing key, so the title is "" rather than null here, which
		// still lets showNotification replace it with the app label.
		setTitle(payload.optString("title"));

		setMessage(payload.optString("message"));

		String noti_style = payload.optString("style");

		// Example: "BIG_TEXT" gives BIG_TEXT, while "banner" or "" gives NORMAL.
		style = (noti_style == null) ? VesselPushStyle.NORMAL : VesselPushStyle
				.fromString(noti_style);

		bigText = payload.optString("big_text");

		bigPictureUrl = payload.optString("big_picture_url");

		// Used as the timestamp only by the legacy path; the builder path stamps the current time
		// when shown.
		time = System.currentTimeMillis();

		setAction(payload.optString("action"));

		// Null when the payload has no "sub_actions" array, which skips the action buttons.
		subActions = payload.optJSONArray("sub_actions");
	}

	long getTime() {
		return time;
	}

	void setTime(long time) {
		this.time = time;
	}

	public String getAction() {
		return action;
	}

	void setAction(String action) {
		this.action = action;
	}

	int getDefaultIcon() {
		return defaultIcon;
	}

	void setDefaultIcon(int defaultIcon) {
		// ApplicationInfo.icon is 0 when the app declares no icon; ignoring non-positive ids keeps
		// the framework default.
		if (defaultIcon > 0) {
			this.defaultIcon = defaultIcon;
		}
	}

	public String getBitPictureUrl() {
		return bigPictureUrl;
	}

	void setBitPictureUrl(String bitPictureUrl) {
		this.bigPictureUrl = bitPictureUrl;
	}

	String getBigText() {
		return bigText;
	}

	void setBigText(String bigText) {
		this.bigText = bigText;
	}

	String getTitle() {
		return title;
	}

	void setTitle(CharSequence appLabel) {
		// Sets the title only while it is empty, so a non-empty payload title wins over the app
		// label passed later. Example: payload title "Sale" stays "Sale", while payload title ""
		// becomes the app label.
		if (TextUtils.isEmpty(title) && appLabel != null) {
			this.title = appLabel.toString();
		}
	}

	String getMessage() {
		return message;
	}

	void setMessage(String message) {
		this.message = message;
	}

	@SuppressLint("NewApi")
	private Notification runBuilder(Notification.Builder builder) {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? builder.getNotification() : builder
				.build();
	}

	private PendingIntent getDorderiaBroadcastIntent(Context mContext,
			final String action, final String param, final long campaignId) {
		// The value is stored under the control's own key (mkto.primary or mkto.button.N), so the
		// activity can tell which control was tapped; an empty value adds no such extra.
		Intent intent = new Intent(mContext, DorderiaActivity.class);
		if (!TextUtils.isEmpty(param))
			intent.putExtra(action, param);

		intent.putExtra(MktoContants.MKTO_CAMPAGIGN_ID, campaignId);

		intent.setAction(MktoContants.MKTO_DUMMY_ACTION);
		// SINGLE_TOP delivers the intent to an existing top instance of the activity instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A request code per control keeps each control's PendingIntent from canceling another's.
		return PendingIntent.getActivity(mContext, action.hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private Bitmap getImage(Context mContext, String imageURL) {
		try {
			RequestQueue mRequestQueue = VolleySingleton.getInstance(mContext)
					.getRequestQueue();
			// The future is both success and error listener, so get() blocks until Volley delivers
			// either the bitmap or the error.
			RequestFuture<Bitmap> mFuture = RequestFuture.newFuture();

			ImageRequest mRequest = new ImageRequest(imageURL, mFuture, 0, 0,
					null, mFuture);

			mRequestQueue.add(mRequest);

			return mFuture.get();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			MktoUtils.writeError("Failed to download image");
		}
		// Null on any failure, including interruption; the caller then skips the picture style.
		return null;
	}

	public void showNotification(Context mContext, final long campaignId) {
		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					mContext.getPackageName(), 0);

			setTitle(pm.getApplicationLabel(appInfo));

			setDefaultIcon(appInfo.icon);

		} catch (PackageManager.NameNotFoundException e) {
			// Title and icon then keep their payload and framework default values.
			MktoUtils.writeError("Failed to get application info");
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			showPushHoneyCombAndbelow(mContext, campaignId);
		} else {
			showPushHoneyCombAndAbove(mContext, campaignId);
		}
	}

	@SuppressLint("NewApi")
	public void showPushHoneyCombAndAbove(Context mContext,
			final long campaignId) {

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = getDorderiaBroadcastIntent(mContext,
				MktoContants.MKTO_PRIMARY, action, campaignId);

		Notification.Builder builder = new Notification.Builder(mContext)
				.setTicker(getTitle()).setWhen(System.currentTimeMillis())
				.setContentTitle(getTitle()).setContentText(getMessage())
				.setContentIntent(contentIntent)
				.setSmallIcon(getDefaultIcon());

		// The picture is used only when the style is BIG_PICTURE and a URL is present; with an
		// empty URL the BIG_TEXT branch is not reached either, so the notification stays plain, as
		// it does after a failed download.
		if (!TextUtils.isEmpty(getBitPictureUrl())
				&& style == VesselPushStyle.BIG_PICTURE) {

			// Downloads synchronously, so this call waits on the network before the notification
			// is posted.
			Bitmap bitmapIcon = getImage(mContext, getBitPictureUrl());

			if (bitmapIcon != null) {
				builder.setStyle(new Notification.BigPictureStyle()
						.bigPicture(bitmapIcon));
			}
		} else if (style == VesselPushStyle.BIG_TEXT) {
			builder.setStyle(new Notification.BigTextStyle()
					.setSummaryText(getMessage()).setBigContentTitle(getTitle())
					.bigText(getBigText()));
		}

		// ACTIONS maps each sub-action position to its button extra key; entries past the third are
		// dropped.
		if (subActions != null) {
			final String ACTIONS[] = new String[] { MktoContants.MKTO_BUTTON_1,
					MktoContants.MKTO_BUTTON_2, MktoContants.MKTO_BUTTON_3 };

			for (int i = 0; i < subActions.length() && i < ACTIONS.length; i++) {
				JSONObject objectSubAction = subActions.optJSONObject(i);

				if (objectSubAction != null) {
					String subActionName = objectSubAction
							.optString("action_name");
					String subAction = objectSubAction.optString("action");

					// The first sub-action missing a name or action ends the loop, so later
					// entries are not added even if complete; a non-object entry is only skipped.
					if (TextUtils.isEmpty(subAction)
							|| TextUtils.isEmpty(subActionName)) {
						break;
					}
					builder.addAction(
							0,
							subActionName,
							getDorderiaBroadcastIntent(mContext, ACTIONS[i],
									subAction, campaignId));
				}
			}
		}

		Notification notification = runBuilder(builder);

		// AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// A fixed id of 0 means a new push replaces the one still shown.
		mNotificationManager.notify(0, notification);

		MktoUtils.writeInfo("Push notfication shown to the user.");

	}

	@SuppressWarnings("deprecation")
	public void showPushHoneyCombAndbelow(Context mContext,
			final long campaignId) {

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = getDorderiaBroadcastIntent(mContext,
				MktoContants.MKTO_PRIMARY, action, campaignId);

		// The message doubles as ticker text, and the timestamp is the construction time from
		// getTime.
		Notification notification = new Notification(getDefaultIcon(),
				getMessage(), getTime());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// Only title, message and the main action are shown here; style, big text, picture and
		// sub-actions are ignored.
		notification.setLatestEventInfo(mContext, getTitle(), getMessage(),
				contentIntent);

		mNotificationManager.notify(0, notification);

		MktoUtils.writeInfo("Push notfication shown to the user.");
	}

	enum VesselPushStyle {

		NORMAL("normal"), BIG_PICTURE("big_picture"), BIG_TEXT("big_text");

		VesselPushStyle(String string) {
			this.text = string;
		}

		private String text;

		public String getText() {
			return text;
		}

		/**
		 * Case-insensitive match on the wire text; null or unmatched input returns NORMAL.
		 */
		public static VesselPushStyle fromString(String text) {
			if (text != null) {
				for (VesselPushStyle b : VesselPushStyle.values()) {
					if (text.equalsIgnoreCase(b.text)) {
						return b;
					}
				}
			}
			return NORMAL;
		}
	}

	enum VesselPushType {
		NORMALVIEW, BIGVIEW
	}

}
