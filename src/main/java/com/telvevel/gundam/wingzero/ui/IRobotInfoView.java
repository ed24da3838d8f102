package com.telvevel.gundam.wingzero.ui;

/**
 * The Interface IRobotInfoView.
 */
public interface IRobotInfoView extends IConnectiveView {
    /**
     * Show progress.
     */
    public void showProgress();

    /**
     * Removes the progress bar.
     */
    public void removeProgressBar();

    /**
     * Refresh robot status.
     *
     * @param status the status
     */
    public void refreshRobotStatus(String status);

    /**
     * Refresh robot status code.
     *
     * @param statusCode the status code
     */
    public void refreshRobotStatusCode(int statusCode);

    /**
     * Refresh robot power.
     *
     * @param power the power
     */
    public void refreshRobotPower(int power);

    /**
     * Refresh robot name.
     *
     * @param name the name
     */
    public void refreshRobotName(String name);

    /**
     * Refresh robot model.
     *
     * @param model the model
     */
    public void refreshRobotModel(String model);

    /**
     * Refresh date time.
     *
     * @param dateTime the date time
     */
    public void refreshDateTime(String[] dateTime);

    /**
     * Display sync time message.
     */
    public void displaySyncTimeMessage();

    /**
     * Display sync time fail message.
     */
    public void displaySyncTimeFailMessage();

    /**
     * Gets the check never show.
     *
     * @return the check never show
     */
    public boolean getCheckNeverShow();

    /**
     * Checks if is progress bar visible.
     *
     * @return true, if is progress bar visible
     */
    public boolean isProgressBarVisible();
}
