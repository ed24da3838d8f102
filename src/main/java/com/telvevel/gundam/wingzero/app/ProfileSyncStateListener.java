package com.telvevel.gundam.wingzero.app;

/**
 * <p>
 * This interface is a listener for the progress of the profile data setup.
 * </p>
 * <p>
 * State				Description
 * ----------------------------------------------------------------------------------------------
 * START_GET_PROFILE			Start getting the profile.
 * START_GET_RESOURCE			Start getting the meta data.
 * UNZIP_RESOURCE				Start unzipping the meta data.
 * ENVIRONMENT_SETUP			Start setting up the environment.
 * FINISH								Finish setting up.
 * </p>
 *
 */
public interface ProfileSyncStateListener {
	
	/**
	 * <p>
	 * When setting up data status is changed, this function will be called.
	 * Please note that the \"onStateChanged\" will be called in the same thread
	 * of startSyncData.
	 * </p>
	 * @param state indicate which status the data setup class is doing...
	 */
	public void onStateChanged(State state);

	/**
	 * FINISH does not always mean success. startSyncData also sends it right after
	 * START_GET_PROFILE and after every failed step.
	 */
	public enum State { START_GET_PROFILE, START_GET_RESOURCE, UNZIP_RESOURCE, ENVIRONMENT_SETUP, FINISH }; 
	
}
