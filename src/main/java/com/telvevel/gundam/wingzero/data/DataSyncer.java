package com.telvevel.gundam.wingzero.data;

import android.content.Context;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.Utility;

import java.io.File;

/**
 * After data transferred, we could utilize this class to synchronize 
 * the data between your handheld device and Robot.
 */
public class DataSyncer {
	// Definition of API return code.
	/**
	 * Success get info from Robot.
	 */
	public static final int SUCCESS_GET_DATA_FROM_REMOTE = 0;
	/**
	 * Success put data to Robot.
	 */
	public static final int SUCCESS_PUT_DATA_TO_REMOTE = 1;
	/**
	 * Fail get data from Robot.
	 */
	public static final int FAIL_GET_DATA_FROM_REMOTE = 2;
	/**
	 * Fail put data to Robot.
	 */
	public static final int FAIL_PUT_DATA_TO_REMOTE = 3;
	
	private final String TAG = "DataSyncer";
	/**
	 * Static, so every DataSyncer instance shares one receive status.
	 */
	private static int mIsPrevReceiveFromRobotSuccess = FAIL_GET_DATA_FROM_REMOTE;
	private static final String VIRTUAL_WALL_KEYWORD = "_VW_";
	private static final String CLEAN_ZONE_KEYWORD = "_CA_";
	private static final String SCHEDULE_KEYWORD = ".sch";
	private String mDeviceMac;
	private Context mCtx;
	private boolean mCacheFilesExist = false;
	private String mVirtualWallFileName = "";
	private String mCleanAreaFileName = "";
	private String mScheduleFileName = "";
	
	/**
	 * Initialize information related to Robot and Handheld device.
	 * 
	 * @param ctx Context for the activity.
	 */
	public DataSyncer(Context ctx) {
		mCtx = ctx;
		// The application must be GlobalData or this cast throws. Without a robot session, no
		// folder scan runs and the cache is reported as absent.
		final RobotDeviceInfo deviceInfo = ((GlobalData) mCtx.getApplicationContext()).getRobotDeviceInfo();
		if (deviceInfo != null) {
			mDeviceMac = deviceInfo.getMAC();
			if (scanFolderForFiles()) {
				mCacheFilesExist = true;
			}
		}
	}
	
	/**
	 * Scans the app's private files folder for this robot's cache files. Files are matched by the
	 * temp-map prefix and the last four MAC hex digits. Returns true only when a schedule file is
	 * found. If several files fit one category, the last one listed wins.
	 */
	private boolean scanFolderForFiles() {
		boolean result = false;
		final String lastFourHex = Utility.getLast4MAC(mDeviceMac);
		final File privFolder = new File(mCtx.getFilesDir().getAbsolutePath());
		final String[] filesList = privFolder.list();
		final int listSize = filesList.length;
		
		for (int i = 0; i < listSize; i++) {
			final String workFile = filesList[i];
			if (workFile.startsWith(G.TEMP_MAP_PATH_PREFIX)) {
				if (workFile.indexOf(lastFourHex) >= 0) {
					// Files still holding the map id placeholder are orphans.
					if (workFile.indexOf(G.TAG_MAPID) >= 0) {
						cleanSpecificFile(privFolder, workFile);
					} else if (workFile.indexOf(CLEAN_ZONE_KEYWORD) >= 0) {
						mCleanAreaFileName = workFile;
					} else if (workFile.indexOf(VIRTUAL_WALL_KEYWORD) >= 0) {
						mVirtualWallFileName = workFile;
					} else if (workFile.endsWith(SCHEDULE_KEYWORD)) {
						mScheduleFileName = workFile;
						result = true;
					} else {
						Log.e(TAG, workFile + " is not match with the rule.");
					}
				}
			}
		}
		
		// Zone and wall maps are kept only alongside a schedule. Without one they are deleted, so
		// the cache never holds maps alone.
		if (result == false) {
			if (!mCleanAreaFileName.isEmpty()) {
				cleanSpecificFile(privFolder, mCleanAreaFileName);
			}
			if (!mVirtualWallFileName.isEmpty()) {
				cleanSpecificFile(privFolder, mVirtualWallFileName);
			}
		}
		
		// normal case.
		if (result == true) {
			Log.d(TAG, "file_list: ");
			Log.d(TAG, "[CA_MAP] " + mCleanAreaFileName);
			Log.d(TAG, "[VW_MAP] " + mVirtualWallFileName);
			Log.d(TAG, "[SCH___] " + mScheduleFileName);
		}
		
		return result;
	}

	/**
	 * Query status from past receive request.
	 * 
	 * @return SUCCESS_GET_DATA_FROM_REMOTE after successful receive from Robot.
	 */
	public int queryStatusOfReceiveSchedule() {
		return mIsPrevReceiveFromRobotSuccess;
	}

	/**
	 * Query local device to check the cache files are exist in the following data types: 
	 * <p>1. <b>Schedule</b> </p>
	 * <p>2. <b>Clean Zone Map</b> </p>
	 * <p>3. <b>Virtual Wall Map</b> </p>
	 * 
	 * @return true if the cache files exist.
	 */
	public boolean isCacheDataExisted() {
		return mCacheFilesExist;
	}

	public String getScheduleFile() {
		return mScheduleFileName;
	}

	/**
	 * Returns false and logs if the file could not be removed. The callers here ignore the result.
	 */
	private boolean cleanSpecificFile(File fileFolder, String fileName) {
		final File fileTmp = new File(fileFolder, fileName);
		final boolean status = fileTmp.delete();
		if (status == false) {
			Log.e(TAG, "Fail to remove the crash/orphan file");
		}
		return status;
	}
}
