/*
 * Lets the settings screen read the robot's model, version and name from the device info kept in
 * GlobalData, and change the name by sending it to the robot through the facade and then to the
 * local copy. The context must belong to a GlobalData application because every accessor casts to
 * it.
 */
package com.telvevel.gundam.wingzero.data;

import android.content.Context;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;

public class SettingModel implements ISettingModel {

    private CleaningRobot.CleaningFacade mFacade;
    private Context mContext = null;

    public SettingModel(Context context) {
        mContext = context;
        mFacade = CleaningRobot.getInstance().getFacade();
    }

    public String getModel() {
        GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
        return globaldata.getRobotDeviceInfo().getModel();
    }

    public String getVersion() {
        GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
        return globaldata.getRobotDeviceInfo().getVersion();
    }

    @Override
    public boolean setNameToRobot(String value) {
        // The local name is written only after the facade call returns; if the facade throws,
        // nothing is stored locally and false is returned.
        try {
            mFacade.setName(value);
            setNameToLocal(value);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public String getNameFromRobot() {
        // Reads the cached name from GlobalData rather than asking the facade, and returns null on
        // any exception.
        String name = null;
        try {
            GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
            name = globaldata.getRobotDeviceInfo().getName();
        } catch (Exception e) {
        }
        return name;
    }

    @Override
    public String getNameFromLocal() {
        GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
        return globaldata.getRobotDeviceInfo().getName();
    }

    @Override
    public void setNameToLocal(String value) {
        RobotDeviceInfo robotDeviceInfo = null;
        GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
        robotDeviceInfo = globaldata.getRobotDeviceInfo();
        robotDeviceInfo.setName(value);
        globaldata.sessionStart(robotDeviceInfo);
    }

}
