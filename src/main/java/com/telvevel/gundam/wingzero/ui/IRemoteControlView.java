package com.telvevel.gundam.wingzero.ui;

import android.content.Context;

/**
 * Lets a presenter report failed commands and reach a Context.
 */
public interface IRemoteControlView {
    /**
     * Show command fail toast.
     */
    public void showCommandFailToast();

    /**
     * Gets the app context.
     *
     * @return the app context
     */
    public Context getContext();
}
