package com.telvevel.gundam.corelib.virtualrobot.observer;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;

/**
 * onDisconnection fires only when a registered component drops. onDisconnected fires on every
 * transition to off, including a failed activation. Observers are dropped after each off.
 */
public interface RobotObserver {
	public static final int ROBOT_KEYPAD_EVENT = 1000;
	
	/**
	 * On robot disconnected from the mobile device
	 */
	public void onDisconnection();

	/**
	 * On a non-fatal error happened
	 * @param errorHappenedStatus An bit mask identifying the error
	 */
	public void onError(int errorHappenedStatus);

	/**
	 * On a non-fatal warning happened
	 * @param warningHappenedStatus An bit mask identifying the warning
	 */
	public void onWarning(int warningHappenedStatus);
	
	/**
	 * On robot connected to the mobile device.
	 * @param info RobotDeviceInfo for this robot
	 */
	public void onConnected(RobotDeviceInfo info);
	
	/**
	 * On robot disconnected from the mobile device.
	 * @param info RobotDeviceInfo for this robot
	 */
	public void onDisconnected(RobotDeviceInfo info);
}
