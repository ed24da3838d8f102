package com.telvevel.gundam.wingzero.data;

/**
 * Robot's public information should be interface.
 */
public interface ISettingModel {

	/**
	 * Store Robot name locally.
	 * 
	 * @param name Robot name.
	 */
	public void setNameToLocal(String name);

	/**
	 * Get Robot name from Robot.
	 * 
	 * @return Robot name string.
	 */
	public String getNameFromRobot();

	/**
	 * Get Robot name from local device's app directory.
	 * 
	 * @return Robot name string.
	 */
	public String getNameFromLocal();

	/**
	 * Set Robot name to Robot.
	 * 
	 * @param name Robot name.
	 * @return true if success.
	 */
	public boolean setNameToRobot(String name);
}
