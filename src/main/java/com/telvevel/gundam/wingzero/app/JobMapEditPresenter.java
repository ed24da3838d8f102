/*
 * Connects the map-edit screen to a MapComponent, a JobTemplate and the robot's HTTP endpoints.
 * Edits such as target zones, virtual walls, undo, delete and zoom go straight to the
 * MapComponent, and the template caps how many zones and walls can be added. Saving writes the
 * target-zone layer and then the virtual-wall layer through the edit model. Sending maps and
 * starting a job build JSON requests that two AsyncTasks post in the background. Map indexes are
 * the template id plus a fixed shift per layer, so a job names the maps uploaded for the same
 * template. sendMapToRobot and the map task's completion callback share mMapUploads and isMapSent.
 */
package com.telvevel.gundam.wingzero.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.telvevel.gundam.common.map.ConvertMap;
import com.telvevel.gundam.common.map.IMapComponent;
import com.telvevel.gundam.common.map.IOperationRecord;
import com.telvevel.gundam.common.map.MapComponent;
import com.telvevel.gundam.common.map.ShapeLayerView;
import com.telvevel.gundam.corelib.virtualrobot.data.Job;
import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.Compressor;
import com.telvevel.gundam.wingzero.common.Utility;
import com.telvevel.gundam.wingzero.data.GlobalData;
import com.telvevel.gundam.wingzero.data.IJobMapEditModel;
import com.telvevel.gundam.wingzero.data.JobMapEditModel;
import com.telvevel.gundam.wingzero.data.JobTemplate;
import com.telvevel.gundam.wingzero.ui.JobMapEditActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobMapEditPresenter {

    /**
     * These offsets are added to the template id to form map indexes: with template id 2, the
     * target-zone map gets index 32 and the virtual-wall map gets index 12.
     */
    public static final int TARGET_ZONE_SHIFT = 30;
    public static final int VIRTAUL_WALL_SHIFT = 10;

    private IJobMapEditModel mEditModel = null;
    private MapComponent mMapComponent = null;
    private JobTemplate mJobTemplate = null;
    private ConvertMap mConvertMap = null;
    private Map mRawMap;
    private Context mContext;
    private JobMapEditActivity mView;
    private boolean isMapSent = false;
    /**
     * Counts the map uploads still pending; sendMapToRobot sets it to 2 and each finished
     * SetRobotMapTask decrements it on the UI thread.
     */
    private int mMapUploads = 0;
    private GlobalData globalData;

    /**
     * The context must be the JobMapEditActivity itself, because it is cast to the view, and its
     * application context must be GlobalData, which supplies the robot URLs and the Wi-Fi MAC.
     */
    public JobMapEditPresenter(Context context, MapComponent mapComponent, JobTemplate jobTemplate) {
        mContext = context;
        mView = (JobMapEditActivity) context;
        mConvertMap = new ConvertMap(context);
        mEditModel = new JobMapEditModel(context);
        mMapComponent = mapComponent;
        mJobTemplate = jobTemplate;
        globalData = (GlobalData) mContext.getApplicationContext();

        Utility utility = new Utility(context);
        mMapComponent.setStatusBarHeight(utility.getStatusBarHeight());
    }

    public Map getBaseRawMap() {
        return mRawMap;
    }

    public void setBaseRawMap(Map rawMap) {
        mRawMap = rawMap;
    }

    public void addMapLayer(Bitmap map) {
        if (map != null) {
            mMapComponent.addMapLayer(map, getBaseRawMap());
        }
    }

    public void addTargetZone(IMapComponent.TARGET_ZONE_SHAPE shape) {
        // When the current number of target zones equals the template's maximum, an error toast is
        // shown instead of adding a zone; otherwise the zone takes the template's color.
        if (mMapComponent.getNumOfTargetZones() == mJobTemplate.getMaxCleanZones()) {
            mView.showErrorMsg(
                    mContext.getResources().getString(R.string.editMap_toast_numOfTzFull));
        } else {
            mMapComponent.addTargetZone(shape, mJobTemplate.getColor());
        }
    }

    public void addThumbtackView() {
        mMapComponent.addThumbtackView();
    }

    public void drawVituralWall() {
        if (mMapComponent.getNumOfVirtualWalls() == mJobTemplate.getMaxVirtualWalls()) {
            mView.showErrorMsg(
                    mContext.getResources().getString(R.string.editMap_toast_numOfVwFull));
        } else {
            mMapComponent.drawVirtualWall();
        }
    }

    public IOperationRecord.OPERATION_MODE undo() {
        return mMapComponent.undo();
    }

    public ShapeLayerView delete() {
        return mMapComponent.deleteSelectedShapeLayer();
    }

    public void doZoom(boolean isZoomIn) {
        mMapComponent.doZoom(isZoomIn);
    }

    /**
     * The virtual-wall layer is saved only if the target-zone save succeeded. If the target-zone
     * map is null, the result stays false and nothing is written; if only the wall map is null,
     * the target-zone result is returned.
     */
    public boolean saveMapDataToFile() {
        boolean saveResult = false;
        Map rawMap = null;

        rawMap = mMapComponent.getRawMap(IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE, false);
        if (rawMap != null) {
            saveResult = mEditModel.saveMap(rawMap, IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE);
        }

        if (saveResult) {
            rawMap = mMapComponent.getRawMap(IMapComponent.SHAPE_LAYER_TYPE.VIRTUAL_WALL, false);
            if (rawMap != null) {
                saveResult = mEditModel
                        .saveMap(rawMap, IMapComponent.SHAPE_LAYER_TYPE.VIRTUAL_WALL);
            }
        }

        return saveResult;
    }

    /**
     * Builds a job whose name comes from the stored template but whose command and power come from
     * the passed template, with goal position (0, 0). It adds both map indexes for this template
     * and posts the job in the background, and no result comes back to the caller.
     */
    public void cleanNow(JobTemplate jobTemplate, ArrayList<Integer> dost) {
        double posotionX = 0;
        double posotionY = 0;
        String name = mJobTemplate.getName();
        int command = jobTemplate.getCleanCommand();
        int power = jobTemplate.getCleanPower();
        Job job = new Job(name, command, power, posotionX, posotionY);
        job.addMapByIndex(mJobTemplate.getTemplateId() + TARGET_ZONE_SHIFT);
        job.addMapByIndex(mJobTemplate.getTemplateId() + VIRTAUL_WALL_SHIFT);

        new SetRobotJobTask()
                .executeOnExecutor(Executors.newCachedThreadPool(), job);
    }

    public void doneMap() {
        mMapComponent.done();
    }

    public boolean isMapSent() {
        return isMapSent;
    }

    /**
     * Returns the non-enlarged layer for the given type with its index set, and returns null for
     * any other type.
     */
    public Map getRawMap(IMapComponent.SHAPE_LAYER_TYPE type) {
        Map map = null;

        if (type == IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE) {
            map = mMapComponent.getRawMap(IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE, false);
            map.setIndex(mJobTemplate.getTemplateId() + TARGET_ZONE_SHIFT);
        } else if (type == IMapComponent.SHAPE_LAYER_TYPE.VIRTUAL_WALL) {
            map = mMapComponent.getRawMap(IMapComponent.SHAPE_LAYER_TYPE.VIRTUAL_WALL, false);
            map.setIndex(mJobTemplate.getTemplateId() + VIRTAUL_WALL_SHIFT);
        }

        return map;
    }

    /**
     * Resets isMapSent and expects two uploads. The view gets the normal target-zone map, while
     * the robot gets the enlarged one (second argument true) under the same index. Between the two
     * uploads the calling thread sleeps for 2 seconds. The virtual-wall map object passed to the
     * view is the same one uploaded. isMapSent becomes true once both tasks have finished,
     * whatever their results.
     */
    public void sendMapToRobot(ArrayList<Integer> dosts) {

        isMapSent = false;
        mMapUploads = 2;

        // send target zone map to UI
        Map targetZoneMap = mMapComponent
                .getRawMap(IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE, false);
        targetZoneMap.setIndex(mJobTemplate.getTemplateId() + TARGET_ZONE_SHIFT);
        mView.setTZMap(targetZoneMap);

        // send enlarged target zone map to robot
        Map targetZoneMapEnlarge = mMapComponent
                .getRawMap(IMapComponent.SHAPE_LAYER_TYPE.TARGET_ZONE, true);
        targetZoneMapEnlarge.setIndex(mJobTemplate.getTemplateId() + TARGET_ZONE_SHIFT);
        new SetRobotMapTask()
                .executeOnExecutor(Executors.newCachedThreadPool(), targetZoneMapEnlarge);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // send virtual wall map to UI
        Map virtualWallMap = mMapComponent
                .getRawMap(IMapComponent.SHAPE_LAYER_TYPE.VIRTUAL_WALL, false);
        virtualWallMap.setIndex(mJobTemplate.getTemplateId() + VIRTAUL_WALL_SHIFT);
        mView.setVWMap(virtualWallMap);

        // send virtual wall map to robot
        new SetRobotMapTask()
                .executeOnExecutor(Executors.newCachedThreadPool(), virtualWallMap);
    }

    /**
     * Drops the context and view references, so methods that show messages or hand maps to the
     * view cannot be used afterwards.
     */
    public void releaseMemory() {
        mConvertMap.releaseMemory();
        mRawMap = null;
        mContext = null;
        mView = null;
    }

    /**
     * Posts {"set_job":{cmd, power, map, x, y}, "mac": ...} to the robot's set_job URL and treats
     * any non-empty response body as success.
     */
    private class SetRobotJobTask extends AsyncTask<Job, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Job... params) {
            boolean result = false;

            try {

                JSONObject request = new JSONObject();
                JSONObject jobJSON = new JSONObject();
                JSONArray mapIndexArrayJSON = new JSONArray();
                int[] mapIndexArray = params[0].getMapIndexArray();

                // Indexes are copied in the order they were added, so with cleanNow the array
                // holds the target-zone index first and then the virtual-wall index.
                for (int i = 0; i < mapIndexArray.length; i++) {
                    mapIndexArrayJSON.put(i, mapIndexArray[i]);
                }

                jobJSON.put("cmd", params[0].getCommand());
                jobJSON.put("power", params[0].getPower());
                jobJSON.put("map", mapIndexArrayJSON);
                jobJSON.put("x", params[0].getGoalPosiotionX());
                jobJSON.put("y", params[0].getGoalPosiotionY());
                request.put("set_job", jobJSON);
                request.put("mac", globalData.getMobileWifiMac());

                byte[] response = Http
                        .HttpPost(globalData.getRobotURL("set_job"), request);
                if (response != null && response.length > 0) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
                result = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {}
    }

    /**
     * Compresses the map bytes, Base64-encodes them with default flags (0), and posts them as
     * set_map with the map index, origin (0, 0) and a fixed 2048 by 2048 size. It returns true
     * only for a non-empty response.
     */
    private class SetRobotMapTask extends AsyncTask<Map, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Map... params) {
            boolean mIsSetTime = false;
            try {
                byte[] tmpMap = params[0].getData();
                String embeddedMap = Base64.encodeToString(
                        Compressor.compress(tmpMap),
                        0);
                JSONObject request = new JSONObject();
                JSONObject mapJSON = new JSONObject();

                mapJSON.put("index", params[0].getIndex());
                mapJSON.put("x", 0);
                mapJSON.put("y", 0);
                mapJSON.put("width", 2048);
                mapJSON.put("height", 2048);
                mapJSON.put("map", embeddedMap);
                request.put("set_map", mapJSON);
                request.put("mac", globalData.getMobileWifiMac());
                byte[] response = Http
                        .HttpPost(globalData.getRobotURL("set_map"), request);
                if (response != null && response.length > 0) {
                    mIsSetTime = true;
                } else {
                    mIsSetTime = false;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                mIsSetTime = false;
            }
            return mIsSetTime;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so the shared counter is only changed there.
            // When the second upload finishes the counter reaches 0 and isMapSent becomes true.
            if (--mMapUploads == 0) isMapSent = true;
        }
    }
}
