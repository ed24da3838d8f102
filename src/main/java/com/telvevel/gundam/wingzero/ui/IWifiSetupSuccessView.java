package com.telvevel.gundam.wingzero.ui;

import android.content.Context;

/**
 * The Interface IWifiSetupSuccessView.
 *
 * Define WifiSetupSuccessView interface which is using in WifiSetupSuccessPresenter.
 */
public interface IWifiSetupSuccessView {

    /**
     * Gets the context.
     *
     * @return the context
     */
    public Context getContext();
}
