package com.telvevel.gundam.wingzero.ui;

import android.content.Context;

import com.telvevel.gundam.wingzero.common.WifiScanManager;

/**
 * The Interface IWifiScanView.
 *
 * Define IWifiScanView interface which is using in WifiScanPresenter.
 */
public interface IWifiScanView {

    /**
     * Update.
     */
    public void update(WifiScanManager.WifiReceiver wifiReceiver);

    /**
     * Gets the context.
     *
     * @return the context
     */
    public Context getContext();

}
