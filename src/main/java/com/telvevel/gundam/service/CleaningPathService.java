/*
 * Runs a polling loop that posts a "get_misc" HTTP request to the robot every getPositionPeriod
 * milliseconds, parses position and status from the JSON reply, and rebroadcasts them as intents.
 * A Handler created in onCreate reschedules the runnable after each request, while the request
 * itself runs on AsyncTask's serial executor, so replies are processed one at a time and in order.
 * While a cleaning status is active, position samples are appended as x,y short pairs to the
 * cleanPathPoints list held by the application object. That list is trimmed when it grows too
 * large and cleared when the cleaning job changes. Start intents can clear the path, change the
 * poll period, or ask for the last accepted position to be rebroadcast.
 */
package com.telvevel.gundam.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.component.cleaning.InfoComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.NativePlayer;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.data.GlobalData;

import org.json.JSONException;
import org.json.JSONObject;

public class CleaningPathService extends Service {

    private final String TAG = CleaningPathService.class.getSimpleName();

    /**
     * Built once in onCreate from the phone's Wi-Fi MAC and sent as the body of every poll
     * request.
     */
    JSONObject macJSON;
    private GlobalData robotState;


    private Handler getPositionHandler;
    Runnable runnableGetPosition;
    float lastX = 0, lastY = 0, lastA = 0;
    /**
     * Last position accepted by the movement filter; all three at zero means no reply has been
     * accepted yet, so onStartCommand skips the position broadcast in that state.
     */
    float lastPosX = 0, lastPosY = 0, lastPosA = 0;

    /**
     * Counted in list entries, not points: once the list exceeds 6000 entries (3000 x,y pairs),
     * the oldest 40 entries (20 points) are dropped and receivers are told to shift their indexes
     * by 40.
     */
    private final int maxPathPointAmount = 6000;
    private final int reduceAmount = 40;
    /**
     * Applied whenever a start intent lacks "query_position_period"; the 1500 below only holds
     * until the first start intent is handled.
     */
    private final int defaultGetPositionPeriod = 2500; // in ms
    private int getPositionPeriod = 1500;               // in ms


    /**
     * Consecutive null replies are counted; the fifth sends a disconnect broadcast and restarts
     * the count, so under steady failure it fires on every fifth failed poll.
     */
    private static final int MAX_DISCONNECT_COUNT = 5;
    private int disconnectDetectCount = 0;

    private boolean robotCleaning = false;
    /**
     * -1 means no cleaning job has been seen since the service was created.
     */
    private int lastCleaningJob = -1;

    public CleaningPathService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application object holds the shared path list and robot state that this service
        // writes and other components read.
        robotState = ((GlobalData) getApplicationContext());
        macJSON = ComposeJSON.composeMacJSON(robotState.getMobileWifiMac());

        getPositionHandler = new Handler();
        // Each run queues one request and reposts itself, so the loop continues until the
        // handler's callbacks are removed.
        runnableGetPosition = new Runnable() {
            @Override
            public void run() {
                new GetRobotMiscTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, macJSON);
                getPositionHandler.postDelayed(this, getPositionPeriod);
            }
        };
        getPositionHandler.post(runnableGetPosition);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            boolean clearData = intent.getBooleanExtra("clear_data", false);
            boolean sendPosition = intent.getBooleanExtra("send_position", false);
            // Every start intent overwrites the period, and one without the extra resets it to
            // 2500; the new value takes effect at the next reschedule.
            getPositionPeriod = intent.getIntExtra("query_position_period", defaultGetPositionPeriod);

            Log.d(TAG, "Removes all of the elements from this list. " + clearData);
            Log.d(TAG, "send posiiton. " + sendPosition);
            Log.d(TAG, "getPositionPeriod. " + getPositionPeriod);

            if (clearData) {
                // Removing every pending post stops the loop before the list is cleared, and the
                // loop restarts after a 5 s delay; a request already queued on the executor can
                // still complete.
                getPositionHandler.removeCallbacksAndMessages(null);
                robotState.cleanPathPoints.clear();
                getPositionHandler.postDelayed(runnableGetPosition, 5000);
            }

            if (sendPosition) {
                if (!(lastPosX == 0 && lastPosY == 0 && lastPosA == 0)) {
                    Intent i = new Intent();
                    i.setAction("com.telvevel.gundam.service.position");
                    i.putExtra("position_x", lastPosX);
                    i.putExtra("position_y", lastPosY);
                    i.putExtra("position_a", lastPosA);
                    sendBroadcast(i);
                }
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which is why the intent is null-checked above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops rescheduling; a request already in flight still reaches onPostExecute.
        getPositionHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * doInBackground runs on the serial executor while onPostExecute runs on the main thread, so
     * the counters and last-position fields are only touched from the main thread.
     */
    private class GetRobotMiscTask extends AsyncTask<JSONObject, Void, byte[]> {
        @Override
        protected byte[] doInBackground(JSONObject... json) {
            return Http.HttpPost(robotState.getRobotURL("get_misc"), json[0]);
        }

        @Override
        protected void onPostExecute(byte[] response) {
            if (response == null) {
                disconnectDetectCount++;
                if (disconnectDetectCount >= MAX_DISCONNECT_COUNT) {
                    disconnectDetectCount = 0;

                    Intent intentStatus = new Intent();
                    intentStatus.setAction("com.telvevel.gundam.service.disconnect");
                    sendBroadcast(intentStatus);
                }
                // A failed poll leaves the stored position and path untouched.
                return;
            } else {
                disconnectDetectCount = 0;
            }

            JSONObject jsonResp;
            float[] pos = new float[3];
            try {
                // Any missing key throws JSONException, which skips the state broadcast, the
                // stored status, and all path handling for this reply.
                jsonResp = new JSONObject(new String(response));

                JSONObject position = jsonResp.getJSONObject("position");
                pos[0] = (float) position.getDouble("x");
                pos[1] = (float) position.getDouble("y");
                pos[2] = (float) position.getDouble("a");

                JSONObject statusJSON = jsonResp.getJSONObject("status");
                int status = statusJSON.getInt("status");
                int power = statusJSON.getInt("power");
                int error = statusJSON.getInt("error");
                int warning = statusJSON.getInt("warning");
                // The top-level "power" is sent as battery capacity, separate from the "power"
                // inside "status".
                int batteryCapacity = jsonResp.getInt("power");

                Intent intentStatus = new Intent();
                intentStatus.setAction("com.telvevel.gundam.service.state");
                intentStatus.putExtra("status", status);
                intentStatus.putExtra("power", power);
                intentStatus.putExtra("error", error);
                intentStatus.putExtra("warning", warning);
                intentStatus.putExtra("capacity", batteryCapacity);
                sendBroadcast(intentStatus);

                // Status 301 resets the stored clean path.
                if (status == NativePlayer.AI_RESET_MAP) {
                    robotState.clearCleanPath();
                }

                // Store robot status locally
                robotState.setRobotStatus(status);
                robotState.setRobotPower(power);

                // Both checks use the id returned by convertStatusID for the status and power
                // pair, not the raw status.
                robotCleaning = checkIsRobotCleaning(InfoComponent.convertStatusID(status, power));
                int cleaningJob = parseRobotCleaningJob(InfoComponent.convertStatusID(status, power));
                // Non-cleaning statuses yield -1 and leave lastCleaningJob unchanged, so pausing
                // and resuming the same job keeps the path. Moving from AUTO_CLEAN to
                // TARGET_ZONE_CLEAN clears it, while the first job seen is only recorded.
                if (cleaningJob != lastCleaningJob && cleaningJob != -1) {

                    // Do not reset path data in the first time.
                    if (lastCleaningJob != -1) {
                        robotState.clearCleanPath();
                    }

                    lastCleaningJob = cleaningJob;
                }

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                return;
            }

            float x = pos[0];
            float y = pos[1];
            float a = pos[2];
            // Distance is measured from the last accepted position, not from the last stored path
            // point.
            double distance = Math.hypot(x - lastPosX, y - lastPosY);
            // Worked example: from (0,0) to (2,2) with the same heading gives a distance of about
            // 2.83, so the reply is ignored. At (3,0) the position is accepted and broadcast, but
            // no path point is stored, because that needs a distance of at least 5. Since each
            // acceptance moves the reference, steady steps of 3 units never add a path point
            // unless the heading changes by more than 0.002.
            if (distance >= 3 || Math.abs(a - lastPosA) > 0.002F) {
                boolean turned = Math.abs(a - lastPosA) > 0.002F;

                lastPosX = x;
                lastPosY = y;
                lastPosA = a;

                // The trim runs before the append; at 6002 entries the list drops to 5962 and then
                // gains the new pair.
                if (robotState.cleanPathPoints.size() > maxPathPointAmount) {
                    // Notify activity to reduce index
                    Intent i = new Intent();
                    i.setAction("com.telvevel.gundam.service.index_change");
                    i.putExtra("reduce_amount", reduceAmount);
                    sendBroadcast(i);


                    Log.d(TAG, "Reach max amount of points. " + maxPathPointAmount);

                    // Clearing the subList view removes those entries from the shared list itself.
                    robotState.cleanPathPoints.subList(0, reduceAmount).clear();
                }

                if (distance >= 5 || turned) {
                    if (robotCleaning) {
                        // Store clean path data locally
                        robotState.cleanPathPoints.add((short) x);
                        robotState.cleanPathPoints.add((short) y);

                        Intent intent = new Intent();
                        intent.setAction("com.telvevel.gundam.service.cleaning_path");
                        sendBroadcast(intent);

                        Log.d(TAG, "cleanPathPoints size: " + robotState.cleanPathPoints.size());
                    }
                }

                // The position is broadcast whenever the movement gate passes, whether or not the
                // robot is cleaning.
                Intent intent = new Intent();
                intent.setAction("com.telvevel.gundam.service.position");
                intent.putExtra("position_x", lastPosX);
                intent.putExtra("position_y", lastPosY);
                intent.putExtra("position_a", lastPosA);
                sendBroadcast(intent);
            }
        }
    }

    private boolean checkIsRobotCleaning(int status) {
        return status == InfoComponent.AUTO_CLEAN ||
                status == InfoComponent.TARGET_ZONE_CLEAN ||
                status == InfoComponent.WALL_FOLLOW_CLEAN;
    }

    /**
     * Accepts the same three statuses as checkIsRobotCleaning and returns the status itself as the
     * job id, or -1 for any other status.
     */
    private int parseRobotCleaningJob(int status) {
        if (status == InfoComponent.AUTO_CLEAN ||
                status == InfoComponent.TARGET_ZONE_CLEAN ||
                status == InfoComponent.WALL_FOLLOW_CLEAN) return status;
        else return -1;
    }
}
