package com.telvevel.gundam.wingzero.data;

import com.telvevel.gundam.corelib.virtualrobot.data.Schedule;

/**
 *  User can override EventHandler Interface to complete receiveRobotSchedules() and sendScheduleListToRemote().
 */
public interface ReceviceScheduleListListener {
	
	/**
	 * The handler event after receiveRobotSchedules() completed, the object Schedule[] would be return.
	 * 
	 * @param scheduleList The Job list from Robot.
	 */
	public void onRecevice(Schedule[] scheduleList);
}
