/*
 * Singleton cleaning robot that adds a login step and two components to the motion-robot
 * activation flow. Its facade's activate builds an info component and a cleaning component,
 * registers them, then calls the base activation. The base activation reaches this class's
 * activateRobot override, which posts a login JSON to the robot's /login endpoint and initializes
 * components only when that succeeds. Each component-backed facade method checks the activated
 * flag and then forwards to one of the two components, which are null again after deactivation.
 */
package com.telvevel.gundam.corelib.virtualrobot.robot;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.component.cleaning.CleaningComponent;
import com.telvevel.gundam.corelib.virtualrobot.component.cleaning.InfoComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentObserver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CleaningRobot extends MotionRobot {
	/**
	 * Login result for a failed reply, an interrupted wait or a task error; the other result is
	 * LOGIN_SUCCESS (0).
	 */
	public static final int CONNECT_FIALED = -1;

	private final String TAG = "CleaningRobot";
	private final int LOGIN_SUCCESS = 0;
	/**
	 * Created lazily by getInstance; loginRobot reads the robot info through this field's facade.
	 */
	private static CleaningRobot sRobot;

	private CleaningComponent mCleaningComp;
	private InfoComponent mInfoComp = null;
	/**
	 * Last login result, set only by activateRobot and exposed through the facade's
	 * getLogInStatus.
	 */
	private int mLogInStatus;

	protected CleaningRobot() {
		super();
		// Replaces the MotionFacade installed by the superclass constructor, so the cast in
		// getFacade holds.
		mFacade = new CleaningFacade();
	}

	public static CleaningRobot getInstance() {
		if (sRobot == null) sRobot = new CleaningRobot();
		return sRobot;
	}

	protected void setRobotOff() {
		super.setRobotOff();
	}

	/**
	 * Called by the base status machine while ACTIVATING. A failed login returns false before any
	 * component is initialized, and that sends the robot back to OFF.
	 */
	protected boolean activateRobot() {
		mLogInStatus = loginRobot();
		if (mLogInStatus != LOGIN_SUCCESS) {
			return false;
		} else {
			return super.activateRobot();
		}
	}

	/**
	 * Blocks the caller until the login task finishes, since get() waits on a new single-thread
	 * executor. For example, a 200 reply with a non-empty body yields true, hence 0. A null or
	 * empty body, an interrupted wait or a task exception yields -1.
	 */
	private int loginRobot() {
		VirtualRobot.RobotFacade facade = sRobot.getFacade();
		RobotDeviceInfo info = facade.getRobotInfo();

		LoginRobotTask task = new LoginRobotTask(info.getIP(), info.getPort());
		final Executor exec = Executors.newSingleThreadExecutor();
		try {
			return task.executeOnExecutor(exec, ComposeJSON.composeLoginJSON(mControllerMac)).get()
					? LOGIN_SUCCESS : CONNECT_FIALED;
		} catch (InterruptedException | ExecutionException e) {
			return CONNECT_FIALED;
		}
	}

	public CleaningFacade getFacade() {
		return (CleaningFacade) mFacade;
	}

	public class CleaningFacade extends MotionFacade {

		private Context mContext = null;
		/**
		 * Some values repeat across groups, such as 1 for WIFI_AP_MODE, BATTERYCAPACITY and
		 * AUTO_CLEAN, so a code's meaning depends on the call it goes with.
		 */
		public static final int MAP_UPDATE = 0;
		public static final int EXECUTE_RESULT = -1;
		public static final int POSITION_UPDATE = 100;
		public static final int WIFI_AP_MODE = 1;
		public static final int WIFI_CLIENT_MODE = 2;
		public static final int WIFI_CLIENT_RESUME_MODE = 3;
		public static final int BATTERYCAPACITY = 1;
		public static final int RUNNINGSTATUS = 2;
		public static final int AUTO_CLEAN = 1;
		public static final int SPIRAL_SMALL = 2;
		public static final int WALL_FOLLOW = 3;
		public static final int STAND_BY = 4;
		public static final int STATUS_SLEEP = 2;
		public static final int GO_DOCK = 5;

		public static final int EXPLORE = 6;

		public static final int RESET_MAP = 7;

		@Override
		public boolean activate(RobotDeviceInfo info, String controllerMacAddress) {
			// Re-activation first tears down the previous session, which finishes and clears the
			// components and also clears all robot observers.
			if (mIsActivated) deactivate();

			if (info.getIP() == null) {
				Log.e(TAG, "IP not assigned!");
				return false;
			}

			// The info component receives the context stored by setContext (null if never set) and
			// the 1500 ms interval. Both components report through the robot's shared status
			// observer, so their disconnections, errors and warnings reach robot observers.
			mInfoComp = new InfoComponent(mContext, mObseverForAllComp, infoCompRefreshMilliseconds, info);
			mCleaningComp = new CleaningComponent(mObseverForAllComp);

			// Order matters: the base initializes components in reverse insertion order, so the
			// cleaning component is initialized before the info component, while handlers start in
			// insertion order.
			addComponent(mInfoComp);
			addComponent(mCleaningComp);

			return super.activate(info, controllerMacAddress);
		}

		@Override
		public void deactivate() {
			super.deactivate();
			// The base call has already finished and cleared the components. Later
			// component-backed calls are refused because deactivation resets the activated flag.
			mCleaningComp = null;
			mInfoComp = null;
		}

		private int infoCompRefreshMilliseconds = 1500;

		public void setContext(Context context) {
			this.mContext = context;
		}

		public int getLogInStatus() {
			return mLogInStatus;
		}

		/**
		 * Runs a fresh blocking login against the stored robot info and returns its result without
		 * updating the value getLogInStatus reports.
		 */
		public int reLogIn() {
			return loginRobot();
		}

		/**
		 * This method and each forwarding method below throw RobotNotActivateException unless
		 * activation has completed, including during ACTIVATING when the components already exist.
		 */
		public void registerInfoComponent(ComponentObserver observer) throws RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			mInfoComp.registerObserver(observer);
		}

		public void deregisterInfoComponent(ComponentObserver observer) throws RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			mInfoComp.deregisterObserver(observer);
		}

		public void setApMode(int wifiMode) throws RobotIOException, RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else
				mInfoComp.setApMode(wifiMode);
		}


		public String getModel() throws RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else {
				return mInfoComp.getModel();
			}
		}

		public int getRunningStatus() throws RobotIOException, RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else {
				return mInfoComp.getRunningStatus();
			}
		}

		public boolean updateStatus() throws RobotIOException, RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else {
				return mInfoComp.updateStatus();
			}

		}

		public int getErrorStatus() throws RobotIOException, RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else
				return mInfoComp.getErrorStatus();
		}

		public void resetError(int errorID) throws RobotIOException, RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else
				mInfoComp.resetError(errorID);
		}


		/**
		 * Reset the warning status in the robot.
		 */
		public void resetWarning(int warningID) throws RobotIOException, RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("Robot Not Activated");
			else
				mInfoComp.resetWarning(warningID);
		}

		public int getWarningStatus() throws RobotIOException, RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else
				return mInfoComp.getWarningStatus();
		}

		public void registerCleaningComponent(ComponentObserver obeserver) throws RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else
				mCleaningComp.registerObserver(obeserver);
		}

		public void deregisterCleaningComponent(ComponentObserver obeserver) throws RobotNotActivateException {
			if (!mIsActivated)
				throw new RobotNotActivateException("RobotNotActivated");
			else
				mCleaningComp.deregisterObserver(obeserver);
		}

	}

	private class LoginRobotTask extends AsyncTask<JSONObject, Void, Boolean> {

		/**
		 * These defaults are always overwritten by the constructor, so only the address and port
		 * from the robot info are used.
		 */
		String robotIP = "192.168.30.1";
		int robotPort = 6000;

		public LoginRobotTask(String IP, int port) {
			this.robotIP = IP;
			this.robotPort = port;
		}

		/**
		 * Posts the first argument to /login on the robot's address and port. Network errors are
		 * caught inside Http.HttpPost and arrive here as null, so the task reports only true or
		 * false.
		 */
		@Override
		protected Boolean doInBackground(JSONObject... jsonCommand) {

			URL url = null;
			try {
				url = new URL("http", robotIP, robotPort, "/login");
				byte[] response = Http.HttpPost(url, jsonCommand[0]);
				if (response == null || response.length <= 0) return false;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Runs on the UI thread after the background work and only logs; loginRobot takes its
		 * answer from get() instead.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) Log.e(TAG, "Cannot login to robot.");
		}
	}
}
