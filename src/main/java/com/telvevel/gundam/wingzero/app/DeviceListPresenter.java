/*
 * Finds robots in two ways and lists them together on an IDeviceListView. An SNMP discovery cycle
 * returns devices, and only those whose model is in the supported-model list read from XML are
 * kept as client-mode entries. A Wi-Fi scan adds access-point entries whose SSID contains the
 * "TAB@" prefix, except the network already joined. startDeviceDiscovery registers this listener
 * before starting, so onReceiveDeviceList and onCycleEnd reach the view. connectToRobot stops
 * listening and opens the connecting screen with the device the view has selected. switchAP joins
 * an open access point by SSID.
 */
package com.telvevel.gundam.wingzero.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.telvevel.gundam.corelib.externalrobotsuite.utils.IDeviceDiscoveryListener;
import com.telvevel.gundam.corelib.externalrobotsuite.utils.RobotSuiteBaseOnSnmp;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.XmlParserManager;
import com.telvevel.gundam.wingzero.ui.IDeviceListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListPresenter implements IDeviceDiscoveryListener{
	private final String TAG = "DeviceListPresenter";
	
	private final boolean DBG_FLAG = false;
	private final boolean DBG = DBG_FLAG;
	private IDeviceListView mView;
	private WifiManager mWifiManager;
	
	
	private String[] mDeviceKey;
	private int mDeviceQuantity;
	private HashMap<String, String[]> mDeviceMap;
	private List<String> mSupportModel;

	private Context mContext = null;
	
	private RobotSuiteBaseOnSnmp mSnmp;
	private static final String AP_SSID_PREFIX = "TAB@";

	
	private List<RobotDeviceInfo> mRobotList = new ArrayList<RobotDeviceInfo>();
	
	public DeviceListPresenter(IDeviceListView view, Context context)
	{
		mView = view;
		mContext = context;
		mSnmp = new RobotSuiteBaseOnSnmp(mContext);
		
		initWififManger();
		getSupportModel();
	}	

	/**
	 * Opens the screen for actionName with value stored under key.
	 */
	public void nextStep(String actionName, String key, String value)
	{
		Intent intent = new Intent(actionName);        
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
	}

	public void nextStep(String actionName, Object obj)
	{
		Intent intent = new Intent(actionName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		Bundle bundle = new Bundle();
		// obj must be Serializable, or the cast throws ClassCastException. The receiving screen
		// reads it under "info".
		bundle.putSerializable("info", (Serializable) obj);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	public void nextStep(String actionName)
	{
		Intent intent = new Intent(actionName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
	}
	
	public void startDeviceDiscovery() {
        registerDeviceDiscovery();
        if(checkWifiConnState())
        {
        	// The view is told that a cycle started only when Wi-Fi is on. Otherwise
        	// checkWifiConnState has already moved to the no-device screen.
        	mView.onSearchCycleStart();
        	mSnmp.startDeviceDiscovery();
        }
	}
	
	public void stopDeviceDiscovery() {
		unregisterDeviceDiscovery();
		mSnmp.stopDeviceDiscovery();
	}

	private void registerDeviceDiscovery() {
		mSnmp.registerDeviceDiscovery(this);
	}

	private void unregisterDeviceDiscovery() {
		mSnmp.unregisterDeviceDiscovery(this);
	}

	@Override
	public void onReceiveDeviceList() {
		mView.removeAllDeviceListItems();
		mView.refreshDeviceList(receiveDeviceInfoList(), scanWifiNetwork());
	}
	
	@Override
	public void onCycleEnd() {
		mView.onSearchCycleEnd();
	}
	
	private List<RobotDeviceInfo> receiveDeviceInfoList() 
	{
		String[] ip;
        mDeviceMap = mSnmp.getDeviceList();
        mDeviceQuantity = mDeviceMap.size();

        String receiveDeviceList[][] = new String[mDeviceQuantity][5];
        mDeviceKey = mDeviceMap.keySet().toArray(new String[mDeviceQuantity]);
        // The same list object is emptied and refilled on every cycle, so the view receives that
        // instance each time.
        mRobotList.removeAll(mRobotList);
        for(int i = 0;i<mDeviceQuantity;i++)
        {
        	// Each device array has its model at index 0. Indexes 1, 2 and 3 are passed through to
        	// RobotDeviceInfo unchanged.
        	receiveDeviceList[i] = mDeviceMap.get(mDeviceKey[i]);

	        for(String model: mSupportModel){
	        	if(DBG){
	        		Log.d(TAG, "array: "+receiveDeviceList[i][0]+", XML: "+model);
	        	}
	        	if(receiveDeviceList[i][0].equals(model)){
	        		ip = receiveDeviceList[i][4].split("/");
	        		RobotDeviceInfo info = new RobotDeviceInfo(receiveDeviceList[i][1], receiveDeviceList[i][0], 
	        				receiveDeviceList[i][2], receiveDeviceList[i][3], ip[0], RobotDeviceInfo.ConnectMode.CLIENT_MODE);
	        		mRobotList.add(info);
	        	}
	        }
	    }

        return mRobotList;
	}
	
	public void connectToRobot() {
		unregisterDeviceDiscovery();
		nextStep(G.ACTION_VIEW_CONNECTING, mView.getCurrentDeviceInfo());
	}

	public void getSupportModel(){
		mSupportModel = XmlParserManager.getSupportedModel(mContext);
	}
	
	public Boolean checkWifiConnState() {
		Boolean status = true;
		if (!mWifiManager.isWifiEnabled() && mWifiManager!=null) 
		{
			mView.dismissSwitchApDialog();
			Intent intent = new Intent(G.ACTION_VIEW_SCAN_NO_DEVICE);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity)mContext).startActivityForResult(intent, 35);
			status = false;
		}
		
		return status;
	}
	
	/**
	 * scan WiFi Network
	 */
	private List<RobotDeviceInfo> scanWifiNetwork() {	
		String DEF_MODEL = mContext.getResources().getString(R.string.connect_tv_defSoftApModel);
		List<RobotDeviceInfo> scanFilterResult = new ArrayList<RobotDeviceInfo>();
		try{
			if (mWifiManager.isWifiEnabled()) {
				// startScan returns before the scan finishes, so getScanResults gives the results
				// of the last completed scan.
				mWifiManager.startScan();
				List<ScanResult> result = mWifiManager.getScanResults();
				String currentApSSID = mWifiManager.getConnectionInfo().getSSID(); 
				for (int i = 0,size = result.size(); i < size; i++) {
					String resSSID = result.get(i).SSID;
					// getSSID usually returns the joined SSID in quotes, so contains still finds
					// it; with the joined network "\"TAB@1\"", the result TAB@1 is skipped.
					if (resSSID.contains(DeviceListPresenter.AP_SSID_PREFIX) && !currentApSSID.contains(resSSID)) {
						RobotDeviceInfo info = new RobotDeviceInfo(result.get(i).SSID,
								DEF_MODEL, result.get(i).BSSID, null, null, RobotDeviceInfo.ConnectMode.AP_MODE);
		        		scanFilterResult.add(info);
					}
				}
			}
		}
		catch(NullPointerException e)
		{
			Log.e(TAG, "WiFiManager got null data!");
		}
		return scanFilterResult;
	}
	
	private void initWififManger(){
		try{
			mWifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
		}
    	catch(NullPointerException e)
    	{
    		// If the service lookup throws NullPointerException, the user is sent to the no-device
    		// screen and mWifiManager stays null.
    		nextStep(G.ACTION_VIEW_SCAN_NO_DEVICE);
    	}
	}
	
	public void switchAP(String networkSSID) {		
		WifiConfiguration conf = new WifiConfiguration();
		// WifiConfiguration expects the SSID in double quotes; KeyMgmt.NONE describes an open
		// network with no password.
		conf.SSID = "\"" + networkSSID + "\"";
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		
		mWifiManager.addNetwork(conf);
		
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
		
		for(WifiConfiguration i:list){
			// The configured entry is found again to get its networkId. Only the first match is
			// enabled, with disableOthers true, before reassociating.
			if(i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")){
				mWifiManager.disconnect();
				mWifiManager.enableNetwork(i.networkId, true);
				mWifiManager.reassociate();
				break;
			}
		}
	}
	
	
}
