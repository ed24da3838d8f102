/*
 * Gives the connection-setup flow the robot's IP from GlobalData and passes AP-mode changes and
 * disconnection straight to the cleaning robot facade. The facade is taken from the CleaningRobot
 * singleton when the object is built.
 */
package com.telvevel.gundam.wingzero.data;

import android.content.Context;

import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;

public class SetupConnectionModel {

    private CleaningRobot mCleanRobot = CleaningRobot.getInstance();
    private CleaningRobot.CleaningFacade mCleanFacade = mCleanRobot.getFacade();
    private Context mContext = null;

    public SetupConnectionModel(Context context) {
        mContext = context;
    }

    public String getIp() {
        GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
        return globaldata.getRobotDeviceInfo().getIP();
    }

    /**
     * Exceptions from the facade are not caught here and reach the caller.
     */
    public void setApMode(int mode) throws RobotIOException, RobotNotActivateException {
        mCleanFacade.setApMode(mode);
    }

    public void disConnection() {
        mCleanFacade.deactivate();
    }
}
