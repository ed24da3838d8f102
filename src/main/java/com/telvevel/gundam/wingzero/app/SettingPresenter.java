/*
 * Maps settings page codes to view actions and supplies display values: the phone time in the
 * user's 12- or 24-hour format, the robot name, model and version from SettingModel, and the app's
 * version name from the package manager.
 */
package com.telvevel.gundam.wingzero.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.data.SettingModel;
import com.telvevel.gundam.wingzero.ui.ISettingView;

import java.util.Calendar;

public class SettingPresenter {
    /**
     * Page codes for nextAction; BASE, and any value outside 0–7, does nothing.
     */
    public static final int BASE= 0 ;
    public static final int INFOLOG= 1;
    public static final int DISCONNECTION_DIALOG = 2;
    public static final int LEGAL= 3;
    public static final int CONNECT_TO_HOMEAP= 4;
    public static final int HELP= 5;
    public static final int RENAME= 6;
    public static final int NOTIFICATION= 7;

    private ISettingView mIView;
    private Context mContext;
    private SettingModel mModel;
    private Boolean mIs24Format;
    private CleaningRobot.CleaningFacade mFacade;
    private String mAppVersionID;


    /**
     * This constructor leaves mIView null, so nextAction can then only be used with BASE or HELP.
     */
    public SettingPresenter(Context context){
        mContext = context;
        mModel = new SettingModel(context);
    }

    public SettingPresenter(ISettingView iSetting, Context context){
        mIView = iSetting;
        mContext = context;
        mModel = new SettingModel(context);
    }

    public void nextAction(int page){
        switch(page){
            case BASE:
                break;
            case INFOLOG:
                mIView.performInfoLog();;
                break;
            case DISCONNECTION_DIALOG:
                mIView.showDialog();
                break;
            case LEGAL:
                mIView.performLegal();;
                break;
            case CONNECT_TO_HOMEAP:
                mIView.performWifiScan();
                break;
            case HELP:
                performHelp();
                break;
            case RENAME:
                mIView.performRename();
                break;
            case NOTIFICATION:
                mIView.performNotificiation();
                break;
        }
    }

    private void performHelp()
    {
        // An implicit intent, so whichever activity declares G.ACTION_HELP_FOR_ROBOT is opened.
        Intent intent = new Intent(G.ACTION_HELP_FOR_ROBOT);
        mContext.startActivity(intent);
    }

    public String refreshTime() {
        Calendar phoneTime = Calendar.getInstance();
        // Read again on every call, so a change to the system time format shows on the next
        // refresh.
        mIs24Format= DateFormat.is24HourFormat(mContext);
        if(mIs24Format){
            return String.format("%02d : %02d ", phoneTime.get(Calendar.HOUR_OF_DAY),phoneTime.get(Calendar.MINUTE));
        }else{
            // Calendar.HOUR runs from 0 to 11, so 12:05 in the afternoon formats as "00 : 05 ",
            // with no AM/PM marker.
            return String.format("%02d : %02d ", phoneTime.get(Calendar.HOUR),phoneTime.get(Calendar.MINUTE));
        }
    }

    public String getName(){
        return mModel.getNameFromLocal();
    }

    public String getModel(){
        return mModel.getModel();
    }

    public String getVersion(){
        return mModel.getVersion();
    }

    public String getAppVersion(){
        PackageManager manger = mContext.getPackageManager();

        try {
            PackageInfo info = manger.getPackageInfo(mContext.getPackageName(), 0);
            // If the lookup fails, the previous value is returned, which is null before any
            // successful call.
            this.mAppVersionID = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return this.mAppVersionID;
    }
}
