/*
 * Shared constants: preference keys, cache file-name templates, map sizes, profile paths, intent
 * action strings, error codes and a schedule base value; none of them hold state.
 */
package com.telvevel.gundam.wingzero.common;

public class G {
	/**
	 * This class contains the global constants.
	 * 
	 **/
	
	// Preference
	public static final String WINGZERO_SHARED_PREFERENCES = "WingzeroSharedPreferences";
	public static final String PREFS_KEY_CHECK_TIME = "CheckTimeInterval";
	public static final String PREFS_KEY_SHOW_STOPROBOTDIALOG = "StopRobotDialog";
	public static final String PREFS_KEY_SHOW_SYNCTIMEDIALOG = "SyncTimeDialog";
	
	
	/**
	 * Common prefix for the cache file-name templates below, so every file built from them starts
	 * with the same name.
	 */
	public static final String TEMP_MAP_PATH_PREFIX = "cache_schedule_tmp";
	
	public static final String DEFAULT_THUMBNAIL_FILE = "thumbnail_timestamp.png";
	/**
	 * Expands to cache_schedule_tmp_[MAC]_VW_[MAP_ID].map; the bracketed parts are exactly TAG_MAC
	 * and TAG_MAPID, so replacing those tags gives a name per device and per map.
	 */
	public static final String DEFAULT_VIRTUALWALL_MAP_NAME = TEMP_MAP_PATH_PREFIX + "_[MAC]" + "_VW_" + "[MAP_ID]" + ".map";
	/**
	 * Same pattern with _CA_ in place of _VW_, which keeps virtual-wall and clean-zone files apart
	 * for one MAC and map id.
	 */
	public static final String DEFAULT_CLEANZONE_MAP_NAME = TEMP_MAP_PATH_PREFIX + "_[MAC]" + "_CA_" + "[MAP_ID]" + ".map";
	/**
	 * Only the MAC tag appears here, giving cache_schedule_tmp_[MAC].sch, one schedule file per
	 * device.
	 */
	public static final String DEFAULT_SCHEDULE_FILE = TEMP_MAP_PATH_PREFIX + "_[MAC].sch";
	public static final String DB_FILE = "DB_M900.db";
	
	/**
	 * Must stay identical to the tokens inside the templates above, or replacing them finds
	 * nothing.
	 */
	public static final String TAG_MAC = "[MAC]";
	public static final String TAG_MAPID = "[MAP_ID]";
	
	/**
	 * The full map is 2048 by 2048, and CONTRACTED_BITMAP_SIZE is half of that on each side, 1024.
	 */
	public static final int MAP_HEIGHT = 2048;
	public static final int MAP_WIDTH = 2048;
	public static final int CONTRACTED_BITMAP_SIZE = 1024;
	
	public static final int MACHINE_PHYSICAL_DIAMETER = 18;
	
	public static final String FIRST_LAUNCH_EDIT_TUTORIAL = "FirstEditJobMap";
	
	// Profile XML
	public static final String PROFILE_ROOT_IN_ROBOT = "/4client/";
	/**
	 * App-side paths carry placeholders, for example /profiles/{$MODEL}/{$VERSION}/profile.xml;
	 * PROFILE_MODEL_URL is the same folder without the file name, while the robot path
	 * /4client/profile.xml has none.
	 */
	public static final String PROFILE_ROOT_IN_APP = "/profiles/";
	public static final String PROFILE_URL_IN_ROBOT = PROFILE_ROOT_IN_ROBOT + "profile.xml";
	public static final String PROFILE_URL_IN_APP = PROFILE_ROOT_IN_APP + "{$MODEL}/{$VERSION}/" + "profile.xml";
	public static final String PROFILE_MODEL_URL = PROFILE_ROOT_IN_APP + "{$MODEL}/{$VERSION}/";
	/**
	 * These tokens match the placeholders inside PROFILE_URL_IN_APP and PROFILE_MODEL_URL
	 * character for character.
	 */
	public static final String PROFILE_URL_VARIABLE_MODEL = "{$MODEL}";
	public static final String PROFILE_URL_VARIABLE_VERSION = "{$VERSION}";
	public static final String PROFILE_NAME = "profile.xml";
	public static final String META_DATA_NAME = "meta_data.zip";
	
	// Legal File
	public static final String LEGAL_PAGE_URL = "file:///android_res/raw/legal.html";
	//troubleshooting page
	public static final String TROUBLESHOOTING_PAGE_URL = "file:///android_res/raw/troubleshooting.html";
    /**
     * Define the Actions
     */
	public static final String ACTION_VIEW_MAIN = "com.telvevel.gundam.action.MainScreen";	
	/**
	 * Custom intent action strings; each must equal the action an activity declares, or an
	 * implicit intent using it finds no target.
	 */
	public static final String ACTION_VIEW_CONNECTING = "com.telvevel.gundam.action.ConnectingActivity";
	public static final String ACTION_VIEW_SCAN_NO_DEVICE = "com.telvevel.gundam.action.ScanedNoDeviceActivity";
	public static final String ACTION_VIEW_SETTINGS = "com.telvevel.gundam.action.Settings";
	public static final String ACTION_SETTING_RENAME = "com.telvevel.gundam.action.SettingRenameView";
	public static final String ACTION_LIST_JOBS = "com.telvevel.gundam.action.ListJobs";
	public static final String ACTION_LIST_DEVICES = "com.telvevel.gundam.action.ListDevices";
	public static final String ACTION_RESERVATION_MENU= "com.telvevel.gundam.action.ReservationMenu";
	public static final String ACTION_RESERVATION_VIEW = "com.telvevel.gundam.action.ReservationView";
	public static final String ACTION_RESERVATION_WEEKLY_VIEW = "com.telvevel.gundam.action.ReservationWeeklyView";
	public static final String ACTION_JOB_DETAIL = "com.telvevel.gundam.action.JobDetails";
	public static final String ACTION_SETUP_CONNECTION = "com.telvevel.gundam.action.SetupConnection";
	public static final String ACTION_SELECT_JOB  = "com.telvevel.gundam.action.SelectJob";
	public static final String ACTION_REMOTE_CONTROL = "com.telvevel.gundam.action.RemoteControl";
	public static final String ACTION_VOICE_CONTROL = "com.telvevel.gundam.action.VoiceControl";
	public static final String ACTION_LIST_ERROR = "com.telvevel.gundam.action.ListErrorInfo";	
	public static final String ACTION_INFO_STATUS = "com.telvevel.gundam.action.InfoStatus";
	public static final String ACTION_VIEW_NOTIFICATION = "com.telvevel.gundam.action.Notification";
	public static final String ACTION_JOB_EDIT = "com.telvevel.gundam.action.JobEdit";
	public static final String ACTION_TUTORIAL = "com.telvevel.gundam.action.Tutorial";
	public static final String ACTION_HELP_FOR_APP = "com.telvevel.gundam.action.HelpForApp";
	public static final String ACTION_HELP_FOR_ROBOT = "com.telvevel.gundam.action.HelpForRobot";	
	public static final String ACTION_EDIT_MAP_GUIDE = "com.telvevel.gundam.action.EditMapGuide";
	public static final String ACTION_SYNC_DATA = "com.telvevel.gundam.action.SyncData";
	
	public static final String ACTION_CREATE_JOB = "com.telvevel.gundam.action.JobCreate";	
	public static final String ACTION_EDIT_JOB_MAP = "com.telvevel.gundam.action.EditJobMap";
	public static final String ACTION_WIFI_SCAN = "com.telvevel.gundam.action.WifiScan";
	public static final String ACTION_WIFI_SETUP_SUCCESS = "com.telvevel.gundam.action.WifiSetupSuccess";
	public static final String ACTION_ERROR_HANDLER = "com.telvevel.gundam.action.ScheduleErrorHandle";
	public static final String ACTION_WAITING_STOP = "com.telvevel.gundam.action.StopRobotFailProgress";
	public static final String ACTION_VIEW_LOGS = "com.telvevel.gundam.action.Logs";
	public static final String ACTION_VIEW_MAP = "com.telvevel.gundam.action.Maps";
	
	/**
	 * Define the error code
	 **/
	public static final int LEFT_BUMPER_ERROR = 302 ;
	/**
	 * Left and right bumper error codes; the BOOT_ constants are separate codes for the same two
	 * bumpers.
	 */
	public static final int RIGHT_BUMPER_ERROR = 402;	
	public static final int BOOT_LEFT_BUMPER_ERROR = 906;
	public static final int BOOT_RIGHT_BUMPER_ERROR = 907;
	
	/**
	 * Define the job order
	 **/
	public static final int BASE_SCHEDULE_ITEM = 10;
}
