/*
 * Drives the robot info screen. It shows the model's local date-time once a minute and passes
 * status-code and power changes from the model to the view. It also compares the robot's clock
 * with the phone's. fetchData starts a DataFetchTask, which reads the robot time over HTTP and
 * then sets it at once, asks the user through the view, or leaves it alone. onSyncdTime runs a
 * DataSaveTask that posts the phone time while a progress bar shows. startRefresh and stopRefresh
 * start and stop the minute timer and the model listener together, and onDestroy cancels both
 * tasks.
 */
package com.telvevel.gundam.wingzero.app;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.data.GlobalData;
import com.telvevel.gundam.wingzero.data.IRobotInfoModel;
import com.telvevel.gundam.wingzero.data.RobotInfoModel;
import com.telvevel.gundam.wingzero.ui.IRobotInfoView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RobotInfoPresenter implements RobotInfoModel.InfoChangeListener {

    private final String TAG = "RobotInfoPresenter";
    private IRobotInfoView mView = null;
    private IRobotInfoModel mModel = null;
    private Timer mTimer = null;

    /**
     * checkIfSyncTimeToRobot treats a robot year at or below this value as an unset clock and sets
     * the time without comparing.
     */
    public static final int epochYear = 1970;

    DataFetchTask mDataFetchTask = null;
    DataSaveTask mSyncTimeTask = null;

    /**
     * Set once the robot clock was found an hour or more away from the phone's; read through
     * hadSyncTime() and never cleared in this class.
     */
    private boolean hadSyncTime = false;

    /**
     * The robot MAC, sent in the body of every get_time and set_time request.
     */
    private String mMac = "";
    private GlobalData robotGdata;

    public RobotInfoPresenter(IRobotInfoView view, IRobotInfoModel model, String mac, GlobalData data) {
        mView = view;
        mModel = model;
        mMac = mac;
        robotGdata = data;
    }

    public void fetchData(){
        // The Handler is bound to the calling thread's Looper, so the task is created and executed
        // on that thread on a later pass of its message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mDataFetchTask = new DataFetchTask();
                mDataFetchTask.execute();
            }
        });
    }

    private void createDateTimeUpdater()
    {
        // The delay runs to the start of the next minute: at second 45 it is 1000 * (60 - 45) =
        // 15000 ms, so each later tick lands near second 0.
        long firstDelayTime = 1000L * (60L - Calendar.getInstance().get(Calendar.SECOND));

        // An existing Timer is reused, so each call adds another TimeCounter to it, and
        // destroyDateTimeUpdater cancels them all together.
        if(mTimer == null) {
            mTimer = new Timer();
        }

        mTimer.scheduleAtFixedRate(new TimeCounter(),
                firstDelayTime, 60L * 1000L);
    }

    private void destroyDateTimeUpdater()
    {
        if(mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer accepts no new tasks, so clearing the field lets the next
            // createDateTimeUpdater build a fresh one.
            mTimer = null;
        }
    }

    public void startRefresh(){
        // Shows the time at once rather than waiting up to a minute for the first TimeCounter
        // tick.
        mView.refreshDateTime(mModel.getLocalDateTime());
        // start update
        createDateTimeUpdater();
        try {
            // If the robot is not active, the timer keeps running but the view shows a
            // disconnection and no status or power updates arrive.
            mModel.registerInfoChangeListener(this);
        }catch(RobotNotActivateException ex){
            mView.showDisconnection();
            Log.e(TAG, "RobotNotActivateException: " + ex.getLocalizedMessage());
        }
    }

    public void stopRefresh(){
        destroyDateTimeUpdater();
        try {
            mModel.unregisterInfoChangeListener(this);
        }catch(RobotNotActivateException ex){
            Log.e(TAG, "RobotNotActivateException: " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void notifyStatusCodeChanged(int statusCode) {
        mView.refreshRobotStatusCode(statusCode);
    }

    @Override
    public void notifyPowerChanged(int power) {
        mView.refreshRobotPower(power);
    }

    private class TimeCounter extends TimerTask
    {
        @Override
        public void run() {
            // Runs on the Timer's own background thread, not the main thread.
            mView.refreshDateTime(mModel.getLocalDateTime());
        }
    }

    public void onSyncdTime(){
        // Checked before the task starts, so the never-show choice is stored even if setting the
        // time then fails.
        if(mView.getCheckNeverShow()){
            mModel.setNerverShowSyncTimeDialog();
        }

        // An AsyncTask can execute only once, so a task that has started or finished is replaced;
        // a still-pending one is reused.
        if(mSyncTimeTask == null || mSyncTimeTask.getStatus() != AsyncTask.Status.PENDING){
            mSyncTimeTask = new DataSaveTask();
        }
        mSyncTimeTask.execute();
    }
    public void onCancelledSyncTime(){
        mModel.setNerverShowSyncTimeDialog();
        mModel.setNeverCheckTimeInterval();
    }

    public void onDestroy(){
        if(mDataFetchTask != null){
            // Passing true allows a running doInBackground to be interrupted, and its isCancelled
            // checks then return false early.
            mDataFetchTask.cancel(true);
            mDataFetchTask = null;
        }
        if(mSyncTimeTask != null){
            mSyncTimeTask.cancel(true);
            mSyncTimeTask = null;
        }
    }

    private class DataFetchTask extends AsyncTask<Void,Void,Boolean>{

        /**
         * One hour is 60 * 60 * 1000 = 3600000 ms, the smallest clock gap that leads to a sync.
         */
        private static final long HOUR_TO_MILLISECONDS = (60 * 60 * 1000);

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bResult = false;
            try {
                if(this.isCancelled()){
                    return bResult;
                }

                checkIfSyncTimeToRobot();

                if(this.isCancelled()){
                    return bResult;
                }

                if(this.isCancelled()){
                    return bResult;
                }
                mView.refreshRobotName(mModel.getRobotName());

                bResult = true;

            }catch(RobotNotActivateException ex){
                mView.showDisconnection();
                Log.e(TAG, "RobotNotActivateException: " + ex.getLocalizedMessage());
            }

            return bResult;
        }
        private void checkIfSyncTimeToRobot(){
            if(!mModel.getCheckTimeInterval()){
                return;
            }
            byte[] response = Http.HttpPost(robotGdata.getRobotURL("get_time"), ComposeJSON.composeMacJSON(mMac));
            // A null or empty reply, or one that cannot be parsed, skips the check without any
            // message.
            if(response == null || response.length <= 0) return;
            String rs = new String(response);
            Calendar robotTime = getCalendarFromJSON(rs);
            if(robotTime == null) return;

            Calendar mobileTime = Calendar.getInstance();
            // A robot year of 1970 or earlier is set from the phone without a prompt and without
            // setting hadSyncTime.
            if(robotTime.get(Calendar.YEAR) <= epochYear){
                setRobotTime();
                return;
            }

            // The gap counts in either direction: robot 10:00 and phone 11:00 give exactly 3600000
            // ms, which triggers the sync, while anything smaller is ignored.
            if(Math.abs(mobileTime.getTimeInMillis() -
                    robotTime.getTimeInMillis()) >= HOUR_TO_MILLISECONDS ){
                hadSyncTime = true;
                // When the dialog is enabled, only the message is shown here and the robot time is
                // left unchanged.
                if(mModel.getShowSyncTimeDialog()){
                    mView.displaySyncTimeMessage();
                }else{
                    setRobotTime();
                }
            }
        }
    }

    private class DataSaveTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress bar is requested
            // before the time is posted.
            mView.showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean bResult = false;
            try {
                if(this.isCancelled()){
                    return bResult;
                }else{
                    // The wait below happens only after a successful post; a failed post shows the
                    // failure message and returns false.
                    if(setRobotTime()){
                        // wait for progressbar to show
                        int x =0;
                        try {
                            // Polls every 100 ms until the view reports the bar visible; past
                            // 10000 polls (about 1000 s) it logs on each further poll but keeps
                            // waiting.
                            while(! mView.isProgressBarVisible()){
                                Thread.sleep(100);
                                ++x;
                                if(x > 10000){
                                    Log.d(TAG, "what's wrong with progress bar ?");
                                }
                            }
                        } catch (InterruptedException e) {
                            // An interrupt, such as cancel(true) from onDestroy, ends the wait and
                            // still lets bResult become true.
                            e.printStackTrace();
                        }
                    }else{
                        mView.displaySyncTimeFailMessage();
                        return bResult;
                    }
                }

                bResult = true;
            }catch(RobotNotActivateException ex){
                mView.showDisconnection();
                Log.e(TAG, "RobotNotActivateException:: " + ex.getLocalizedMessage());
            }
            return bResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both the completion path and the cancel path remove the progress bar.
            mView.removeProgressBar();
        }

        @Override
        protected void onCancelled() {
            mView.removeProgressBar();
        }
    }
    /**
     * Expects a "time" object (year, month 1–12, day, hour, min, sec) and a "time_zone" object
     * whose "minuteswest" gives minutes west of UTC.
     */
    private Calendar getCalendarFromJSON(String composer){
        Calendar rCalendar = null;
        try {
            JSONObject json = new JSONObject(composer);
            JSONObject time = json.getJSONObject("time");
            JSONObject timeZoneObj = json.getJSONObject("time_zone");
            // Turns minutes west into a UTC offset in ms: -480 gives 1000 * 60 * -480 * -1 =
            // 28800000, which is UTC+8.
            int timeOffset = 1000 * 60 * timeZoneObj.getInt("minuteswest") * (-1);

            String[] availableTimeZone = TimeZone.getAvailableIDs(timeOffset);
            // Takes the last zone ID with that raw offset; an offset with no zone gives an empty
            // array, and the exception leaves rCalendar null.
            String zoneID = availableTimeZone[availableTimeZone.length - 1];
            TimeZone tz = TimeZone.getTimeZone(zoneID);
            rCalendar = Calendar.getInstance(tz);

            int year = time.getInt("year");
            int month = time.getInt("month");
            int day = time.getInt("day");
            int hour = time.getInt("hour");
            int minute = time.getInt("min");
            int second = time.getInt("sec");

            // Calendar months are zero-based, hence month - 1; the milliseconds keep their current
            // value.
            rCalendar.set(year, month - 1, day, hour, minute, second);
        }
        catch(Exception ex){
            // Parse errors are swallowed; if one happens after the calendar was created, that
            // calendar still holds the current time in the zone and is returned.
            ex.printStackTrace();
        }

        return rCalendar;
    }

    public boolean hadSyncTime(){
        return hadSyncTime;
    }

    private boolean setRobotTime(){
        Calendar clientPhoneTime = Calendar.getInstance();
        TimeZone tz = clientPhoneTime.getTimeZone();
        // The raw offset leaves out daylight saving, and dsttime is always sent as 0; UTC+1 gives
        // 3600000 / 60000 = 60, so minuteswest is -60.
        int minuteswest = -(tz.getRawOffset()/60000);
        int dsttime = 0;

        JSONObject json = ComposeJSON.composeTimeJSON(clientPhoneTime,minuteswest,dsttime, mMac);

        // send json
        byte[] response = Http.HttpPost(robotGdata.getRobotURL("set_time"), json);
		/*a null or empty response means posting json failed*/
        if(response != null && response.length > 0){
            return true;
        }
        else
            return false;

    }
}
