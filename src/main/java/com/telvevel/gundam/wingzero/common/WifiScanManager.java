/*
 * Sets up Wi-Fi scanning for a host activity and builds a WifiConfiguration for a network the user
 * picks. The constructor turns Wi-Fi on and registers an inner broadcast receiver for scan-results
 * broadcasts. Each broadcast refreshes the cached results and passes the receiver to every
 * registered IWifiScanView. Picking a ScanResult creates a new configuration with the quoted SSID
 * and opens a password dialog for its cipher type. The dialog's WPA or WEP callback then fills in
 * the key, so it must run after prepareWifiConfigSetupDialog. The WifiManager is looked up lazily,
 * and a missing service is reported in the log and as a toast.
 */
package com.telvevel.gundam.wingzero.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.ui.ConnectiveActivity;
import com.telvevel.gundam.wingzero.ui.IWifiScanView;
import com.telvevel.gundam.wingzero.ui.WifiInputPasswordDialog;

import java.util.LinkedList;
import java.util.List;

public class WifiScanManager extends ConnectiveActivity {

	private final String TAG = "WifiScanManager";
	private final int WEP_KEY_FIRST_INDEX = 0;

	private final String WIFICIPHER_WPA = "WPA";
	private final String WIFICIPHER_WEP = "WEP";

	private Activity mActivity;
	private WifiManager mWifiManager;
	private IWifiScanView mWifiScanView;
	private WifiReceiver mWifiRecriver;
	private WifiConfiguration mWifiConfiguration;
	
	private WifiInputPasswordDialog mWifiInputPasswordDialog = null;

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_ESS, WIFICIPHER_INVALID
	}
	
	/**
	 * Keeps the latest scan results and the observers; each observer is handed the receiver itself
	 * and reads results through getScanResult.
	 */
	public class WifiReceiver extends BroadcastReceiver{
		private List<ScanResult> mScanResults = new LinkedList<ScanResult>();
		private List<IWifiScanView> mObservers = new LinkedList<IWifiScanView>();
		
		public void addObserver(IWifiScanView observer){
			mObservers.add(observer);
		}
		
		public void removeObserver(IWifiScanView observer){
			mObservers.remove(observer);
		}
		
		public void notifyObserver(){
			for (IWifiScanView observer : mObservers) {
				observer.update(this);
			}
		}
		
		public List<ScanResult> getScanResult(){
			return mScanResults;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// If the manager cannot be obtained, the previous results stay and observers are
				// still notified.
				mScanResults = getWifiManager().getScanResults();
			} catch (NullPointerException e) {
				showGetWifiManagerError();
			}
			notifyObserver();
		}
		
	}

	/**
	 * Caches the system service on the first call and throws NullPointerException when it is
	 * unavailable, which every caller catches to show the error toast.
	 */
	private WifiManager getWifiManager() {
		if(mWifiManager == null){
			mWifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			if(mWifiManager == null)
				throw new NullPointerException();
		}
		return mWifiManager;
	}

	public WifiScanManager(Activity activity, IWifiScanView wifiScanView) {
		mActivity = activity;
		mWifiScanView = wifiScanView;
		initComponent();
	}

	/**
	 * Wi-Fi is enabled first, and the view is added as an observer before registering, so the
	 * first scan broadcast already reaches it.
	 */
	private void initComponent() {
		setWifiEnable();
		mWifiRecriver = new WifiReceiver();
		mWifiRecriver.addObserver(mWifiScanView);
		mActivity.registerReceiver(mWifiRecriver,
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/**
	 * Undoes the registration made in initComponent.
	 */
	public void unregisterWifiScan(){
		if(mActivity != null)
			mActivity.unregisterReceiver(mWifiRecriver);		
	}
	
	private void setWifiEnable() {		  
		try {
			getWifiManager().setWifiEnabled(true);
		} catch (NullPointerException e) {
			showGetWifiManagerError();
		}		
	}	
	
	public void startScanWifiAp() {
		boolean startScanSuccess = false;
		try {
			// startScan returns false when the request is not accepted; the flag also stays false
			// when the manager is missing, and both cases get a debug log.
			startScanSuccess = getWifiManager().startScan();
		} catch (NullPointerException e) {
			showGetWifiManagerError();
		}		
		
		if(!startScanSuccess) Log.d(TAG, "WifiManager start scan:" + startScanSuccess);
	}
	
	public void prepareWifiConfigSetupDialog(ScanResult scanResult){
		mWifiConfiguration = new WifiConfiguration();
		// WifiConfiguration expects plain-text SSIDs in double quotes, so a network named Home is
		// stored as "Home" with the quotes.
		mWifiConfiguration.SSID = "\"" + scanResult.SSID + "\"";
		
		// Open networks get KeyMgmt.NONE here; WPA and WEP networks wait for the dialog to call
		// the matching security method.
		if(checkWifiApSecurity(scanResult).equals(WifiCipherType.WIFICIPHER_ESS)){
			mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			mWifiInputPasswordDialog = new WifiInputPasswordDialog(mActivity, R.style.voiceControl_dlg_image, WifiCipherType.WIFICIPHER_ESS, this);
		}else if(checkWifiApSecurity(scanResult).equals(WifiCipherType.WIFICIPHER_WPA)){			
			mWifiInputPasswordDialog = new WifiInputPasswordDialog(mActivity, R.style.voiceControl_dlg_image, WifiCipherType.WIFICIPHER_WPA, this);
		}else if(checkWifiApSecurity(scanResult).equals(WifiCipherType.WIFICIPHER_WEP)){
			mWifiInputPasswordDialog = new WifiInputPasswordDialog(mActivity, R.style.voiceControl_dlg_image, WifiCipherType.WIFICIPHER_WEP, this);
		}
		
		mWifiInputPasswordDialog.show();
	}

	public void dismissWifiConfigSetupDialog(){
		if(mWifiInputPasswordDialog !=null)
			mWifiInputPasswordDialog.dismiss();
	}
	
	/**
	 * WPA is tested first, so capabilities containing "WPA2" also map to WPA, and a string with
	 * both WPA and WEP counts as WPA; anything with neither counts as open.
	 */
	private WifiCipherType checkWifiApSecurity(ScanResult scanResult) {
		if (scanResult.capabilities.contains(WIFICIPHER_WPA)) {
			return WifiCipherType.WIFICIPHER_WPA;
		} else if (scanResult.capabilities.contains(WIFICIPHER_WEP)) {
			return WifiCipherType.WIFICIPHER_WEP;
		} else {
			return WifiCipherType.WIFICIPHER_ESS;
		}
	}
	
	public void startWPASecurityProcess(String password){
		// Needs prepareWifiConfigSetupDialog to have run, since mWifiConfiguration is created
		// there.
		mWifiConfiguration.preSharedKey = "\"" + password + "\"";		
	}
	
	public void startWEPSecurityProcess(String password){
		// The key goes into slot 0, which wepTxKeyIndex then marks as the transmit key; bit 0 of
		// allowedGroupCiphers is GroupCipher.WEP40.
		mWifiConfiguration.wepKeys[0] = "\"" + password + "\"";
		mWifiConfiguration.wepTxKeyIndex = WEP_KEY_FIRST_INDEX;
		mWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		mWifiConfiguration.allowedGroupCiphers.set(0);
	}
	
	public void showAllConfigurationsOnNetwork(){
		List<WifiConfiguration> allConfigurations;
		try {
			// Logs every saved network, including its SSID and BSSID.
			allConfigurations = getWifiManager().getConfiguredNetworks();
			for(WifiConfiguration config: allConfigurations){
				Log.d(TAG, "ssid:" + config.SSID + config.BSSID);
				Log.d(TAG, "config:" + config.toString());
				Log.d(TAG,"\n");
			}
		} catch (NullPointerException e) {
			showGetWifiManagerError();
		}		
	}
	
	public void startSetupConnectionActivity(WifiConfiguration conf){
	}
	
	public WifiConfiguration getWifiConfiguration(){
		return mWifiConfiguration;
	}
	
	/**
	 * Takes the message from string resources.
	 */
	private void showGetWifiManagerError(){
		String errorStr = mActivity.getResources().getString(R.string.wifiScan_dlg_cannotGetWifiManger);	
		Log.d(TAG, errorStr);
		Toast.makeText(mActivity,errorStr, Toast.LENGTH_LONG).show();
	}
	
	
}
