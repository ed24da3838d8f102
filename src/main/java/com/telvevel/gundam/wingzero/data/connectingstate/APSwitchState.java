/*
 * Drives the connection step that moves the phone onto a robot's own Wi-Fi access point and then
 * finds that robot on the network. When started with a device in AP mode, it joins the network
 * named after the device and waits for the connection broadcast, giving up after ten seconds. It
 * then runs discovery through RobotSuiteBaseOnSnmp and reports the single supported robot it finds
 * to the state machine. Every outcome is reported through setState, with progress 0 on success and
 * 1 as the fail code; pause or cancel stops the timer, the receiver and discovery.
 */
package com.telvevel.gundam.wingzero.data.connectingstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import com.telvevel.gundam.corelib.externalrobotsuite.utils.IDeviceDiscoveryListener;
import com.telvevel.gundam.corelib.externalrobotsuite.utils.RobotSuiteBaseOnSnmp;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.common.XmlParserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class APSwitchState extends ConnectingState {

    private SwitchAP mSwitch = null;

    public APSwitchState(Context context, ConnectingStateMachine stateMachine) {
        super(context, stateMachine);
    }

    @Override
    public void start(Object param) {
        // param must be a RobotDeviceInfo, or the cast fails. RUNNING is reported first so that
        // cancel, which acts only while RUNNING, can stop the switch.
        RobotDeviceInfo info = (RobotDeviceInfo) param;
        setState(State.RUNNING, 0);

        if (info.getConnectMode() == RobotDeviceInfo.ConnectMode.AP_MODE) {
            mSwitch = new SwitchAP(mContext);
            mSwitch.switchAP(info.getName());
        } else {
            // Devices not in AP mode need no switch, so the step ends at once and mSwitch stays
            // null; cancel cannot reach it then because the state is no longer RUNNING.
            setState(State.END, 0);
        }
    }

    @Override
    public void pause() {
        cancel();
    }

    @Override
    public void resume() {
    }

    @Override
    public void cancel() {
        // Only a running step is cancelled; CANCEL is reported before the listener is torn down.
        if (mState == State.RUNNING) {
            setState(State.CANCEL, 0);
            mSwitch.cancelListener();
        }
    }


/**
 * Inner class, so it shares the outer state's setState, mState, mStateMachine and mSwitch.
 * Construction registers it as a broadcast receiver for network state changes and as the discovery
 * listener, so it is already listening before switchAP is called.
 */
public class SwitchAP extends BroadcastReceiver implements IDeviceDiscoveryListener {
    private static final boolean DBG_LOG = true;
    private final String TAG = "SwitchAP";

    private Context mContext = null;

    private String mSwitchAP_SSID = null;
    private CountDownTimer mTimerForWifiChanged = null;
    private WifiManager mWifiManager = null;

    // for device discovery
    private RobotSuiteBaseOnSnmp mSnmp;
    private String[] mSupportModel;
    /**
     * Reused for each discovery result: receiveDeviceInfoList empties and refills it and returns
     * this same list.
     */
    private List<RobotDeviceInfo> mRobotList = new ArrayList<RobotDeviceInfo>();
    private List<RobotDeviceInfo> mAutoConnectlist;

    public SwitchAP(Context context) {
        mContext = context;
        initWiFiManger();
        getSupportModel();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("networkInfo");
        mContext.registerReceiver(this, filter);

        mSnmp = new RobotSuiteBaseOnSnmp(mContext);
        mSnmp.registerDeviceDiscovery(this);
    }

    private void initWiFiManger() {
        try {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        } catch (NullPointerException e) {
            setState(ConnectingState.State.FAIL, 1);
        }
    }

    public boolean switchAP(String SSID) {
        mSwitchAP_SSID = SSID;
        String deviceSSID = SSID;
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Android stores configured SSIDs in double quotes, so the quoted form is used both here
        // and in the lookup below.
        wifiConfig.SSID = "\"" + deviceSSID + "\"";
        // the robot's AP is open, no key management
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        WifiManager wifiManager =
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiManager.addNetwork(wifiConfig);
        // Looks up the network just added by its quoted SSID; only the first match is enabled,
        // with other networks disabled so the phone moves to it.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) list = new ArrayList<WifiConfiguration>();
        for (WifiConfiguration i : list) {
            if (i.SSID != null && i.SSID.equals("\"" + deviceSSID + "\"")) {
                wifiManager.enableNetwork(i.networkId, true);
                // the timer's callbacks run on the main looper
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // Waits 10000 ms, ticking every 1000 ms. On finish, if the current SSID
                        // does not contain the target, the receiver is removed and the step fails
                        // with code 1; a successful connection broadcast cancels this timer before
                        // that.
                        mTimerForWifiChanged = new CountDownTimer(10000, 1000){

                            public void onTick(long millisUntilFinished) {
                                if (DBG_LOG) Log.d("SwitchAP", "try to connect new ap : " + millisUntilFinished);
                            }

                            public void onFinish() {
                                if (mWifiManager != null) {
                                    String connSSID = mWifiManager.getConnectionInfo().getSSID();
                                    if ( connSSID != null && connSSID.contains(mSwitchAP_SSID)) {
                                        if (DBG_LOG) Log.d("SwitchAP", "   WiFi AP connected");
                                    } else {
                                        mContext.unregisterReceiver(mSwitch);
                                        setState(State.FAIL, 1);
                                    }
                                }
                            }

                        }.start();
                    }
                });
                return true;
            }
        }
        // No configured network matched, so the receiver is removed and the step fails with code
        // 1.
        mContext.unregisterReceiver(this);
        setState(State.FAIL, 1);
        return false;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                Boolean isConnected = networkInfo.isConnected();
                // getSSID may return the name wrapped in quotes, which is why the target is
                // matched with contains rather than equals.
                String current_AP = mWifiManager.getConnectionInfo().getSSID();
                if (isConnected && current_AP != null) {
                    if(!current_AP.contains(mSwitchAP_SSID)){
                        if (DBG_LOG) Log.d(TAG, "This is not the target AP...");
                    }
                    else{
                        // Connected to the target, so the timeout is stopped before it can report
                        // failure after discovery starts.
                        if (mTimerForWifiChanged != null) {
                            mTimerForWifiChanged.cancel();
                            mTimerForWifiChanged = null;
                        }
                        if (DBG_LOG){
                            Log.d(TAG, ">> " + current_AP + " " + isConnected + " " +
                                    mSwitchAP_SSID);
                        }
                        if (current_AP.contains(mSwitchAP_SSID)) {
                            if (networkInfo.isConnected()) {
                                // The receiver is removed before discovery so that later network
                                // broadcasts do not start discovery a second time.
                                mContext.unregisterReceiver(this);
                                startDeviceDiscovery();
                                if (DBG_LOG) Log.d(TAG, ">> startDeviceDiscovery");
                            }
                        }
                    }
                } else {
                    if (DBG_LOG)
                        Log.d(TAG, "Not connect to WiFi AP yet. Keep listening...");
                }
            }
        }
    }

    public void cancelListener() {
        // The receiver may already have been removed by onReceive or by a failure path, so
        // IllegalArgumentException from unregisterReceiver is caught.
        if (mTimerForWifiChanged != null) mTimerForWifiChanged.cancel();
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            if (DBG_LOG) Log.d(TAG, "receiver already unregistered");
        }
        mSnmp.stopDeviceDiscovery();
    }

    public void startDeviceDiscovery(){
        // Discovery runs only while Wi-Fi is enabled; otherwise checkWifiConnState has already
        // reported FAIL.
        if (checkWifiConnState()) {
            mSnmp.startDeviceDiscovery();
        }
    }

    public Boolean checkWifiConnState(){
        Boolean result = true;
        // fail when Wi-Fi is turned off
        if (!mWifiManager.isWifiEnabled() && mWifiManager != null) {
            setState(State.FAIL, 1);
            result = false;
        }
        return result;
    }

    @Override
    public void onReceiveDeviceList(){
        mAutoConnectlist = receiveDeviceInfoList();
        int robotlistSize = mAutoConnectlist.size();
        Log.e(TAG, "mRobotList : " + mRobotList.size());
        Log.e(TAG, "onReceive : " + robotlistSize);
        // Exactly one supported robot is required: it becomes the machine's robot info and the
        // step ends. Zero or several robots fail the step with code 1.
        if(robotlistSize == 1) {
            mStateMachine.setRobotInfo(mAutoConnectlist.get(0));
            setState(State.END, 0);
        } else {
            setState(State.FAIL, 1);
        }
    }

    @Override
    public void onCycleEnd() {
        // A discovery cycle that ends without a result fails the step, unless the step has already
        // ended or been cancelled.
        if (mState != State.END && mState != State.CANCEL)
            setState(State.FAIL, 1);
    }


    private List<RobotDeviceInfo> receiveDeviceInfoList() {
        String[][] mReplyInfo;
        List<RobotDeviceInfo> list = null;
        HashMap<String, String[]> mDeviceMap = mSnmp.getDeviceList();
        // Each reply is a string array; element 0 is the model name that is compared with the
        // supported models.
        int mDeviceQuantity = mDeviceMap.size();
        mReplyInfo = new String[mDeviceQuantity][5];
        String[] mDeviceKey = mDeviceMap.keySet().toArray(
                new String[mDeviceQuantity]);
        // removeAll with the list itself empties it, so earlier results are dropped.
        mRobotList.removeAll(mRobotList);
        for (int i = 0; i < mDeviceQuantity; i++) {
            mReplyInfo[i] = mDeviceMap.get(mDeviceKey[i]);
            Log.e(TAG, "model name: " + mReplyInfo[i][0]);
            for(int j = 0; j < mSupportModel.length; j++){
                // A device whose model matches two equal entries in mSupportModel is added twice.
                if(mReplyInfo[i][0].equals(mSupportModel[j])){
                    // Keeps only the text before the first slash of element 4, so "a/b" gives "a";
                    // this is passed to the RobotDeviceInfo constructor together with elements 1,
                    // 0, 2 and 3 and CLIENT_MODE.
                    String[] readIP = mReplyInfo[i][4].split("/");
                    RobotDeviceInfo robotdeviceinfo =
                            new RobotDeviceInfo(mReplyInfo[i][1], mReplyInfo[i][0], mReplyInfo[i][2], mReplyInfo[i][3],
                                    readIP[0], RobotDeviceInfo.ConnectMode.CLIENT_MODE);
                    mRobotList.add(robotdeviceinfo);
                }
            }
        }
        Log.e(TAG, "Device Quantity: " + mDeviceQuantity);
        Log.e(TAG, "Support Model length: " + mSupportModel.length);
        list = mRobotList;
        return list;
    }

    public void getSupportModel(){
        // Loads the supported model names through XmlParserManager into mSupportModel; this runs
        // in the constructor, before any discovery result is filtered.
        List<String> modelList = XmlParserManager.getSupportedModel(mContext);
        int mListSize = modelList.size();
        mSupportModel = new String[mListSize];
        mSupportModel = modelList.toArray(mSupportModel);
        if(DBG_LOG){
            Log.d(TAG, "Support Model:");
            Iterator<String> iterator = modelList.iterator();
            while(iterator.hasNext()){
                Log.d(TAG, iterator.next());
            }
        }
    }
  }

}
