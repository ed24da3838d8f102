/*
 * Fills a caller-supplied WifiConfig with an access point's SSID, password, security type and
 * group, all given to the constructor. setWifiConfig writes the values in one pass, choosing the
 * security type and group from the cipher type. getWifiConfig hands back that same mutated object,
 * so setWifiConfig must run first for the values to appear in it.
 */
package com.telvevel.gundam.wingzero.common;

import android.util.Log;

import com.telvevel.gundam.wingzero.common.SecurityTypeManager.WepType;
import com.telvevel.gundam.wingzero.common.SecurityTypeManager.WpaType;
import com.telvevel.gundam.wingzero.common.WifiScanManager.WifiCipherType;
import com.telvevel.gundam.wingzero.data.WifiConfig;
import com.telvevel.gundam.wingzero.data.WifiConfig.SecurityType;

public class WifiProfileManagerOnSnmp implements IWifiProfileManager {
    private String mSsid;
    private String mPassword;
    private WifiCipherType mWifiCipherType;
    private WifiConfig mWifiConfigOnSnmp;
    private WepType mWepType;
    private WpaType mWpaType;

    public WifiProfileManagerOnSnmp(String mSsid, String mPassword, WifiCipherType mWifiCipherType, WifiConfig mWifiConfigOnSnmp, WepType mWepType, WpaType mWpaType) {
        this.mSsid = mSsid;
        this.mPassword = mPassword;
    	this.mWifiCipherType = mWifiCipherType;
        this.mWifiConfigOnSnmp = mWifiConfigOnSnmp;
        this.mWepType = mWepType;
        this.mWpaType = mWpaType;
	}

	private void setWifiApGroupToWifiConfigOnSnmp() {
        // Only WEP and WPA carry a group; an open ESS network or any other cipher leaves the group
        // as it was.
        switch (mWifiCipherType) {
        	case WIFICIPHER_WEP:
        		setWifiApGroupToWifiConfigOnSnmpForWEP();
                break;
            case WIFICIPHER_WPA:
            	setWifiApGroupToWifiConfigOnSnmpForWPA();
            	break;
            default:
            	break;
        }
	}
	
	private void setWifiApGroupToWifiConfigOnSnmpForWEP() {
		// The group is the string of the chosen WEP variant; an unlisted variant sets nothing.
		switch (mWepType) {
			case WEP40:
				mWifiConfigOnSnmp.setGroup(WepType.WEP40.getString());
				break;
			case WEP104:
				mWifiConfigOnSnmp.setGroup(WepType.WEP104.getString());
				break;
			case WEP232:
				mWifiConfigOnSnmp.setGroup(WepType.WEP232.getString());
				break;
			default:
				break;
		}
	}
	
	private void setWifiApGroupToWifiConfigOnSnmpForWPA() {
		// Only the WPA variant sets a group; any other WpaType leaves it unchanged.
		switch (mWpaType) {
			case WPA:
				mWifiConfigOnSnmp.setGroup(WpaType.WPA.getString());
				break;
			default:
				break;
		}
	}

	private void setWifiApSSIDToWifiConfigOnSnmp() {
		mWifiConfigOnSnmp.setSSID(mSsid);
	}
	
	private void setWifiApSecurityTypeToWifiConfigOnSnmp() {
    	// Maps the scan cipher type onto the config's security type names, with ESS, an open
    	// network, stored as NONE.
    	switch (mWifiCipherType) {
			case WIFICIPHER_WEP:
		    	mWifiConfigOnSnmp.setSecurityType(SecurityType.WEP.getString());
				break;
			case WIFICIPHER_WPA:
		    	mWifiConfigOnSnmp.setSecurityType(SecurityType.WPA.getString());
				break;
			case WIFICIPHER_ESS: // OPEN
		    	mWifiConfigOnSnmp.setSecurityType(SecurityType.NONE.getString());
				break;
			default:
				break;
        }
	}
	
	private void setWifiApPasswordToWifiConfigOnSnmp() {
		mWifiConfigOnSnmp.setPassword(mPassword);
	}
	
	@Override
	public void setWifiConfig() {
		setWifiApSSIDToWifiConfigOnSnmp();
		setWifiApSecurityTypeToWifiConfigOnSnmp();
		setWifiApPasswordToWifiConfigOnSnmp();
		setWifiApGroupToWifiConfigOnSnmp();
	}
	
	@Override
	public WifiConfig getWifiConfig() {
		// Logs a fixed masked line rather than the password itself.
		Log.e("DevTag", "setPassword: ***");
		return mWifiConfigOnSnmp;
    }
}
