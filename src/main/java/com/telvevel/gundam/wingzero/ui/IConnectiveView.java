package com.telvevel.gundam.wingzero.ui;

import android.content.Context;

/**
 * The Interface IConnectiveView.
 */
public interface IConnectiveView {
    /**
     * Show error.
     *
     * @param msg  the msg
     * @param code the code
     */
    public void showError(String msg, int code);

    /**
     * Show warning.
     *
     * @param msg  the msg
     * @param code the code
     */
    public void showWarning(String msg, int code);

    /**
     * Show normal.
     */
    public void showNormal();

    /**
     * Show disconnection.
     */
    public void showDisconnection();

    /**
     * Pre keypad disconnection event.
     */
    public void preKeypadDisconnectionEvent();

    /**
     * Finish keypad disconnection event.
     */
    public void finishKeypadDisconnectionEvent();

    /**
     * Show keypad event.
     */
    public void showKeypadEvent();

    /**
     * Go main view.
     */
    public void goMainView();

    /**
     * Show toast.
     *
     * @param context the context
     * @param string  the string
     */
    public void showToast(Context context, String string);
}
