/*
 * Builds a wireless profile for the robot from a WifiConfig and hands it to an SNMP-based robot
 * suite. sendWificonfigToRobot chooses the fields by security type. It hex-encodes the SSID and
 * adds key-management, auth, group and key values, taking the fixed strings from the small enums.
 * setupRobotConnection then sends the profile to the IP that SetupConnectionModel gives. The
 * outcome arrives through onWirelessProfileGetResult, the listener callback this presenter is
 * registered for by registerWirelessProfile, and is kept as a flag that callers can read or
 * overwrite.
 */
package com.telvevel.gundam.wingzero.app;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import com.telvevel.gundam.corelib.externalrobotsuite.utils.IWirelessProfileListener;
import com.telvevel.gundam.corelib.externalrobotsuite.utils.RobotSuiteBaseOnSnmp;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.wingzero.data.SetupConnectionModel;
import com.telvevel.gundam.wingzero.data.WifiConfig;
import com.telvevel.gundam.wingzero.ui.ISetupConnectionView;

public class SetupConnectionPresenter implements IWirelessProfileListener{

    private static final String TAG = "SetupConnectionPresenter";

    /**
     * getName gives "NONE" or "WPA-PSK", the key-management strings written into the profile.
     */
    enum KeyManagement{
        NONE, WPA;
        public String getName(){
            String str_pairwise;
            switch(this){
                case NONE:
                    str_pairwise = "NONE";
                    break;
                case WPA:
                    str_pairwise = "WPA-PSK";
                    break;
                default:
                    str_pairwise = null;
                    break;
            }
            return str_pairwise;
        }
    }

    enum Protocols{
        RSN;
        public String getName(){
            String str_pairwise;
            switch(this){
                case RSN:
                    str_pairwise = "RSN";
                    break;
                default:
                    str_pairwise = null;
                    break;
            }
            return str_pairwise;
        }
    }

    enum PairwiseCiphers{
        CCMP;
        public String getName(){
            String str_pairwise;
            switch(this){
                case CCMP:
                    str_pairwise = "CCMP";
                    break;
                default:
                    str_pairwise = null;
                    break;
            }
            return str_pairwise;
        }
    }
    enum AuthAlgorithms{
        OPEN;
        public String getName(){
            String str_pairwise;
            switch(this){
                case OPEN:
                    str_pairwise = "OPEN";
                    break;
                default:
                    str_pairwise = null;
                    break;
            }
            return str_pairwise;
        }
    }

    private static final int SSID_SECOND_INDEX = 1;
    /**
     * A double quote; an SSID given as "\"Home\"" is reduced to Home before hex encoding.
     */
    private static final String USELESS_CHAR_IN_SSID = "\"";
    private ISetupConnectionView mSetupConnectionView;
    private Context mContext = null;
    private SetupConnectionModel mSetupConntectionModel;
    private WifiConfig mWificonfig;
    private RobotSuiteBaseOnSnmp mRobotSutieBaseOnSnmp;
    /**
     * Outcome of the last profile exchange: true only after a callback with error code 0, and
     * false before any callback.
     */
    private boolean mSendingWifiConfigState;

    public SetupConnectionPresenter(ISetupConnectionView iSetupConnectionView, WifiConfig wificonfig) {
        mSetupConnectionView = iSetupConnectionView;
        // The view must already supply a Context, because both the model and the SNMP suite are
        // built from it here.
        mContext = mSetupConnectionView.getContext();
        mSetupConntectionModel = new SetupConnectionModel(mContext);
        mWificonfig = wificonfig;
        mRobotSutieBaseOnSnmp = new RobotSuiteBaseOnSnmp(mContext);
    }

    // switch robot  to client mode
    public void switchRobotToClientMode() throws RobotIOException, RobotNotActivateException{
        mSetupConntectionModel.setApMode(3);
    }

    //remove QuotationMarksInSSID
    private String removeQuotationMarksInSSID(String string)
    {
        // Only a matching pair of quotes is removed: "\"Home\"" becomes "Home", while "\"Home"
        // stays as it is.
        if(string.startsWith(USELESS_CHAR_IN_SSID)
                && string.endsWith(USELESS_CHAR_IN_SSID)) {
            string = string.substring(SSID_SECOND_INDEX,
                    string.length() - SSID_SECOND_INDEX);
        }
        return string;
    }

    // converts each UTF-8 byte to its two-digit hex code
    private String stingtoHex(String string)
    {
        byte[] byteArray = string.getBytes(StandardCharsets.UTF_8);
        StringBuffer hexBuffer = new StringBuffer();
        for(int i = 0; i< byteArray.length ; ++i)
        {
            // The & 0xff mask maps a negative byte to 0–255, so each byte gives exactly two
            // digits: "Hi" gives "4869" and "é" (UTF-8 C3 A9) gives "c3a9".
            hexBuffer.append(String.format("%02x", byteArray[i] & 0xff));
        }
        return hexBuffer.toString();
    }

    private void addWificonfigForSecurityNone()
    {
        String withOutQuotationMarksSSID = removeQuotationMarksInSSID(mWificonfig.getSSID());
        String hexSsid = stingtoHex(withOutQuotationMarksSSID);
        // The SSID is sent hex-encoded, so spaces, quotes and non-ASCII characters reach the robot
        // as bytes.
        mRobotSutieBaseOnSnmp.addSsidToProfile(hexSsid);
        mRobotSutieBaseOnSnmp.addKeyMgmtToProfile(KeyManagement.NONE.getName());

    }

    private void addWificonfigForSecurityWEP()
    {
        String withOutQuotationMarksSSID = removeQuotationMarksInSSID(mWificonfig.getSSID());
        String hexSsid = stingtoHex(withOutQuotationMarksSSID);
        mRobotSutieBaseOnSnmp.addSsidToProfile(hexSsid);
        // WEP keeps key management NONE and adds OPEN authentication, the configured group, and
        // the password as a WEP key.
        mRobotSutieBaseOnSnmp.addKeyMgmtToProfile(KeyManagement.NONE.getName());
        mRobotSutieBaseOnSnmp.addAuthAlgToProfile(AuthAlgorithms.OPEN.getName());
        mRobotSutieBaseOnSnmp.addGroupToProfile(mWificonfig.getGroup());
        mRobotSutieBaseOnSnmp.addWepKeyToProfile(mWificonfig.getPassword());

    }
    private void addWificonfigForSecurityWPA()
    {
        String withOutQuotationMarksSSID = removeQuotationMarksInSSID(mWificonfig.getSSID());
        String hexSsid = stingtoHex(withOutQuotationMarksSSID);
        mRobotSutieBaseOnSnmp.addSsidToProfile(hexSsid);
        mRobotSutieBaseOnSnmp.addKeyMgmtToProfile(KeyManagement.WPA.getName());
        // WPA sends the password as a pre-shared key under key management "WPA-PSK".
        mRobotSutieBaseOnSnmp.addPskToProfile(mWificonfig.getPassword());
    }

    public void sendWificonfigToRobot()
    {

        String securityType = mWificonfig.getSecurityType();
        // getSecurityType must not be null; a type matching none of NONE, WEP or WPA adds nothing
        // to the profile.
        if(securityType.equals(WifiConfig.SecurityType.NONE.getString())){
            addWificonfigForSecurityNone();
        }else if(securityType.equals(WifiConfig.SecurityType.WEP.getString())){
            addWificonfigForSecurityWEP();
        }

        else if(securityType.equals(WifiConfig.SecurityType.WPA.getString())){
            addWificonfigForSecurityWPA();
        }
    }

    public WifiConfig getWifiConfig(){
        return mWificonfig;
    }

    public void showWifiConfigFields()
    {
        Log.d(TAG, "wificonfig.ssid:"+mWificonfig.getSSID());
        // The password is masked so its value never reaches the log.
        Log.d(TAG, "wificonfig.password:"+"****");
        Log.d(TAG, "wificonfig.group:"+mWificonfig.getGroup());
        Log.d(TAG, "wificonfig.securityType:"+mWificonfig.getSecurityType());
    }

    public void setupRobotConnection(){
        // Sends whatever fields the earlier add calls put into the suite's profile.
        mRobotSutieBaseOnSnmp.sendProfile(mSetupConntectionModel.getIp());
    }

    public void disConnection(){
        mSetupConntectionModel.disConnection();
    }

    @Override
    public void onWirelessProfileGetResult(int errorCode) {
        // Any non-zero error code counts as a failed send.
        if(errorCode == 0){
            mSendingWifiConfigState = true;
        }
        else{
            mSendingWifiConfigState = false;
        }
    }

    public boolean getSendingWifiConfigState(){
        return mSendingWifiConfigState;
    }

    public void setSendingWifiConfigState(boolean sendingWificonfigState){
        // Overwrites the flag directly, for example to false before a new attempt, without waiting
        // for any callback.
        mSendingWifiConfigState = sendingWificonfigState;
    }

    public void registerWirelessProfile(){
        mRobotSutieBaseOnSnmp.registerWirelessProfile(this);
    }

    public void unregisterWirelessProfile(){
        mRobotSutieBaseOnSnmp.unregisterWirelessProfile(this);
    }
}
