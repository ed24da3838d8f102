/*
 * Lets the user edit a cleaning job on the robot's map and then start it. onCreate builds the
 * layout and presenter, then a background InitTask fetches and decompresses the raw map, blends it
 * into a bitmap and, once that is ready, enables the buttons and adds the robot icon. A repeating
 * position poll updates the robot marker through MyHandler every 2.5 s. Each add, draw, undo and
 * delete updates the inherited robotState.cleanZone list of shape type codes. Clean Now runs
 * SaveDataTask, which sends that list to the robot, starts the job, waits until status polling
 * reports the robot running, then opens the map view.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.gundam.common.map.ConvertMap;
import com.telvevel.gundam.common.map.IMapComponent;
import com.telvevel.gundam.common.map.IOperationRecord;
import com.telvevel.gundam.common.map.MapComponent;
import com.telvevel.gundam.common.map.OvalTargetZoneView;
import com.telvevel.gundam.common.map.RobotView;
import com.telvevel.gundam.common.map.ShapeLayerView;
import com.telvevel.gundam.common.map.VirtualWallView;
import com.telvevel.gundam.corelib.virtualrobot.component.cleaning.InfoComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.app.JobMapEditPresenter;
import com.telvevel.gundam.wingzero.common.Compressor;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.JobTemplateProvider;
import com.telvevel.gundam.wingzero.data.JobTemplate;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

//地圖編輯(JOB)
public class JobMapEditActivity extends ConnectiveActivity{

    // rectangle
    public  static final int RectangleTZ = 0;
    // oval
    public  static final int OvalTZ = 1;
    // line
    public  static final int VirtualWall = 2;

    private final String TAG = JobMapEditActivity.class.getSimpleName();

    // presenter
    private JobMapEditPresenter mPresenter = null;
    private MapComponent mMapComponent;
    private ImageButton mAddRectangleTZ, mAddOvalTZ, mDelete, mUndo, mDrawVW, mZoomIn, mZoomOut;
    private JobTemplate mJobTemplate = null;
    private Button mCleanNow;
    private ConvertMap convertMap;
    /**
     * Latest robot pose as x, y and angle a from get_position, narrowed to floats and written on
     * the UI thread by GetRobotPositionTask, then read by refreshUI and handleMessage.
     */
    private float[] mRobotPosition;
    /**
     * Current save task; saveData polls its isCancelled flag between phases, and onBackPressed
     * cancels it while it is RUNNING.
     */
    private SaveDataTask mSaveTask;
    private ProgressBar progressBar;

    /**
     * Map index sent in the get_map request and also given to the Map built from the reply.
     */
    private final int IDX_RAW_MAP = 0;
    private MyHandler mRefreshHandler;
    /**
     * Set by onPause only when a poll handler exists, so onResume restarts polling only if it had
     * been running.
     */
    private boolean isPositionPaused = false;
    /**
     * True until the map has been centred on a fetched position; it also tells onActivityResult to
     * start polling after the tutorial.
     */
    private boolean firstTimeRun = true;
    private MyAlertDialogFragment dialog;
    /**
     * Handler of the position poll, recreated by each startGetPosition call; its callbacks are
     * cleared on pause and on back.
     */
    private Handler handler;

    /**
     * Static fields, so a map set through setTZMap or setVWMap is shared by all instances and
     * stays reachable after this activity is destroyed.
     */
    static public Map tzMap = null;     //清掃地圖(非底圖)
    static public Map vwMap = null;

    /**
     * Written on the UI thread by GetRobotStatusTask and read in a loop by saveData on the save
     * thread.
     */
    private boolean isRobotRunning = false;
    private ProgressDialog progressDialog;
    /**
     * Type code of the last shape added or wall drawn; undoing a REMOVE re-adds this code. It is
     * -1 until a first shape is added.
     */
    private int lastJobType = -1;

    /**
     * Created on the UI thread in onCreate, so chkRobotRunning runs there even when saveData posts
     * it from the save thread.
     */
    private Handler handlerChkRobotRunning;
    private Runnable chkRobotRunning;

    private final int JobTempIndexMultiRoom = 0;
    private final int JobTempIndexAutoMode = 1;
    /**
     * True from a tap on the wall button until the next finger lift anywhere in the activity,
     * which resets the button image.
     */
    private boolean isDrawVW = false;

    /**
     * Set when Clean Now is tapped; from then on onOptionsItemSelected ignores the home and help
     * items.
     */
    private boolean isCleaning = false;

    private static final int REFRESH_POSITION = 2;


    /**
     * Order matters: initialLayout reads the jobTemplate extra and builds the presenter and
     * widgets before setLoadingImages may open the tutorial, and the map loads in the background
     * while a progress dialog covers the screen.
     */
    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mRobotPosition = new float[3];
        convertMap = new ConvertMap(this);
        mRefreshHandler = new MyHandler(this);
        initialLayout();
        setLoadingImages();
        // Empties the shared clean-zone list so codes from an earlier edit do not carry into this
        // job.
        robotState.cleanZone.clear();

        InitTask task = new InitTask();
        // The fetch, decompression and layout wait run off the UI thread; InitTask's onPostExecute
        // dismisses the dialog shown below.
        task.executeOnExecutor(Executors.newCachedThreadPool());

        progressDialog = ProgressDialog.show(this,getResources().getString(R.string.infoMap_reading),
                getResources().getString(R.string.infoMap_waiting), true);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.common_pb_color));
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // Shifts the dialog's vertical offset by 150 pixels from its default attributes.
        params.y -= 150;
        progressDialog.getWindow().setAttributes(params);

        handlerChkRobotRunning = new Handler();
        // Each run starts a status request and reposts itself after 1000 ms, so it repeats until
        // saveData removes the handler's callbacks; only saveData posts it.
        chkRobotRunning = new Runnable() {
            @Override
            public void run() {
                GetRobotStatusTask task = new GetRobotStatusTask();
                task.executeOnExecutor(Executors.newCachedThreadPool());
                handlerChkRobotRunning.postDelayed(this, 1000);
            }
        };

    }

    /**
     * Releases map and presenter memory and nulls each field; SaveDataTask does the same on
     * success, so the null checks keep a second release from running.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (convertMap != null)
        {
            convertMap.recycle();
            convertMap.releaseMemory();
            convertMap = null;
        }

        if (mMapComponent != null)
        {
            mMapComponent.releaseMemory();
            mMapComponent = null;
        }

        if (mPresenter != null)
        {
            mPresenter.releaseMemory();
            mPresenter = null;
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            isPositionPaused = true;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (isPositionPaused) {
            isPositionPaused = false;
            startGetPosition();
        }
    }

    /**
     * Needs mJobTemplate set. For templates 0 and 1 the shape buttons show the template's two
     * drawables, oval first; other templates hide them and show the template name instead. Every
     * button starts disabled until refreshUI runs after the map loads.
     */
    private void initialWidgets(){
        mCleanNow = (Button)   findViewById(R.id.editMap_btn_cleanNow);
        mAddRectangleTZ = (ImageButton) findViewById(R.id.editMap_btn_addRectangleTZ);
        mAddOvalTZ = (ImageButton) findViewById(R.id.editMap_btn_addOvalTZ);
        mDrawVW = (ImageButton) findViewById(R.id.editMap_btn_drawVW);
        mUndo = (ImageButton) findViewById(R.id.editMap_btn_undo);
        mDelete = (ImageButton) findViewById(R.id.editMap_btn_delete);
        mZoomIn = (ImageButton) findViewById(R.id.editMap_btn_zoomIn);
        mZoomOut = (ImageButton) findViewById(R.id.editMap_btn_zoomOut);

        if( isShowCleanStemps() ) {
            mAddOvalTZ.setImageResource(mJobTemplate.getDrawable()[0]);
            mAddRectangleTZ.setImageResource(mJobTemplate.getDrawable()[1]);
            mAddRectangleTZ.setEnabled(false);
            mAddOvalTZ.setEnabled(false);
        } else {
            TextView cleanType = (TextView) findViewById(R.id.editMap_tv_cleanName);
            TextView cleanStamps = (TextView) findViewById(R.id.editMap_tv_cleanStamps);
            cleanStamps.setVisibility(View.GONE);
            cleanType.setVisibility(View.VISIBLE);
            cleanType.setText(mJobTemplate.getName());
            mAddRectangleTZ.setVisibility(View.GONE);
            mAddOvalTZ.setVisibility(View.GONE);
        }

        mCleanNow.setEnabled(false);
        mDrawVW.setEnabled(false);
        mUndo.setEnabled(false);
        mDelete.setEnabled(false);
        mZoomIn.setEnabled(false);
        mZoomOut.setEnabled(false);

    }

    /**
     * Returns true only for template ids 0 and 1.
     */
    private boolean isShowCleanStemps(){
        boolean isShow = false;

        switch (mJobTemplate.getTemplateId()){
            case 0:
            case 1:
                isShow = true;
                break;
            default:
                isShow = false;
                break;
        }

        return isShow;
    }

    /**
     * Get MotionEv on one finger leave.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev){

        // Masking drops the pointer index, so any finger lift on any view ends wall-drawing mode
        // and restores the normal wall icon; the event is still passed on to the views afterwards.
        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                if (isDrawVW) {
                    ImageButton imgbtn = (ImageButton) findViewById(R.id.editMap_btn_drawVW);
                    imgbtn.setImageResource(R.drawable.robot_map_btn_wall);
                    isDrawVW = false;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the confirmation dialog from string resources passed as fragment arguments; the
     * positive action closes the dialog and finishes the activity, the negative action only closes
     * it.
     */
    public void showLeaveDialog(){
        dialog = new MyAlertDialogFragment(this);
        Bundle bundle = new Bundle();

        String title =  getResources().getString(R.string.action_stop);
        String description   =  getResources().getString(R.string.leaveMapEditConfirm_tv_description);
        String description2   = getResources().getString(R.string.leaveMapEditConfirm_tv_suggest);
        String btnLeft  =  getResources().getString(R.string.dialog_cancel);
        String btnRight   = getResources().getString(R.string.dialog_continue);

        bundle.putInt("icon", R.drawable.robot_dialog_ic_error);
        bundle.putString("title",title);
        bundle.putString("description",description);
        bundle.putString("description2",description2);
        bundle.putString("btnRight",btnRight);
        bundle.putString("btnLeft",btnLeft);
        dialog.setArguments(bundle);
        dialog.setPositiveButtonAction(positiveBtnListener);
        dialog.setNegativeButtonAction(negativeBtnListener);
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Uses the dialog field, so it relies on showLeaveDialog having assigned it first.
     */
    OnClickListener positiveBtnListener = new OnClickListener() {
        @Override public void onClick(View v) {
            dialog.dismiss();
            finish();
        }
    };

    OnClickListener negativeBtnListener = new OnClickListener() {
        @Override public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Clears the shared clean-zone list, stops the position poll and cancels a running save;
     * saveData then stops at its next isCancelled check.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        robotState.cleanZone.clear();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (mSaveTask != null && mSaveTask.getStatus() == AsyncTask.Status.RUNNING)
            mSaveTask.cancel(true);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_map_ab_help, menu);
        return true;
    }

    /**
     * Ignored once cleaning has started. Home finishes and opens the main view as single top; any
     * other item opens the editing guide with the current template, kept out of the back stack.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        if (!isCleaning) {
            if (item.getItemId() == android.R.id.home){
                finish();
                intent = new Intent(G.ACTION_VIEW_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }else{
                intent = new Intent(G.ACTION_EDIT_MAP_GUIDE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("jobTemplate", mJobTemplate);
                startActivity(intent);
            }
        }
        return true;
    }

    /**
     * Builds a fresh handler and a runnable that starts a GetRobotPositionTask and reposts itself
     * every 2500 ms through the handler field, so removing that handler's callbacks stops the
     * loop. runOnUiThread runs the first pass at once when called on the UI thread.
     */
    private void startGetPosition(){
        handler = new Handler();
        Runnable mGetPositionAction = new Runnable(){

            @Override
            public void run() {
                GetRobotPositionTask task = new GetRobotPositionTask();
                // The null URL array is not read; the task builds its own get_position URL.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (URL[]) null);
                handler.postDelayed(this, 2500);
            }
        };
        runOnUiThread(mGetPositionAction);
    }

    /**
     * Reads the serialized jobTemplate extra before building the presenter and widgets, both of
     * which use it.
     */
    private void initialLayout(){
        setContentView(R.layout.edit_map_view);
        mMapComponent = (MapComponent) findViewById(R.id.editMap_rl_mapComponent);
        LinearLayout zoomLayout = (LinearLayout) this.findViewById(R.id.editMap_ll_zoom);
        // Keeps the zoom controls drawn above the map component.
        zoomLayout.bringToFront();
        mJobTemplate = (JobTemplate) this.getIntent().getExtras().getSerializable("jobTemplate");
        mPresenter = new JobMapEditPresenter(this, mMapComponent, mJobTemplate);
        initialWidgets();
        initActionBar();
    }

    @Override protected void initActionBar(){
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.mainMenu_tv_job);
        super.initActionBar();
    }

    /**
     * Runs on the UI thread after the map bitmap is ready: adds it as a layer, enables every
     * button, adds the thumbtack view for template 2, then places the robot icon, centres on the
     * last known position and queues a marker redraw.
     */
    private void refreshUI(Bitmap bitmap){
        mPresenter.addMapLayer(bitmap);
        mCleanNow.setEnabled(true);
        mAddRectangleTZ.setEnabled(true);
        mAddOvalTZ.setEnabled(true);
        mDrawVW.setEnabled(true);
        mUndo.setEnabled(true);
        mDelete.setEnabled(true);
        mZoomIn.setEnabled(true);
        mZoomOut.setEnabled(true);

        if( mJobTemplate.getTemplateId() == 2) {
            mPresenter.addThumbtackView();
        }

        RobotView mRobotView = mMapComponent.addRobotImage(R.drawable.robot_map_ic_robot);
        mMapComponent.moveCenterToRobot(mRobotPosition);
        Message message = Message.obtain();
        message.what = REFRESH_POSITION;
        mRefreshHandler.sendMessage(message);
        // Scales the robot icon to 7% of the screen width. Example: a 1080-pixel-wide screen and a
        // 120-pixel image give 1080 × 0.07 = 75.6, so the factor is 0.63.
        float scaleFactor = ((float) Resources.getSystem().getDisplayMetrics().widthPixels * 0.07f) / (mRobotView.getImgWidth());
        mRobotView.setScaleX(scaleFactor);
        mRobotView.setScaleY(scaleFactor);

    }

    /**
     * Runs on InitTask's background thread. Fetches the raw map, hands it to the presenter and
     * blends it through convertMap; returns null if the fetch or blend yields nothing, on a robot
     * IO error (after a toast) or for a not-activated robot. On success it polls every 150 ms
     * until the map component has been measured, so refreshUI runs only after layout.
     */
    private Bitmap loadData(){
        Bitmap retBitmap = null;
        try {
            Map map = getRawMapBitmap();
            if ( map == null )
                return retBitmap;
            mPresenter.setBaseRawMap(map);
            convertMap.createMap(map);
            retBitmap = convertMap.getBlendingBitmap();

            if ( retBitmap == null )
                return retBitmap;

        } catch (RobotIOException e) {
            showErrorMsg(getResources().getString(R.string.editMap_toast_errorGetRegularMap));
            return retBitmap;
        } catch (RobotNotActivateException e) {
            return retBitmap;
        }

        while (!mMapComponent.isLayoutMeasured()){
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return retBitmap;
    }

    //Put Msg in the queue when UI update
    private static class MyHandler extends Handler {

        private final WeakReference<JobMapEditActivity> myClassWeakReference;

        public MyHandler(JobMapEditActivity myClassInstance) {
            myClassWeakReference = new WeakReference<JobMapEditActivity>(myClassInstance);
        }

        @Override public void handleMessage(Message msg) {
            JobMapEditActivity myClass = myClassWeakReference.get();
            if (myClass != null) {
                myClass.handleMessage(msg);
            }
        }
    }

    /**
     * On REFRESH_POSITION sets the robot icon and moves the marker to mRobotPosition; any
     * exception is logged, so a redraw after the map component is released to null does not throw.
     */
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case REFRESH_POSITION:
                try{
                    changeRobotIcon(R.drawable.robot_map_ic_robot);
                    mMapComponent.refreshRobotPosition(mRobotPosition);
                } catch(Exception e) {
                    Log.e(TAG, "Exception: " + e);
                }
                break;
            default:
        }

    }


    /**
     * One click listener for all editing buttons, attached only after the map loads. Shape actions
     * keep robotState.cleanZone updated with type codes (0 rectangle, 1 oval, 2 wall) that
     * saveData later sends.
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if( id == R.id.editMap_btn_cleanNow ) {
                // Shows the progress bar, finalises the map in the presenter, then saves on a
                // single-thread executor; isCleaning blocks the action bar from here on.
                isCleaning = true;
                progressBar = (ProgressBar) findViewById(R.id.progressBar_saveData);
                progressBar.setVisibility(View.VISIBLE);
                mPresenter.doneMap();
                mSaveTask = new SaveDataTask();
                mSaveTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            }

            else if( id == R.id.editMap_btn_addRectangleTZ ) {
                mPresenter.addTargetZone(IMapComponent.TARGET_ZONE_SHAPE.RECT);
                robotState.cleanZone.add(RectangleTZ);
                lastJobType = RectangleTZ;
            }

            else if( id == R.id.editMap_btn_addOvalTZ ) {
                mPresenter.addTargetZone(IMapComponent.TARGET_ZONE_SHAPE.OVAL);
                robotState.cleanZone.add(OvalTZ);
                lastJobType = OvalTZ;
            }

            else if( id == R.id.editMap_btn_drawVW ) {
                // The focus image stays only until the next finger lift, which dispatchTouchEvent
                // turns back into the normal icon.
                isDrawVW = true;
                mPresenter.drawVituralWall();
                robotState.cleanZone.add(VirtualWall);

                lastJobType = VirtualWall;
                ((ImageButton)findViewById(R.id.editMap_btn_drawVW)).setImageResource(R.drawable.robot_map_btn_wall_focus);

            }

            else if( id == R.id.editMap_btn_undo ) {
                // Undoing a CREATE removes the list's last entry; undoing a REMOVE re-adds
                // lastJobType. Example: with [0, 2], undoing a create leaves [0].
                IOperationRecord.OPERATION_MODE action = mPresenter.undo();

                switch (action) {
                    case CREATE:
                        if (robotState.cleanZone.size() > 0)
                            robotState.cleanZone.remove(robotState.cleanZone.size() - 1);
                        break;

                    case REMOVE:
                        robotState.cleanZone.add(lastJobType);
                        break;

                    default:
                        break;
                }
            }

            else if( id == R.id.editMap_btn_delete ) {
                // Removes the first matching code by value, not by index, since Integer.valueOf
                // selects List.remove(Object). A deleted wall removes 2, an oval 1, any other
                // shape 0; deleting an oval from [0, 1, 1] gives [0, 1].
                ShapeLayerView deleted = mPresenter.delete();

                if (deleted != null)
                    robotState.cleanZone.remove(Integer.valueOf(deleted instanceof VirtualWallView ? VirtualWall
                            : deleted instanceof OvalTargetZoneView ? OvalTZ : RectangleTZ));
            }

            else if( id == R.id.editMap_btn_zoomIn ) {
                mPresenter.doZoom(true);
            }

            else if( id == R.id.editMap_btn_zoomOut ) {
                mPresenter.doZoom(false);
            }
        }
    };

    /**
     * Called only after the map loads successfully, so the buttons do nothing before that.
     */
    private void setBlockActions() {
        mCleanNow.setOnClickListener(listener);
        mAddRectangleTZ.setOnClickListener(listener);
        mAddOvalTZ.setOnClickListener(listener);
        mUndo.setOnClickListener(listener);
        mDelete.setOnClickListener(listener);
        mDrawVW.setOnClickListener(listener);
        mZoomIn.setOnClickListener(listener);
        mZoomOut.setOnClickListener(listener);
    }

    /**
     * Runs on the save thread, each phase skipped once the task is cancelled: sends the clean-zone
     * list, polls every second until the presenter reports it sent, waits another 2.5 s, then
     * starts cleaning. It then starts the status poll and waits in 200 ms steps until
     * isRobotRunning is true, returning true, or until cancelled, returning false; both paths stop
     * the poll.
     */
    private boolean saveData() {

        if (!mSaveTask.isCancelled()) {
            mPresenter.sendMapToRobot(robotState.cleanZone);
            while (!mPresenter.isMapSent()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //Here we check robotState.cleanZone is Rectangle or Oval, then choose corresponding JobTemplate
        if (!mSaveTask.isCancelled()) {
            // Template 1 is used unless the list holds any rectangle or oval code, which selects
            // template 0; for example [2, 2] keeps 1 while [2, 0] picks 0.
            JobTemplate jobTemplate = JobTemplateProvider.getTemplateById(this,1); //Default value
            for( int i=0; i<robotState.cleanZone.size();i++ )
            {
                if(robotState.cleanZone.get(i) == RectangleTZ ||
                        robotState.cleanZone.get(i) == OvalTZ){
                    jobTemplate = JobTemplateProvider.getTemplateById(this,0);
                    break;
                }
            }

            mPresenter.cleanNow(jobTemplate, robotState.cleanZone);
        }

        // Runs whether or not the task was cancelled.
        robotState.clearCleanPath();

        handlerChkRobotRunning.post(chkRobotRunning);
        while (!isRobotRunning) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mSaveTask.isCancelled()) {
                handlerChkRobotRunning.removeCallbacksAndMessages(null);
                return false;
            }
        }
        handlerChkRobotRunning.removeCallbacksAndMessages(null);

        return true;
    }


    public void setTZMap(Map tzmap){
        tzMap = tzmap;
    }

    public void setVWMap(Map vwmap){
        vwMap = vwmap;
    }


    /**
     * Opens the map view with the clean-zone list as the clean_zone extra; CLEAR_TOP removes
     * activities above an existing instance of that view.
     */
    private void finishDataSaving() {
        Intent intent = new Intent(G.ACTION_VIEW_MAP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("clean_zone", robotState.cleanZone);
        startActivity(intent);
    }

    /**
     * Posts the toast to the UI thread, so loadData can call it from InitTask's thread.
     */
    public void showErrorMsg(final String errorMsg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(JobMapEditActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts to the UI thread; from handleMessage, which already runs there, the change happens at
     * once.
     */
    private void changeRobotIcon(final int icon){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMapComponent.changeRobotIcon(icon);

            }

        });
    }

    /**
     * Returns true only while the stored flag is unset or true, then writes false with commit, a
     * synchronous write, so later launches skip the tutorial.
     */
    private boolean checkFirstEdit(){
        boolean retValue = false;
        SharedPreferences sharedPref = this.getSharedPreferences(G.WINGZERO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        boolean isFirstRun = sharedPref.getBoolean(G.FIRST_LAUNCH_EDIT_TUTORIAL, true);

        if(isFirstRun){
            isFirstRun = false;
            retValue = true;

            SharedPreferences.Editor editor = this.getSharedPreferences(G.WINGZERO_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putBoolean(G.FIRST_LAUNCH_EDIT_TUTORIAL, isFirstRun);
            editor.commit();
        }

        return retValue;
    }

    /**
     * Follows the tutorial started in setLoadingImages; polling starts here only when firstTimeRun
     * is still true, which setLoadingImages sets for the tutorial path.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (firstTimeRun)
            startGetPosition();
    }

    /**
     * On the first edit opens the guide for a result and defers polling to onActivityResult;
     * otherwise starts polling at once. In both cases firstTimeRun decides whether the first
     * fetched position centres the map.
     */
    private void setLoadingImages() {
        if (checkFirstEdit()){
            firstTimeRun = true;
            Intent intent = new Intent(G.ACTION_EDIT_MAP_GUIDE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("jobTemplate", mJobTemplate);
            startActivityForResult(intent, 0);
        }else{
            firstTimeRun = false;
            startGetPosition();
        }
    }

    /**
     * Posts the inherited mac to get_position and parses position x, y and a from the reply;
     * returns null on an empty reply or JSON error, and onPostExecute then leaves the pose
     * unchanged.
     */
    private class GetRobotPositionTask extends AsyncTask<URL, Integer, double[]>{

        @Override
        protected double[] doInBackground(URL... urls) {
            byte[] result = null;
            double[] position = null;
            URL url = toURL("get_position");

            JSONObject json = ComposeJSON.composeMacJSON(mac);
            result = Http.HttpPost(url, json);

            if (result != null && result.length>0) {
                try {
                    JSONObject resultJSON = new JSONObject(new String(result));
                    JSONObject positionJSON = resultJSON.getJSONObject("position");
                    position = new double[3];
                    position[0] = positionJSON.getDouble("x");
                    position[1] = positionJSON.getDouble("y");
                    position[2] = positionJSON.getDouble("a");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return position;
        }

        /**
         * On the UI thread: copies the pose into mRobotPosition, centres the map only on the first
         * good fetch, then queues a marker redraw.
         */
        @Override protected void onPostExecute(double[] position) {
            if(position != null){
                mRobotPosition[0] = (float) position[0];
                mRobotPosition[1] = (float) position[1];
                mRobotPosition[2] = (float) position[2];
                if (firstTimeRun) {
                    firstTimeRun = false;
                    mMapComponent.moveCenterToRobot(mRobotPosition);
                }
                Message message = Message.obtain();
                message.what = REFRESH_POSITION;
                mRefreshHandler.sendMessage(message);
            }
        }
    }

    /**
     * On a true result, onPostExecute releases the map resources and nulls their fields before
     * opening the map view, so onDestroy later finds nothing to release.
     */
    protected class SaveDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveData();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (convertMap != null)
                {
                    convertMap.recycle();
                    convertMap.releaseMemory();
                    convertMap = null;
                }

                if (mMapComponent != null)
                {
                    mMapComponent.releaseMemory();
                    mMapComponent = null;
                }

                if (mPresenter != null)
                {
                    mPresenter.releaseMemory();
                    mPresenter = null;
                }

                finishDataSaving();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The progress dialog is dismissed either way; click listeners are attached only when a bitmap
     * arrived, so after a failed load the disabled buttons stay inert.
     */
    private class InitTask extends AsyncTask<Void, Void, Bitmap> {

        @Override protected Bitmap doInBackground(Void... param){
            return loadData();
        }

        @Override protected void onPostExecute(Bitmap bitmap){
            if( bitmap != null ) {
                refreshUI(bitmap);
                progressDialog.dismiss();
                setBlockActions();
            } else {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Requests the whole map at offset 0, 0 with fixed width and height constants, decompresses
     * the reply and wraps it in a Map with the raw index; returns null when the request returns
     * nothing.
     */
    private Map getRawMapBitmap(){
        int width = G.MAP_WIDTH;
        int height = G.MAP_HEIGHT;
        int x = 0;
        int y = 0;

        JSONObject json = ComposeJSON.composeGetMapJSON(IDX_RAW_MAP, x, y, width, height, mac);
        byte[] zipMap = Http.HttpPost(toURL("get_map"), json);
        if (zipMap == null) return null;
        byte[] decompressed = Compressor.decompress(zipMap, zipMap.length);
        Map map = new Map(IDX_RAW_MAP, width, height, x, y, decompressed);

        return map;
    }

    /**
     * Posts the mac to get_status and returns [status, power], or an empty list when the reply is
     * empty or unparsable. onPostExecute converts the pair to a status id and sets isRobotRunning
     * true only for ids 4, 5 and 6; an empty list sets it false.
     */
    private class GetRobotStatusTask extends AsyncTask<Void, Void, ArrayList<Integer>> {

        @Override protected ArrayList<Integer> doInBackground(Void... parms){
            byte[] result = null;
            int status;
            int power;
            URL url = toURL("get_status");
            ArrayList<Integer> aiStatus = new ArrayList<>();


            JSONObject json = ComposeJSON.composeMacJSON(mac);
            result = Http.HttpPost(url, json);

            if( result != null && result.length > 0 ) {
                try {
                    json = new JSONObject(new String(result));
                    status = json.getInt("status");
                    power = json.getInt("power");
                    aiStatus.add(status);
                    aiStatus.add(power);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Connect to robot failed.");
            }

            return aiStatus;
        }

        @Override protected void onPostExecute(ArrayList<Integer> aiStatus){

            if( aiStatus.size() == 0 ) {
                isRobotRunning = false;
            } else {
                int nCurStatus = InfoComponent.convertStatusID(aiStatus.get(0),aiStatus.get(1));

                if( nCurStatus == 4 || nCurStatus == 6 ||
                        nCurStatus == 5 ) {
                    isRobotRunning = true;
                }else{
                    isRobotRunning = false;
                }
            }
        }
    }

}
