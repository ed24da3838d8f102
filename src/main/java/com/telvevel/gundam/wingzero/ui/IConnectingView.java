package com.telvevel.gundam.wingzero.ui;

import java.util.HashMap;

/**
 * The Interface IConnectingView.
 */
public interface IConnectingView {

    /**
     * Display connection info.
     */
    public void displayConnectionInfo();

    /**
     * Back prev activity.
     */
    public void backPrevActivity();

    /**
     * Refresh connecting status.
     *
     * @param ip the ip
     */
    public void refreshConnectingStatus(String ip);

    /**
     * Go next activity.
     *
     * @param params the params
     */
    public void goNextActivity(HashMap<String, String> params);

    /**
     * Display connection fail screen.
     *
     * @param type the type
     */
    public void displayConnectionFailScreen(int type);

    /**
     * Display cancel connection dialog.
     */
    public void displayCancelConnectionDialog();

    /**
     * Go trouble shooting.
     */
    public void goTroubleShooting();
}
