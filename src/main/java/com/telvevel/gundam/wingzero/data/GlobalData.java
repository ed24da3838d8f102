package com.telvevel.gundam.wingzero.data;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.app.ConnectivePresenter;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.JobTemplateProvider;
import com.telvevel.gundam.wingzero.common.MessageProvider;
import com.telvevel.gundam.wingzero.common.ProfileParser;
import com.telvevel.gundam.wingzero.common.ProfileProvider;
import com.telvevel.gundam.wingzero.common.exception.ProfileFormatException;
import com.telvevel.gundam.wingzero.common.exception.ProfileIOException;
import com.telvevel.gundam.wingzero.common.exception.ProfileNotMatchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * This class is for keeping global data in cache memory.
 */
public class GlobalData extends Application {
	
	public enum ReasonGoHome {
		CLEAN_COMPLETED, RUN_OUT_OF_BATTERY, USER_ORDER, CLEAN_RUN_OUT_OF_BATTERY
	}
	
	private ReasonGoHome reasonGoHome;
	private int tzCleanPathIdx = 0;
	private int wfCleanPathIdx = 0;
	private int autoCleanPathIdx = 0;
	/**
	 * Each of the tz, wf and auto setters also writes lastCleanPathIdx. getLastJobPathStartIndex
	 * therefore reports whichever index was set most recently.
	 */
	private int lastCleanPathIdx = 0;

	/**
	 * Holds robot activity count for clean path.
	 */
	public int cleanPathSize = 0;

	/**
	 * Holds coordinates from activities for clean path.
	 */
	public ArrayList<Short> cleanPathPoints = new ArrayList<Short>(512);
	/**
	 * Holds clean zone data.
	 */
	public ArrayList<Integer> cleanZone = new ArrayList<Integer>();
	
	public int audioVolume = 0;
	
	private final String robotProtocol = "http";
	private String robotIP = "192.168.30.1";
	private final int robotPort = 6000;
	private PowerManager.WakeLock wakeLock = null;
	private RobotDeviceInfo mRobotDeviceInfo;
	private int robotStatus = 0;
	private int robotPower = 0;
	private boolean userOrderGoHome = false;
	private String mRemoteDeviceMac;
	private ProfileProvider mProfileProvider = null;
	private MessageProvider mMessageProvider;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Creates the profile folder, including missing parents, under the private files folder on
		// every app start.
		final File profileFolder = new File(getFilesDir().getAbsolutePath() + G.PROFILE_ROOT_IN_APP);
		if (!profileFolder.exists()) {
			profileFolder.mkdirs();
		}
	}
	
	/**
	 * Get URL of Robot by path.
	 * 
	 * @param PATH file path on the Robot.
	 * @return URL instance containing valid URL.
	 */
	public URL getRobotURL(String PATH) {
		URL url = null;
		try {
			url = new URL(this.robotProtocol, robotIP, robotPort, "/" + PATH);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}

		return url;
	}

	public void setRobotIP(String IP) {
		this.robotIP = IP;
	}

	/**
	 * Start connection session and assign RobotDeviceInfo.
	 * 
	 * @param info
	 */
	public void sessionStart(RobotDeviceInfo info) {
		this.mRobotDeviceInfo = info;
	}
	
	/**
	 * End connection session and clear instance of RobotDeviceInfo, 
	 * MessageProvider and JobTemplate provider.
	 */
	public void sessionEnd() {
		// Clearing the cached mobile MAC makes the next getMobileWifiMac call query WifiManager
		// again.
		this.mRobotDeviceInfo = null;
		this.mMessageProvider = null;
		this.mProfileProvider = null;
		this.mRemoteDeviceMac = null;
		JobTemplateProvider.clearJobTemplateList();
		ConnectivePresenter.resetStatus();
	}

	/**
	 * Return organize information of robot model, mac and ip in 
	 * to class RobotDeviceInfo.
	 * 
	 * @return Instance of RobotDeviceInfo. 
	 */
	public RobotDeviceInfo getRobotDeviceInfo() {
		return this.mRobotDeviceInfo;
	}
	
	/**
	 * Get MAC address of mobile device and set it in mRemoteDeviceMac.
	 * 
	 * @return String containing MAC address.
	 */
	public String getMobileWifiMac() {
		// Looked up once, then cached until sessionEnd clears it.
		if (this.mRemoteDeviceMac == null) {
			final WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInf = wifiMan.getConnectionInfo();
			this.mRemoteDeviceMac = wifiInf.getMacAddress();
		}
		return this.mRemoteDeviceMac;
	}
	
	/**
	 * Needs an active session, because the robot model comes from mRobotDeviceInfo. Both providers
	 * are replaced only after parsing succeeds. On any exception the previous providers stay in
	 * place.
	 */
	public void loadProfileProvider(String profilePath) throws ProfileNotMatchException, 
									ProfileFormatException, ProfileIOException {
		ProfileParser profileProvider;

		try {
			// try-with-resources closes the stream even when the parser throws.
			try (InputStream inputStreamProfile = new FileInputStream(new File(profilePath))) {
				profileProvider = new ProfileParser(getApplicationContext(), mRobotDeviceInfo.getModel(),
						inputStreamProfile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ProfileIOException("profile not found.");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ProfileIOException("Profile not found.");
		}

		this.mMessageProvider = new MessageProvider(profileProvider, this.getApplicationContext());
		this.mProfileProvider = new ProfileProvider(profileProvider);
	}
	
	public MessageProvider getMessageProvider() {
		return this.mMessageProvider;
	}
	
	public ProfileProvider getProfileProvider() {
		return this.mProfileProvider;
	}
	
	public void setWakeLock(PowerManager.WakeLock wl) {
		this.wakeLock = wl;
	}
	
	public PowerManager.WakeLock getWakeLock() {
		return this.wakeLock;
	}
	
	public int getRobotStatus() {
		return this.robotStatus;
	}
	
	public void setRobotStatus(int status) {
		this.robotStatus = status;
	}

	public int getRobotPower() {
		return this.robotPower;
	}

	public void setRobotPower(int power) {
		this.robotPower = power;
	}
	
	/**
	 * Empties only the point list. cleanPathSize and the path indexes keep their values.
	 */
	public void clearCleanPath() {
		this.cleanPathPoints.clear();
	}
	
	public void setTZcleanPathIdx(int index) {
		this.tzCleanPathIdx = index;
		this.lastCleanPathIdx = this.tzCleanPathIdx;
	}
	
	public int getTZcleanPathIdx() {
		return this.tzCleanPathIdx;
	}
	
	public void setWFcleanPathIdx(int index) {
		this.wfCleanPathIdx = index;
		this.lastCleanPathIdx = this.wfCleanPathIdx;
	}
	
	public int getWFcleanPathIdx() {
		return this.wfCleanPathIdx;
	}
	
	public void setAutoCleanPathIdx(int index) {
		this.autoCleanPathIdx = index;
		this.lastCleanPathIdx = this.autoCleanPathIdx;
	}
	
	public int getAutoCleanPathIdx() {
		return this.autoCleanPathIdx;
	}
	
	public int getLastJobPathStartIndex() {
		return this.lastCleanPathIdx;
	}

	/**
	 * Set the reason why the Robot goes home.
	 * 
	 * @param reason
	 */
	public void setReasonGoHome(ReasonGoHome reason) {
		this.reasonGoHome = reason;
	}
	
	/**
	 * Get the reason why the Robot goes home.
	 * 
	 * @return the reason of going home.
	 */
	public ReasonGoHome getReasonGoHome() {
		return this.reasonGoHome;
	}
	
	public void setUserOrderGoHome(boolean result) {
		this.userOrderGoHome = result;
	}
	
	public boolean isUserOrderGoHome() {
		return this.userOrderGoHome;
	}
}
