package com.telvevel.gundam.wingzero.ui;

import android.content.Context;

/**
 * The Interface ISetupWifiModeView.
 * <p>
 * Define ISetupWifiModeView interface which is using in ISetupWifiModePresenter.
 */
public interface ISetupWifiModeView {
    /**
     * Gets the app context.
     */
    public Context getContext();
}
