/*
 * Stores the wifi-scan view passed to its constructor in a private field.
 */
package com.telvevel.gundam.wingzero.app;

import com.telvevel.gundam.wingzero.ui.IWifiScanView;

public class WifiScanPresenter {

	private IWifiScanView mWifiScanView;
	
	public WifiScanPresenter(IWifiScanView wifiScanView){
		mWifiScanView = wifiScanView;
	}
}
