package com.telvevel.gundam.corelib.virtualrobot.robot;

import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.component.VirtualComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentStatusObserver;
import com.telvevel.gundam.corelib.virtualrobot.observer.RobotObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * State lives in three flags read in priority order. Transitions go only through setRobotStatus.
 */
public class VirtualRobot {

	private final String TAG = "VirtualRobot";

	public static final int ROBOT_STATUS_OFF = 0;
	public static final int ROBOT_STATUS_ACTIVATING = 1;
	public static final int ROBOT_STATUS_CANCELING = 2;
	public static final int ROBOT_STATUS_ACTIVATED = 3;

	protected RobotDeviceInfo mRobotInfo;
	protected String mControllerMac;

	protected boolean mIsActivated = false;
	/**
	 * Volatile so a cancel from another thread is seen by the init loop between components.
	 */
	protected volatile boolean mIsCancel = false;
	protected boolean mIsActivating = false;

	protected RobotFacade mFacade = new RobotFacade();

	protected HashSet<RobotObserver> mObserverSet = new HashSet<RobotObserver>();
	/**
	 * Insertion order is kept. Init runs in reverse of it; handlers and finish run in it.
	 */
	protected LinkedHashSet<VirtualComponent> mComponentSet = new LinkedHashSet<VirtualComponent>();

	/**
	 * Forwards errors and warnings to robot observers without the component. A disconnection
	 * triggers a full deactivate.
	 */
	protected ComponentStatusObserver mObseverForAllComp = new ComponentStatusObserver() {

		public void notifyDisconnection(VirtualComponent comp) {
			notifyComponentDisconnection(comp);
		}

		public void notifyError(VirtualComponent comp, int status) {
			notifyComponentError(status);
		}

		public void notifyWarning(VirtualComponent comp, int status) {
			notifyComponentWarning(status);
		}
	};


	protected VirtualRobot() {
	}

	public RobotFacade getFacade() { return mFacade; }

	protected void addComponent(VirtualComponent comp) {
		mComponentSet.add(comp);
	}

	protected void removeComponent(VirtualComponent comp) {
		mComponentSet.remove(comp);
	}

	public void registerObserver(RobotObserver obeserver) {
		mObserverSet.add(obeserver);
	}

	public void deregisterObserver(RobotObserver obeserver) {
		mObserverSet.remove(obeserver);
	}

	private void notifyComponentDisconnection(VirtualComponent comp) {
		// Components already removed, for example by a previous off, are ignored.
		if (mComponentSet.contains(comp))
			notifyDisconnection();
	}

	private void notifyDisconnection() {
		// Iterates a copy because observers may deregister while handling the event.
		HashSet<RobotObserver> tempSet = (HashSet<RobotObserver>) mObserverSet.clone();

		Iterator<RobotObserver> observerIter = tempSet.iterator();
		while (observerIter.hasNext()) {
			RobotObserver observer = observerIter.next();
			observer.onDisconnection();
		}
		// Deactivating clears the observer set, so it must come after the notifications.
		mFacade.deactivate();
	}

	private void notifyComponentError(int status) {
		// Iterates the live set, so observers must not register or deregister inside onError,
		// onWarning, onConnected or onDisconnected.
		Iterator<RobotObserver> observerIter = mObserverSet.iterator();
		while (observerIter.hasNext()) {
			RobotObserver i = observerIter.next();
			i.onError(status);
		}
	}

	private void notifyComponentWarning(int status) {
		Iterator<RobotObserver> observerIter = mObserverSet.iterator();
		while (observerIter.hasNext()) {
			RobotObserver i = observerIter.next();
			i.onWarning(status);
		}
	}

	private void notifyConnected(RobotDeviceInfo info) {
		Iterator<RobotObserver> observerIter = mObserverSet.iterator();
		while (observerIter.hasNext()) {
			RobotObserver i = observerIter.next();
			i.onConnected(info);
		}
	}

	private void notifyDisconnected(RobotDeviceInfo info) {
		Iterator<RobotObserver> observerIter = mObserverSet.iterator();
		while (observerIter.hasNext()) {
			RobotObserver i = observerIter.next();
			i.onDisconnected(info);
		}
	}

	/**
	 * Terminate the status of all components.<br>
	 * Should invoke the {@code finish()} method of all components.<br>
	 */
	private void clearAllComp(){
			Iterator<VirtualComponent> compIter = mComponentSet.iterator();
			while (compIter.hasNext()) {
				VirtualComponent comp = compIter.next();
				// Components whose init never ran or failed are not finished.
				if (comp.isInited()) comp.finish(mControllerMac);
			}
		mComponentSet.clear();
	}

	/**
	 * Allow the components to do the initialization functions which associated with the
	 * connection between mobile device and robot.<br>
	 * This function should invoke the {@code init()} method of all components.<br>
	 * @return `true` if initialize all components successfully. `false` if failed.
	 */
	private boolean initAllComp() {
		List<VirtualComponent> compList = new ArrayList<VirtualComponent>(mComponentSet);
		// Components are initialised in reverse of the order they were added.
		Collections.reverse(compList);
		Iterator<VirtualComponent> iter_comp = compList.iterator();
		while (iter_comp.hasNext()) {
			VirtualComponent comp = iter_comp.next();
			// Checked before each component, so a cancel takes effect at the next component
			// boundary.
			if (mIsCancel) return false;		// processing would be cancelled.
			if (!comp.init(mRobotInfo, mControllerMac)) return false;	// component initialization failed. Something going wrong.
		}		
		
		return true;
	}

	/**
	 * Start the message handler of each component.<br>
	 * Component message handler should be started after the components
	 * been initailized by calling the {@code init()} method.<br>
	 */
	private void startAllCompHandler() {
		Iterator<VirtualComponent> compIter = mComponentSet.iterator();
		while (compIter.hasNext()) {
			 VirtualComponent comp = compIter.next();
			 comp.startCompHandler();
		}
	};

	/**
	 * Stop the message handler of each component.<br>
	 */
	private void stopAllCompHandler() {
		Iterator<VirtualComponent> compIter = mComponentSet.iterator();
		while (compIter.hasNext()) {
			VirtualComponent comp = compIter.next();
			comp.stopCompHandler();
		}
	}

	/**
	 * Get current status of robot
	 * @return One of `ROBOT_STATUS_OFF`, `ROBOT_STATUS_ACTIVATING`, `ROBOT_STATUS_ACTIVATED`, `ROBOT_STATUS_CANCELING`.
	 */
	protected int getRobotStatus() {
		// Priority order means a stray mIsCancel is ignored while activating or activated.
		return (mIsActivated) ?
				ROBOT_STATUS_ACTIVATED :
					(mIsActivating) ?
							ROBOT_STATUS_ACTIVATING :
								(mIsCancel) ?
										ROBOT_STATUS_CANCELING :
											ROBOT_STATUS_OFF;
	}

	protected void setRobotOff(){
		clearAllComp();
		notifyDisconnected(mRobotInfo);
		// Observers do not survive off. They must register again before the next activation.
		mObserverSet.clear();
	}

	protected boolean activateRobot(){
		return initAllComp();
	}

	/**
	 * Since there are levels of status for robot, this method in robot to do the condition check
	 * for each transition.
	 * @param status Robot status to set. Should be one of ROBOT_XXX.
	 * @return `true` if status changed successful.
	 */
	protected boolean setRobotStatus(int status) {

		boolean isStatusAccepted = true;

		int curStatus = getRobotStatus();

		// A status outside the four constants matches no case and returns true with no change.
		switch (status) {
		case ROBOT_STATUS_ACTIVATED:
			if (curStatus == ROBOT_STATUS_ACTIVATING) {
				Log.d(TAG, "ACTIVATED");
				mIsActivated = true;
				mIsCancel = false;
				mIsActivating = false;
				notifyConnected(mRobotInfo);
			} else isStatusAccepted = false;
			break;
		case ROBOT_STATUS_ACTIVATING:
			if (curStatus == ROBOT_STATUS_OFF) {
				Log.d(TAG, "ACTIVATING");
				mIsActivated = false;
				mIsCancel = false;
				// Flags are set before init, so a cancel during init is accepted as CANCELING.
				mIsActivating = true;

				// Recursion finishes the transition. A cancelled or failed init goes CANCELING or
				// ACTIVATING to OFF, which tears everything down.
				isStatusAccepted = activateRobot();
				if (isStatusAccepted)
					setRobotStatus(ROBOT_STATUS_ACTIVATED);
				else
					setRobotStatus(ROBOT_STATUS_OFF);

			} else isStatusAccepted = false;
			break;
		case ROBOT_STATUS_CANCELING:
			if (curStatus == ROBOT_STATUS_ACTIVATING) {
				Log.d(TAG, "CANCELING");
				mIsActivated = false;
				mIsCancel = true;
				mIsActivating = false;
			} else isStatusAccepted = false;
			break;
		case ROBOT_STATUS_OFF:
			// Off is reachable from every other state, including CANCELING.
			if (curStatus != ROBOT_STATUS_OFF) {
				Log.d(TAG, "OFF");
				mIsActivated = false;
				mIsCancel = false;
				mIsActivating = false;
				setRobotOff();
			} else isStatusAccepted = false;
			break;
		}

		return isStatusAccepted;
	}

	protected class RobotFacade {

		public RobotFacade() {}

		/**
		 * To activate robot, must give correct robot information.
		 * The procedure contain in this method include:<br>
		 * 1. Initialize the components.<br>
		 * @param info MotionRobot's device information
		 * @return `true` on success.<br>
		 * `false` when it cannot connect to specific device.<br>
		 */
		public synchronized boolean activate(RobotDeviceInfo info, String controllerMacAddress) {
			mRobotInfo = info;
			mControllerMac = controllerMacAddress;
			// Returns the init result; by then the robot is already activated or back off.
			return setRobotStatus(ROBOT_STATUS_ACTIVATING);
		}

		/**
		 * <p>
		 * Cancel and Stop all robot operations.
		 * </p><p>
		 * The procedure contain in this method include:
		 * 1. Execute all component's {@code finish()} method. (See {@code clearAllComp()})<br>
		 * 2. Remove all components from the structure.
		 * </p>
		 */
		public synchronized void deactivate() {
			setRobotStatus(ROBOT_STATUS_OFF);
		}

		/**
		 * If user wants to call this function during an activating robot,
		 * robot's status will switch into the {@code ROBOT_STATUS_CANCELING}.
		 */
		public void cancelActivate() {
			setRobotStatus(ROBOT_STATUS_CANCELING);
		}


		public int getStatus() { return getRobotStatus(); }

		/**
		 * Start the component message loop after robot has been activated.<br>
		 */
		public void startKeepAlive() {
			 startAllCompHandler();
		}

		/**
		 * Stop the component message loop from their handlers.<br>
		 * You can start this again by invoke {@code startKeepAlive()}.
		 */
		public void stopKeepAlive() {
			stopAllCompHandler();
		}

		public RobotDeviceInfo getRobotInfo() {
			return mRobotInfo;
		}

		/**
		 * Get current time
		 * @return Current time
		 */
		public Calendar getLocalTime() throws RobotIOException, RobotNotActivateException {
			// Returns the mobile device's time; the robot is not queried.
			return Calendar.getInstance();
		}
		
		public void setLocalTime(Calendar time) throws RobotIOException, RobotNotActivateException {
		}
		
		/**
		 * Get robot's name
		 * @return Robot's name
		 * @throws RobotIOException
		 * @throws RobotNotActivateException
		 */		
		public String getName() throws RobotIOException, RobotNotActivateException {
			return null;
		}
		
		public void setName(String name) throws RobotIOException, RobotNotActivateException {
			
		}
		
		/**
		 * Get log from robot
		 * @return Log array
		 */
		public String getLog() {
			return null;
		}
		
		/**
		 * Get the robot's capacity map and object
		 */
		public String getRobotCapacity() {
			return null;
		}

	}
}
