package com.dorderia.base;

/**
 * Constants to be used in Dorderia SDK
 */
public final class MktoContants {

	/**
	 * Application secret key
	 */
	public static final String APPSECRET = "mkto.secretkey";

	/**
	 * Dorderia Munchkin ID
	 */
	public static final String MUNCHKINID = "mkto.munchkinid";

	/**
	 * Platform name
	 */
	public static final String ANDROID = "android";

	/**
	 * Application Last Sync time
	 */
	public static final String MKTO_LASTSYNC = "mkto.lastSync";

	/**
	 * Sync Timeout time
	 */
	public static final String MKTO_SYNC_TIMEOUT = "mkto.syncTimeOut";

	/**
	 * User has just installed the application
	 */
	public static final String MKTO_NEWUSER = "mkto.newuser";

	/**
	 * User install date
	 */
	public static final String MKTO_INSTALL_DATE = "mkto_install_date";

	/**
	 * User has just installed the application
	 */
	public static final String MKTO_NEW_USER = "mkto.newuser";

	/**
	 * VERSION_CODE
	 */
	public static final String MKTO_VERSION_CODE = "version_code";

	/**
	 * Geo
	 */
	public static final String MKTO_GEO = "geo";

	/**
	 * Country
	 */
	public static final String MKTO_COUNTRY = "mkto.country";

	/**
	 * Continent
	 */
	public static final String MKTO_CONTINENT = "mkto.continent";

	/**
	 * Dorderia app session
	 */
	public static final String MKTO_SESSION = "mkt_app_session";

	/**
	 * App open checkpoint
	 */
	public static final String MKTO_APP_CHECKPOINT = "mtk_app_open";

	/**
	 * Last visit
	 */
	public static final String MKTO_LAST_VISIT = "mkt_last_visit";

	/**
	 * DEVICE
	 */
	public static final String MKTO_DEVICE_ADDED_FOR_TEST = "mkto.isdeviceadded";

	/**
	 * DEVICE
	 */
	public static final String MKTO_DEVICE_NAME = "mkto.devicename";

	/**
	 * DEVICE ID
	 */
	public static final String MKTO_DEVICE_ID = "uuid";

	/**
	 * NETWORK_ERROR
	 */
	public static final String NETWORK_ERROR = "Error occured, please check network connection";

	/**
	 * FEATURE_ERROR
	 */
	public static final String FEATURE_ERROR = "This feature is not available in your plan, please upgrade the plan or contact Dorderia support.";

	/**
	 * Request constants
	 */
	public static final String DEVICEINFO = "device_info";
	/**
	 * These strings are used as keys, so changing a value stops entries written under the old
	 * value from being found.
	 */
	public static final String NETWORKINFO = "network_state";
	public static final String LAST_REPORT = "last_report";
	public static final String PUSH_TOKEN = "mkto.push_token";
	public static final String SENDER_ID = "mkto.sender_id";
	/**
	 * Base URL of the Dorderia back end, as given to initializeSDK.
	 */
	public static final String SERVER_URL = "mkto.server_url";

	/**
	 * END POINTS
	 */
	public static final String INITGET = "/delivery/init/get/%s/";

	/**
	 * Unlike INITGET, this path takes no format arguments.
	 */
	public static final String REPORT_ENDPOINT = "/report/events/";

	/**
	 * Two %s slots filled in order: device name, then push token; String.format inserts both
	 * verbatim into the query string.
	 */
	public static final String ADD_TEST_DEVICE_WITH_PUSH_GET = "/api/v1/test_device?name=%s&push_token=%s";

	/**
	 * One %s slot for the device name, with no push token.
	 */
	public static final String ADD_TEST_DEVICE_GET = "/api/v1/test_device?name=%s";

	/**
	 * Constants
	 */
	public static final String MKTO_DUMMY_ACTION = "mkto.dummyAction";
	/**
	 * Extra key on the notification's main tap intent; its value is the payload "action".
	 */
	public static final String MKTO_PRIMARY = "mkto.primary";
	/**
	 * Button keys are chosen by sub-action position: the first entry gets button.1, the second
	 * button.2, the third button.3.
	 */
	public static final String MKTO_BUTTON_1 = "mkto.button.1";
	public static final String MKTO_BUTTON_2 = "mkto.button.2";
	public static final String MKTO_BUTTON_3 = "mkto.button.3";
	/**
	 * Extra key carrying the campaign id as a long on every notification intent.
	 */
	public static final String MKTO_CAMPAGIGN_ID = "mkto.campaignId";

}
