/*
 * Bridges the app and the cleaning robot for robot information: it forwards battery and
 * running-status changes from the robot facade to one registered listener, reads and writes the
 * robot name held in the application's GlobalData, keeps two yes/no flags in private shared
 * preferences, and formats the phone's current date and time. The context passed in must belong to
 * an application whose class is GlobalData, since several methods cast to it.
 * registerInfoChangeListener must come before any change callbacks can arrive, and
 * unregisterInfoChangeListener detaches the same observer instance that was registered.
 */
package com.telvevel.gundam.wingzero.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentObserver;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RobotInfoModel implements IRobotInfoModel {
    private final String TAG = "RobotInfoModel";
    private CleaningRobot.CleaningFacade mFacade;

    private Context mContext;
    /**
     * Read once in the constructor, so a later change to the phone's 12/24-hour setting is not
     * seen by this instance.
     */
    private boolean mIs24Format;
    /**
     * Status strings loaded from resources; getStatusFromCode indexes this array directly by
     * status code.
     */
    private String[] mRobotStatus;

    private InfoChangeListener mInfoChangeListener;
    private InfoObserver mInfoObserver;

    public interface InfoChangeListener {
        void notifyPowerChanged(int power);

        void notifyStatusCodeChanged(int msg);
    }

    /**
     * Translates the facade's keyed value changes into listener calls; the value is unboxed as
     * Integer for both keys, and every other key is ignored. The null checks guard against a call
     * arriving after unregisterInfoChangeListener has cleared the listener.
     */
    private class InfoObserver implements ComponentObserver {
        @Override
        public void notifyValueChanged(int key, Object value) {
            switch (key) {
                case CleaningRobot.CleaningFacade.BATTERYCAPACITY:
                    if (mInfoChangeListener != null) {
                        mInfoChangeListener.notifyPowerChanged((Integer) value);
                    }
                    break;
                case CleaningRobot.CleaningFacade.RUNNINGSTATUS:
                    if (mInfoChangeListener != null) {
                        mInfoChangeListener.notifyStatusCodeChanged((Integer) value);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private SharedPreferences mSharePreference;

    public RobotInfoModel(Context context) {
        mFacade = CleaningRobot.getInstance().getFacade();
        mContext = context;
        mRobotStatus = mContext.getResources().getStringArray(R.array.status);
        mSharePreference = mContext.getSharedPreferences(G.WINGZERO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        mIs24Format = DateFormat.is24HourFormat(mContext);
    }

    @Override
    public void setNameToLocal(String name) {
        // Reads the current device info from GlobalData, changes only its name, and hands the same
        // object back to sessionStart so the stored session carries the new name.
        RobotDeviceInfo robotDeviceInfo = null;
        GlobalData globalData = (GlobalData) mContext
                .getApplicationContext();
        robotDeviceInfo = globalData.getRobotDeviceInfo();
        robotDeviceInfo.setName(name);
        globalData.sessionStart(robotDeviceInfo);
    }

    @Override
    public void setModelToLocal(String model) {
        RobotDeviceInfo robotDeviceInfo = null;
        GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
        robotDeviceInfo = globaldata.getRobotDeviceInfo();
        robotDeviceInfo.setModel(model);
        globaldata.sessionStart(robotDeviceInfo);
    }

    @Override
    public String getRobotName() throws RobotNotActivateException {
        // Returns null when reading the name throws RobotIOException or a NullPointerException;
        // both cases are only logged.
        String name = null;
        try {
            GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
            name = globaldata.getRobotDeviceInfo().getName();
        } catch (RobotIOException e) {
            name = null;
            Log.e(TAG, "getRobotName fail");
        } catch (NullPointerException e1) {
            Log.e(TAG, "getRobotDeviceInfo caused NullPointerException");
        }
        return name;
    }

    @Override
    public void registerInfoChangeListener(InfoChangeListener listener) throws RobotNotActivateException {
        // Only one listener is held, so a second registration replaces the first. The observer is
        // created once and reused so that the later deregister call passes the same instance that
        // was registered.
        mInfoChangeListener = listener;
        if (mInfoObserver == null) {
            mInfoObserver = new InfoObserver();
        }
        mFacade.registerInfoComponent(mInfoObserver);
    }

    @Override
    public void unregisterInfoChangeListener(InfoChangeListener listener) throws RobotNotActivateException {
        // The argument is not compared; whichever listener is held is dropped.
        mInfoChangeListener = null;
        mFacade.deregisterInfoComponent(mInfoObserver);
    }

    public String getStatusFromCode(int code) {
        // The code is used as a direct index into mRobotStatus, so it must lie between 0 and the
        // array length minus one; null is returned if a NullPointerException occurs.
        String tmp = null;
        try {
            tmp = String.valueOf(mRobotStatus[code]);
        } catch(NullPointerException e) {
        }
        return tmp;
    }

    @Override
    public boolean getCheckTimeInterval() {
        // Defaults to true until setNeverCheckTimeInterval has stored false; nothing in this class
        // sets it back to true.
        return mSharePreference.getBoolean(G.PREFS_KEY_CHECK_TIME, true);
    }

    @Override
    public boolean setNeverCheckTimeInterval() {
        SharedPreferences.Editor prefEdit = mSharePreference.edit();
        prefEdit.putBoolean(G.PREFS_KEY_CHECK_TIME, false);
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // passed to the caller.
        return prefEdit.commit();
    }

    @Override
    public boolean getShowSyncTimeDialog() {
        return mSharePreference.getBoolean(G.PREFS_KEY_SHOW_SYNCTIMEDIALOG, true);
    }

    @Override
    public boolean setNerverShowSyncTimeDialog() {
        SharedPreferences.Editor prefEdit = mSharePreference.edit();
        prefEdit.putBoolean(G.PREFS_KEY_SHOW_SYNCTIMEDIALOG, false);
        return prefEdit.commit();
    }

    /* to transform date format and time format by using Calendar to get time
     * format example: yyyy/MM/dd ; HH:mm
     * as for Time format, there are 2 situation 24hour or AM/PM format
     */
    private String transformDateFormat(Calendar time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");
        return sd.format(time.getTime());
    }

    private String transformTimeFormat(Calendar time) {
        // HOUR_OF_DAY runs 0 to 23 and HOUR runs 0 to 11, with no AM/PM marker added; at 14:07
        // this gives "14:07" in 24-hour mode and "02:07" otherwise.
        if(mIs24Format) {
            return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        } else {
            return String.format("%02d:%02d", time.get(Calendar.HOUR), time.get(Calendar.MINUTE));
        }

    }

    @Override
    public String[] getLocalDateTime() {
        String[] datetime = new String[2];
        // Both strings come from this one Calendar, so date and time describe the same moment;
        // index 0 holds the date and index 1 the time.
        Calendar localTime = Calendar.getInstance();
        datetime[0] = transformDateFormat(localTime);
        datetime[1] = transformTimeFormat(localTime);

        return datetime;
    }
}
