package com.telvevel.gundam.wingzero.data;

import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;

/**
 * Interface that extract information from Robot, such as Robot name...etc
 */
public interface IRobotInfoModel {

	/**
	 * Register a listener for Robot information changes.
	 * 
	 * @param listener
	 * @throws RobotNotActivateException
	 */
	public void registerInfoChangeListener(RobotInfoModel.InfoChangeListener listener)
			throws RobotNotActivateException;

	/**
	 * Unregister a listener for Robot information changes.
	 * 
	 * @param listener
	 * @throws RobotNotActivateException
	 */
	public void unregisterInfoChangeListener(RobotInfoModel.InfoChangeListener listener)
			throws RobotNotActivateException;

	/**
	 * Store Robot name locally.
	 * 
	 * @param name Robot name.
	 */
	public void setNameToLocal(String name);
	
	/**
	 * Load Robot name from Robot.
	 * 
	 * @return Robot name string.
	 * @throws RobotIOException
	 * @throws RobotNotActivateException
	 */
	public String getRobotName() throws RobotIOException,
			RobotNotActivateException;
	
	/**
	 * Store Robot model locally.
	 * 
	 * @param model model version.
	 */
	public void setModelToLocal(String model);
	
	/**
	 * Get local date time.
	 * 
	 * @return date time of local device.
	 */
	public String[] getLocalDateTime();
	
	/**
	 * Check time synchronization interval to set it into user's preference.
	 * 
	 * @return true if user check dialog.
	 */
	public boolean getCheckTimeInterval();
	
	/**
	 * Judge the dialog whether show or not.
	 * 
	 * @return true if show synchronization time dialog.
	 */
	public boolean getShowSyncTimeDialog();
	
	/**
	 * Never check time interval of synchronization.
	 * 
	 * @return true if user check dialog.
	 */
	public boolean setNeverCheckTimeInterval();
	
	/**
	 * Never show synchronization time dialog.
	 * 
	 * @return true if success.
	 */
	public boolean setNerverShowSyncTimeDialog();
	
}
