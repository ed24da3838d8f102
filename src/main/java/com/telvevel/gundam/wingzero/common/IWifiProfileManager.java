/*
 * Declares a WifiConfig getter and a setWifiConfig call that takes no arguments.
 */
package com.telvevel.gundam.wingzero.common;

import com.telvevel.gundam.wingzero.data.WifiConfig;

public interface IWifiProfileManager {
	
	public WifiConfig getWifiConfig();
	
	public void setWifiConfig();

}
