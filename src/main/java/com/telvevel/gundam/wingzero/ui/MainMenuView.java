/*
 * Main menu screen for a remote cleaning robot: it shows the robot's name, status, battery level
 * and date and time, and turns button taps into robot commands or into moves to other screens.
 * Presenter callbacks pack each value into a Message for MyHandler, which forwards it to
 * handleMessage, so view updates happen on the thread that created the handler. Short HTTP
 * exchanges run in AsyncTasks: ControlTask posts drive commands, and GetRobotStatusTask and
 * GetBatteryCapacityTask poll status and power on every resume. Battery state is shared between
 * update_battery_status, getBatteryImgIdx and the batteryBlinking runnable, which cycles the
 * battery icons once a second while the robot charges.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.gundam.corelib.virtualrobot.component.cleaning.InfoComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.NativePlayer;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.service.CleaningPathService;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.app.RobotInfoPresenter;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.JobTemplateProvider;
import com.telvevel.gundam.wingzero.data.GlobalData;
import com.telvevel.gundam.wingzero.data.JobTemplate;
import com.telvevel.gundam.wingzero.data.RobotInfoModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuView extends ConnectiveActivity implements IRobotInfoView, View.OnClickListener {
    private final String TAG = "MainMenuView";
    /**
     * Message 'what' codes for mHandler; each refresh or show callback sends one and handleMessage
     * switches on it, so the values must stay distinct.
     */
    final int NORMAL_CHANGE = 0;
    final int ERROR_CHANGE = 1;
    final int WARNING_CHANGE = 2;
    final int NAME_CHANGE = 3;
    final int MODEL_CHANGE = 4;
    final int STATUS_CHANGE = 5;
    final int POWER_CHANGE = 6;
    final int TIME_CHANGE = 7;
    final int TIME_DIFF_TO_SYNC = 8;
    final int SYNC_TIME_FAIL = 9;

    private ImageButton setting;
    private Button goClean;
    private TextView cleanStartStopText;
    private ImageView cleanStartStop;
    /**
     * Stays -1 until a capacity is read from the launch extras or the robot; power readings that
     * are not above zero are ignored, so it keeps the last positive value.
     */
    private int batteryCapacity = -1;
    private Button charge;
    private Button schedule;
    private Button map;
    private Button remoteControl;
    private Button job;
    private ImageView mBatteryPercentage, robotStatusImg;
    private TextView mRobotStatus, mRobotName;
    private TextView mDate, mTime;
    private LinearLayout status;

    private RobotInfoPresenter mInfoPresenter;
    private NotifyStopRobotDialog mStopRobotDialog = null;
    private MyAlertDialog mDisconnectDialog = null,mSyncTimeDialog =null;
    private ProgressDialog mProgressBar = null;
    /**
     * Guards the job button against repeated taps: onClick sets it before calling
     * goCleaningActivity, which clears it again at its start.
     */
    private boolean mIsPerformCleanJobTaskExecuting = false;
    /**
     * Chooses what the go button does: true sends a stop command, false sends auto-clean;
     * updateRobotStatus sets it from each status, and onClick sets it at once on a tap.
     */
    private boolean isCleaning = false;
    /**
     * Last status code applied through STATUS_CHANGE, -1 before any; fresh codes are compared with
     * it so an unchanged status sends no message.
     */
    private int robotStatus = -1;
    /**
     * Five icons from lowest to highest level, filled in onCreate; slot 0 is swapped between
     * battery_20 and battery_20_1 depending on whether the robot is charging, and getBatteryImgIdx
     * finds icons by looking them up in this list.
     */
    private ArrayList<Integer> batteryImgs = new ArrayList<>(5);
	/**
	 * Volume read from the robot info is clamped into this range before it is stored in
	 * GlobalData.
	 */
	private final int maxVolume = 63;
	private final int minVolume = 0;

    private RobotInfoModel robotInfoModel;
    private GlobalData robotState;

    private List<JobTemplate> mJobTemplateList;
    /**
     * batteryImgsIdx is the next slot the blinking runnable will draw; currentBtyLevel is the 1 to
     * 5 level last seen while charging, used to move the blink start only when the level changes.
     */
    private int batteryImgsIdx = 0, currentBtyLevel = 0;
    private Handler batteryChargeHandler;
    private Runnable batteryBlinking;
    /**
     * True while batteryBlinking is scheduled on batteryChargeHandler; it is checked before
     * posting so only one chain of the runnable runs at a time.
     */
    private boolean isBatteryBlinkingRun = false;
    // Capacity at or above which a charging robot is shown as fully charged
    private int currentBatteryCapacity = 0;
    private final int fakeLevelOfChargeFull = 95;
    /**
     * Static handler that holds this activity only through a weak reference, so queued messages do
     * not keep a destroyed activity alive; messages arriving after it is collected are dropped.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Builds the screen: reads the robot_info map from the launching intent, wires the presenter
     * and views, fills the battery icon list, prepares the blinking runnable, applies the initial
     * info and acquires a partial wake lock kept in GlobalData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> robotInfo = null;
        setContentView(R.layout.main_menu);
        this.getActionBar().hide();
        robotState = (GlobalData) this.getApplicationContext();
        // A launch without extras throws NullPointerException here, which is swallowed so
        // robotInfo stays null and updateRobotInfo then does nothing.
        try {
            robotInfo = (HashMap<String, String>) this.getIntent().getExtras().getSerializable("robot_info");
        } catch (NullPointerException e) {
        }
        robotInfoModel = new RobotInfoModel(this);
        mInfoPresenter = new RobotInfoPresenter(this, robotInfoModel, mac, robotState);
        mJobTemplateList = JobTemplateProvider.getTemplateList(this);

        // Views must be bound before updateRobotInfo runs below, since it writes to them.
        initView();

        // Order matters: index 0 is the lowest level and index 4 the highest, and the blinking
        // runnable walks upward through these indices.
        batteryImgs.add(R.drawable.battery_20);
        batteryImgs.add(R.drawable.battery_40);
        batteryImgs.add(R.drawable.battery_55);
        batteryImgs.add(R.drawable.battery_70);
        batteryImgs.add(R.drawable.battery_100);

        batteryChargeHandler = new Handler();
        // Each second it draws the icon at batteryImgsIdx and advances; past the last icon it
        // restarts at the slot for the current capacity, so the icon climbs from the current level
        // to full and repeats. Example: capacity 45 gives start index 2 (battery_55), so it shows
        // 55, 70, 100, then 55 again.
        batteryBlinking = new Runnable() {
            @Override
            public void run() {
                mBatteryPercentage.setImageResource(batteryImgs.get(batteryImgsIdx));

                if (++batteryImgsIdx >= batteryImgs.size())
                    batteryImgsIdx = getBatteryImgIdx(batteryCapacity);

                // Reschedules itself, so the chain ends only when batteryChargeHandler's callbacks
                // are removed: on pause, on a working status, or when charging is treated as full.
                batteryChargeHandler.postDelayed(this, 1000);
            }
        };
        this.updateRobotInfo(robotInfo);

		// A partial wake lock keeps the CPU running while the screen is off; it is stored in the
		// shared GlobalData object.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		robotState.setWakeLock(powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag"));
		robotState.getWakeLock().acquire();
     }

    /**
     * Binds the views by id and routes each button and the status area to onClick.
     */
    private void initView() {

        mBatteryPercentage = (ImageView) findViewById(R.id.main_iv_power_capacity);

        mRobotStatus = (TextView) findViewById(R.id.main_tv_statusInfo);
        mRobotName = (TextView) findViewById(R.id.main_tv_robotName);
        mDate = (TextView) findViewById(R.id.main_tv_date);
        mTime = (TextView) findViewById(R.id.main_tv_sysTime);

        schedule = (Button) findViewById(R.id.btn_main_menu_schedule);
        schedule.setOnClickListener(this);
        map = (Button) findViewById(R.id.btn_main_menu_map);
        map.setOnClickListener(this);
        remoteControl = (Button) findViewById(R.id.btn_main_menu_remote);
        remoteControl.setOnClickListener(this);
        job = (Button) findViewById(R.id.btn_main_menu_job);
        job.setOnClickListener(this);

        robotStatusImg = (ImageView) findViewById(R.id.main_iv_statusSymbol);
        status = (LinearLayout) findViewById(R.id.main_ll_status);
        status.setOnClickListener(this);
        setting = (ImageButton) findViewById(R.id.main_btn_setting);
        setting.setOnClickListener(this);
        goClean = (Button) findViewById(R.id.btn_main_menu_go);
        goClean.setOnClickListener(this);
        charge = (Button) findViewById(R.id.btn_main_menu_charge);
        charge.setOnClickListener(this);

        cleanStartStop = (ImageView) findViewById(R.id.main_iv_start_stop);
        cleanStartStopText = (TextView) findViewById(R.id.main_tv_start_stop);
    }

    /**
     * Applies the launch-time info map: capacity, name, the status and power pair, and volume.
     * Every key is optional, but a value that is present must parse as an integer or parseInt
     * throws.
     */
    private void updateRobotInfo(HashMap<String, String> info) {
        if (info != null && info.size() > 0) {
            if (info.get("capacity") == null)
                mBatteryPercentage.setImageResource(R.drawable.battery_0);
            else {
                // robotStatus is still -1 here, so update_battery_status takes its non-charging
                // branch and draws the static icon; the blink start index is then set for later
                // use.
                batteryCapacity = Integer.parseInt(info.get("capacity"));
                update_battery_status(batteryCapacity);
                batteryImgsIdx = getBatteryImgIdx(batteryCapacity);
            }

            mRobotName.setText((info.get("name") == null) ? "" : info.get("name"));
            if ((info.get("status") != null) && (info.get("power") != null)) {
                // convertStatusID combines the raw status and power into the single code that
                // updateRobotStatus compares with the InfoComponent constants.
                int status = InfoComponent.convertStatusID(Integer.parseInt(info.get("status")),
                        Integer.parseInt(info.get("power")));
                updateRobotStatus(status);
            }

			// Keeps the current volume when the key is absent, then clamps it into
			// minVolume..maxVolume; for example 70 becomes 63 and -5 becomes 0.
			robotState.audioVolume = (info.get("volume") == null) ? robotState.audioVolume : Integer.parseInt(info
					.get("volume"));
			if (robotState.audioVolume < minVolume) {
				robotState.audioVolume = minVolume;
			} else if (robotState.audioVolume > maxVolume) {
				robotState.audioVolume = maxVolume;
			}
        }
    }

    /**
     * Maps a status code to the status text, the icon, the blinking state and the start/stop
     * button. It does not store the code in robotStatus; callers that need it set robotStatus
     * themselves.
     */
    private void updateRobotStatus(int code) {
        // Show a nearly full charging robot as fully charged
        if ((code == InfoComponent.ON_CHARGE || code == InfoComponent.CHARGE_FULL) && currentBatteryCapacity >= fakeLevelOfChargeFull)
            code = InfoComponent.STANDBY;

        String status = robotInfoModel.getStatusFromCode(code);

		// If at least one zone is queued and every queued zone is 2, only the text is replaced by
		// the target-zone status; the code used below is unchanged. For example zones [2, 2]
		// switch the text, while [2, 3] or an empty list do not.
		boolean onlyVW = true;
		for (Integer zone : robotState.cleanZone) {
			if (zone != 2) {
				onlyVW = false;
			}
		}
		if (onlyVW&&robotState.cleanZone.size()!=0) {
			status = robotInfoModel.getStatusFromCode(InfoComponent.TARGET_ZONE_CLEAN);
		}

        // Working states show the work icon and stop any charge blinking, which also resets the
        // flag so charging can start it again.
        if(code == InfoComponent.CLEANING || code == InfoComponent.FIND_DOCK || code == InfoComponent.STANDBY || code == InfoComponent.AUTO_CLEAN || code == InfoComponent.WALL_FOLLOW_CLEAN || code == InfoComponent.TARGET_ZONE_CLEAN){
            robotStatusImg.setImageResource(R.drawable.robot_main_ic_work);
            robotStatusImg.setVisibility(View.VISIBLE);
            batteryChargeHandler.removeCallbacksAndMessages(null);
            isBatteryBlinkingRun = false;
        }else if(code == InfoComponent.ON_CHARGE) {
            robotStatusImg.setImageResource(R.drawable.robot_main_ic_charge);
            robotStatusImg.setVisibility(View.VISIBLE);

            if (!isBatteryBlinkingRun) {
                isBatteryBlinkingRun = true;
                batteryImgs.set(0, R.drawable.battery_20_1);
                batteryImgsIdx = getBatteryImgIdx(batteryCapacity) + 1;
                batteryChargeHandler.post(batteryBlinking);
            }
        }

        // Codes matching neither group, such as error codes, leave isCleaning and the start/stop
        // button as they were.
        if(code == InfoComponent.STANDBY || code == InfoComponent.ON_CHARGE){
            isCleaning = false;
            cleanStartStopText.setText(R.string.mainMenu_tv_start_clean);
            cleanStartStop.setImageResource(R.drawable.btn_main_play);
        }else if(code == InfoComponent.CLEANING || code == InfoComponent.AUTO_CLEAN || code == InfoComponent.WALL_FOLLOW_CLEAN || code == InfoComponent.TARGET_ZONE_CLEAN|| code == InfoComponent.FIND_DOCK){
            isCleaning = true;
            cleanStartStopText.setText(R.string.mainMenu_tv_stop_clean);
            cleanStartStop.setImageResource(R.drawable.btn_main_pause);
        }

        // A code with no text yields null, which is shown as an empty status.
        if (status == null)
            status = "";

        mRobotStatus.setText(status);
    }

    /**
     * Decides from the shown status text whether the job button stops the robot or opens job
     * editing. It compares mRobotStatus with entries of R.array.status indexed by InfoComponent
     * codes, so that array's order must match those codes.
     */
    private void goCleaningActivity() {
        String robotSts = mRobotStatus.getText().toString();
        String status[] = getResources().getStringArray(R.array.status);

        SharedPreferences mSharedPreferences = getSharedPreferences(G.WINGZERO_SHARED_PREFERENCES,
                MODE_PRIVATE);
        boolean isShowConfirmDialog = mSharedPreferences.getBoolean(G.PREFS_KEY_SHOW_STOPROBOTDIALOG, true);

        // Clears the onClick guard right away, so the next tap can run this method again.
        mIsPerformCleanJobTaskExecuting = false;

        if (robotSts.equals(status[InfoComponent.CLEANING]) || robotSts.equals(status[InfoComponent.AUTO_CLEAN]) || robotSts.equals(status[InfoComponent.WALL_FOLLOW_CLEAN])
                || robotSts.equals(status[InfoComponent.TARGET_ZONE_CLEAN]) || robotSts.equals(status[InfoComponent.FIND_DOCK])) {

			// By default a confirm dialog is shown; when the user has turned it off in
			// preferences, the stop command is sent directly and the waiting-stop screen is
			// opened.
			if (isShowConfirmDialog) {
                mStopRobotDialog = new NotifyStopRobotDialog(this);
                mStopRobotDialog.show();
            } else {
				new ControlTask().executeOnExecutor(Executors.newSingleThreadExecutor(), ComposeJSON.composeControlJSON(
						NativePlayer.AI_STOP, NativePlayer.PM_STANDBY, mac));

                setNextPage(G.ACTION_WAITING_STOP);
            }
        }else{
            // Otherwise opens job editing with the first template, so the template list must not
            // be empty or get(0) throws.
            JobTemplate multiRoom = mJobTemplateList.get(0);
            setNextPage(G.ACTION_EDIT_JOB_MAP, multiRoom);
        }
    }

    /**
     * Dispatches a tap by view id; the job branch is skipped while its guard flag is set, and the
     * setting and remote buttons pass the stored volume and battery capacity to the next screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;

        isStopPositionService = false;

        if (id == R.id.main_btn_setting) {
            setNextPage(G.ACTION_VIEW_SETTINGS, "volume", robotState.audioVolume);
        } else if (id == R.id.main_ll_status) {
            setNextPage(G.ACTION_INFO_STATUS);
        } else if (id == R.id.btn_main_menu_schedule) {
            intent = new Intent(G.ACTION_RESERVATION_MENU);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("had_sync_time",mInfoPresenter.hadSyncTime());
            startActivity(intent);
        } else if (id == R.id.btn_main_menu_job && !mIsPerformCleanJobTaskExecuting) {
            mIsPerformCleanJobTaskExecuting = true;
            goCleaningActivity();
        } else if (id == R.id.btn_main_menu_remote) {
            setNextPage(G.ACTION_REMOTE_CONTROL, "battery", batteryCapacity);
        } else if (id == R.id.btn_main_menu_map) {
            setNextPage(G.ACTION_VIEW_MAP);
        } else if (id == R.id.btn_main_menu_go) {
            // Any queued zone list is dropped so the next status is not shown as zone cleaning.
            robotState.cleanZone.clear();
            if (!isCleaning) {
                // The text and button flip at once, before the robot answers; the next status that
                // reaches updateRobotStatus sets them from the real state.
                String status = robotInfoModel.getStatusFromCode(InfoComponent.AUTO_CLEAN);

				mRobotStatus.setText(status);
                isCleaning = true;
                cleanStartStopText.setText(R.string.mainMenu_tv_stop_clean);
                cleanStartStop.setImageResource(R.drawable.btn_main_pause);

                // Clears the stored cleaning path before a new auto run starts.
                robotState.clearCleanPath();

				// Each command runs on a new single-thread executor, so commands sent in quick
				// succession are not ordered against each other.
				new ControlTask().executeOnExecutor(Executors.newSingleThreadExecutor(), ComposeJSON.composeControlJSON(
						NativePlayer.AI_AUTO, NativePlayer.PM_AUTO, mac));
            } else {
                isCleaning = false;
                cleanStartStopText.setText(R.string.mainMenu_tv_start_clean);
                cleanStartStop.setImageResource(R.drawable.btn_main_play);
				String status = robotInfoModel.getStatusFromCode(InfoComponent.STANDBY);
				mRobotStatus.setText(status);

				new ControlTask().executeOnExecutor(Executors.newSingleThreadExecutor(), ComposeJSON.composeControlJSON(
						NativePlayer.AI_STOP, NativePlayer.PM_STANDBY, mac));
            }
        } else if (id == R.id.btn_main_menu_charge) {
			// Sends the robot to its dock; the view waits for the next status update instead of
			// changing here.
			new ControlTask().executeOnExecutor(Executors.newSingleThreadExecutor(), ComposeJSON.composeControlJSON(
					NativePlayer.AI_FIND_DOCK, NativePlayer.PM_STANDBY, mac));
        }
    }

    /**
     * Opens the screen for an action; FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top
     * of the stack instead of starting another.
     */
    private void setNextPage(String actionName) {
        Intent intent = new Intent(actionName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Like the plain variant, but clears the status text first and passes one int extra; the text
     * is filled again by a later status update.
     */
    private void setNextPage(String actionName, String name, int value) {
        mRobotStatus.setText("");
        Intent intent = new Intent(actionName);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    /**
     * Passes the chosen template under the jobTemplate key and clears the status text like the
     * other overload.
     */
    private void setNextPage(String actionName, JobTemplate cleanType) {
        mRobotStatus.setText("");
        Intent intent = new Intent(actionName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("jobTemplate", cleanType);
        startActivity(intent);
    }

    /**
     * Presenter refresh runs only while the activity is visible, paired with stopRefresh in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
    	mInfoPresenter.startRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInfoPresenter.stopRefresh();
    }

    /**
     * Presenter callbacks below only post messages; the views change later in handleMessage.
     */
    @Override
    public void refreshRobotName(String name) {
        Message msg = Message.obtain();
        msg.obj = name;
        msg.what = NAME_CHANGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshRobotModel(String model) {
        Message msg = Message.obtain();
        msg.obj = model;
        msg.what = MODEL_CHANGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshRobotStatus(String status) {
        Message msg = Message.obtain();
        msg.obj = status;
        msg.what = STATUS_CHANGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshRobotStatusCode(int statusCode) {
    	// Negative codes are dropped, which also stops the -1 start value of robotStatus from
    	// being resent by NORMAL_CHANGE.
    	if (statusCode >= 0) {
            Message msg = Message.obtain();
            msg.obj = statusCode;
            msg.what = STATUS_CHANGE;
            mHandler.sendMessage(msg);
    	}
    }

    @Override
    public void refreshRobotPower(int power) {
        Message msg = Message.obtain();
        msg.obj = power;
        msg.what = POWER_CHANGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void refreshDateTime(String[] dateTime) {
        Message msg = Message.obtain();
        msg.obj = dateTime;
        msg.what = TIME_CHANGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void displaySyncTimeMessage(){
        Message msg = Message.obtain();
        msg.what = TIME_DIFF_TO_SYNC;
        mHandler.sendMessage(msg);
    }

    /**
     * Applies each posted update to the views; a code without a case here is ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case NAME_CHANGE:
                String name = (String) msg.obj;
                if (name == null) name = getResources().getString(R.string.mainMenu_tv_defaultRobotName);
                mRobotName.setText(name);
                break;
            case STATUS_CHANGE:
                // Stores the code before updating, so later comparisons and update_battery_status
                // see it.
                robotStatus = (int) msg.obj;
                updateRobotStatus(robotStatus);
                break;
            case NORMAL_CHANGE:
                // Clears an error or warning display by resending the last known code through
                // STATUS_CHANGE.
                refreshRobotStatusCode(robotStatus);
                break;
            case ERROR_CHANGE:
                robotStatusImg.setVisibility(View.VISIBLE);
                robotStatusImg.setImageResource(R.drawable.robot_main_ic_error);
                mRobotStatus.setText(R.string.info_status_robot_error);
                break;
            case WARNING_CHANGE:
                robotStatusImg.setVisibility(View.VISIBLE);
                robotStatusImg.setImageResource(R.drawable.robot_main_ic_warning);
                mRobotStatus.setText(R.string.info_status_robot_warning);
                break;
            case POWER_CHANGE:

                int power = (int) msg.obj;
                // Readings not above zero are treated as missing and keep the last capacity.
                if (power > 0) {
                    batteryCapacity = (int) msg.obj;
                    update_battery_status(batteryCapacity);
                }

                break;
            case TIME_CHANGE:
                String[] dateTime = (String[]) msg.obj;
                // The array must hold the date at index 0 and the time at index 1.
                mDate.setText(dateTime[0]);
                mTime.setText(dateTime[1]);
                break;
            case TIME_DIFF_TO_SYNC:
                displaySyncTimeDialog();
                break;
            case SYNC_TIME_FAIL:
                displaySyncTimeFailToast();
                break;
        }
    }


    /**
     * After the parent class's handling, posts ERROR_CHANGE so the error icon and text are shown;
     * showNormal later posts NORMAL_CHANGE to restore the status.
     */
    @Override
    public void showError(String message, int statuscode) {
        super.showError(message, statuscode);
        Message msg = Message.obtain();
        msg.what = ERROR_CHANGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void showWarning(String message, int statuscode) {
        super.showWarning(message, statuscode);
        Message msg = Message.obtain();
        msg.what = WARNING_CHANGE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void showNormal() {
        super.showNormal();
        Message msg = Message.obtain();
        msg.what = NORMAL_CHANGE;
        mHandler.sendMessage(msg);
    }

    /**
     * On each return to the screen it applies the status cached in GlobalData, polls status and
     * power, refreshes presenter data and restarts blinking if the robot is charging.
     */
    @Override
    public void onResume() {
        super.onResume();

        int status = InfoComponent.convertStatusID(robotState.getRobotStatus(), robotState.getRobotPower());
        if (status != robotStatus) {
            Message msg = Message.obtain();
            msg.obj = status;
            msg.what = STATUS_CHANGE;
            mHandler.sendMessage(msg);
        }

        // Both polls run in parallel on their own pools; the status poll posts only a changed code
        // and the power poll applies only a positive value.
        new GetRobotStatusTask().executeOnExecutor(Executors.newCachedThreadPool());
        new GetBatteryCapacityTask().executeOnExecutor(Executors.newCachedThreadPool());

        removeProgressBar();
        mInfoPresenter.fetchData();

        // onPause cancels the blinking, so it is restarted here when the last status is charging;
        // batteryImgsIdx keeps its value from before the pause.
        if (!isBatteryBlinkingRun && robotStatus == InfoComponent.ON_CHARGE) {
            isBatteryBlinkingRun = true;
            batteryChargeHandler.post(batteryBlinking);
        }
    }

    /**
     * Stops the blink chain so no frames are drawn while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        batteryChargeHandler.removeCallbacksAndMessages(null);
        isBatteryBlinkingRun = false;
    }

    /**
     * Back does not leave the screen directly; it shows the disconnect dialog instead.
     */
    @Override
    public void onBackPressed() {
        showDisconnectDialog();
    }

    private void showDisconnectDialog() {
        // The dialog is created once and reused; the cancel action is set again on each call and
        // only dismisses it.
        if (mDisconnectDialog == null)
            mDisconnectDialog = new DisconnectDialog(this);

        if (!mDisconnectDialog.isShowing())
            mDisconnectDialog.show();

        mDisconnectDialog.setNegativeButtonAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisconnectDialog.dismiss();
            }
        });
    }

    /**
     * Shows the reusable time-sync dialog with its never-show checkbox visible; confirming tells
     * the presenter to sync and cancelling tells it the user declined. getCheckNeverShow reads
     * that checkbox, so this method must have built the dialog first.
     */
    private void displaySyncTimeDialog(){

        if(mSyncTimeDialog ==null) {
            String negBtnTxt = getResources().getString(R.string.connecting_dlg_cancel);
            String posBtnTxt = getResources().getString(R.string.connecting_dlg_syncTime);
            String titleTxt =  getResources().getString(R.string.connecting_dlg_sync_time_title);
            String msgTxt = getResources().getString(R.string.connecting_dlg_sync_time_msg);
            Drawable icon = ContextCompat.getDrawable(this,R.drawable.robot_dialog_ic_sync_time);

            mSyncTimeDialog = new MyAlertDialog(this, negBtnTxt, posBtnTxt, titleTxt, msgTxt, icon);
        }

        if(!mSyncTimeDialog.isShowing()){
            mSyncTimeDialog.show();
        }

        mSyncTimeDialog.setCanceledOnTouchOutside(false);
        ((MyAlertDialog)mSyncTimeDialog).mCheckNeverShow.setVisibility(View.VISIBLE);
        mSyncTimeDialog.setPositiveButtonAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoPresenter.onSyncdTime();
                mSyncTimeDialog.dismiss();
            }
        });
        mSyncTimeDialog.setNegativeButtonAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoPresenter.onCancelledSyncTime();
                mSyncTimeDialog.dismiss();
            }
        });
    }

    private void displaySyncTimeFailToast() {
        Toast.makeText(this,getString(R.string.cleanJob_toast_syncTimeError),Toast.LENGTH_LONG).show();
    }

    /**
     * Dismisses any dialog still showing so its window is not leaked, then stops the cleaning path
     * service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mStopRobotDialog != null && mStopRobotDialog.isShowing())
            mStopRobotDialog.dismiss();

        if (mDisconnectDialog != null && mDisconnectDialog.isShowing())
            mDisconnectDialog.dismiss();

        if(mSyncTimeDialog!=null && mSyncTimeDialog.isShowing())
            mSyncTimeDialog.dismiss();
		stopService(new Intent(getApplicationContext(), CleaningPathService.class));
    }

    @Override
    public boolean getCheckNeverShow() {
        return ((MyAlertDialog)mSyncTimeDialog).mCheckNeverShow.isChecked();
    }

    /**
     * Reuses one ProgressDialog fragment; isProgressBarVisible reads mProgressBar without a null
     * check, so showProgress must have run once before it.
     */
    @Override
    public void showProgress() {
        if (mProgressBar == null ) {
            mProgressBar = new ProgressDialog();
        }
        mProgressBar.show(getFragmentManager(), null);
    }

    @Override
    public boolean isProgressBarVisible() {
        return mProgressBar.isVisible();
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even when the activity state has already been
     * saved, where a plain dismiss would throw.
     */
    @Override
    public void removeProgressBar() {
        if (mProgressBar != null && mProgressBar.isVisible())
            mProgressBar.dismissAllowingStateLoss();
        mInfoPresenter.onDestroy();
    }

    @Override
    public void displaySyncTimeFailMessage() {
        Message msg = Message.obtain();
        msg.what = SYNC_TIME_FAIL;
        mHandler.sendMessage(msg);
    }

	/**
	 * Posts one drive command to the robot's drive endpoint in the background; any failure is
	 * printed and otherwise ignored, and nothing happens on completion.
	 */
	private class ControlTask extends AsyncTask<JSONObject, Void, Void> {

        @Override
        protected Void doInBackground(JSONObject... json) {
            try {
				Http.HttpPost(toURL("drive"), json[0]);
			} catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void parm) {
        }
    }

    /**
     * Fetches the raw status and power and returns them as [status, power]; the list is empty when
     * the robot cannot be reached or the reply lacks either field, since both are added only after
     * both parse.
     */
    private class GetRobotStatusTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
        @Override
        protected ArrayList<Integer> doInBackground(Void... parms) {
            byte[] bResult = null;
            int status = 0;
            int power = -1;
            ArrayList<Integer> aiStatus = new ArrayList<>();

			bResult = Http.HttpPost(toURL("get_status"), ComposeJSON.composeMacJSON(mac));

            if (bResult != null && bResult.length > 0) {
                JSONObject json = null;
                try {
                    json = new JSONObject(new String(bResult));
                    status = json.getInt("status");
                    power = json.getInt("power");
                    aiStatus.add(status);
                    aiStatus.add(power);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Cannot connect to robot.");
            }

            return aiStatus;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> aiStatus) {
            // An empty list means no reply, so nothing changes; otherwise the pair is converted as
            // in updateRobotInfo and sent only when it differs from the last code.
            if (aiStatus.size() > 0) {
                // convert and update UI
                int status = InfoComponent.convertStatusID(aiStatus.get(0), aiStatus.get(1));
                if (status != robotStatus) {
                    Message msg = Message.obtain();
                    msg.obj = status;
                    msg.what = STATUS_CHANGE;
                    mHandler.sendMessage(msg);
                }

            }
        }
    }

    /**
     * Returns the reply's power field, or -1 on no reply or an unparsable one; onPostExecute
     * applies only values above zero.
     */
    private class GetBatteryCapacityTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... parms) {
            int power = -1;
			byte[] bResult = Http.HttpPost(toURL("get_power"), ComposeJSON.composeMacJSON(mac));

            if (bResult != null && bResult.length > 0) {
                JSONObject jobj;
                try {
                    jobj = new JSONObject(new String(bResult));
                    power = jobj.getInt("power");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Cannot connect to robot.");
            }

            return power;
        }

        @Override
        protected void onPostExecute(Integer power) {
            if (power > 0) {
                batteryCapacity = power;
                update_battery_status(batteryCapacity);
                batteryImgsIdx = getBatteryImgIdx(batteryCapacity);
            }
        }
    }


    /**
     * Picks the static icon for a capacity: 71 to 100 full, 56 to 70, 41 to 55, 21 to 40, and
     * anything else, including 0, negatives or values above 100, the lowest icon. For example 60
     * shows battery_70.
     */
    void updateBatteryIndicator(int capacity) {
        if (capacity <= 100 && capacity >= 71)
            mBatteryPercentage.setImageResource(R.drawable.battery_100);
        else if (capacity <= 70 && capacity >= 56)
            mBatteryPercentage.setImageResource(R.drawable.battery_70);
        else if (capacity <= 55 && capacity >= 41)
            mBatteryPercentage.setImageResource(R.drawable.battery_55);
        else if (capacity <= 40 && capacity >= 21)
            mBatteryPercentage.setImageResource(R.drawable.battery_40);
        else
            mBatteryPercentage.setImageResource(R.drawable.battery_20);
    }

    /**
     * Records the capacity and updates the battery display according to whether the robot is
     * charging.
     */
    private void update_battery_status(int capacity) {
        int level = 0;

        currentBatteryCapacity = capacity;

        // A charging robot at or above fakeLevelOfChargeFull is switched to standby, which also
        // stops blinking through updateRobotStatus; for example 96 while charging. It returns
        // early so the level logic below is skipped.
        if (robotStatus == InfoComponent.ON_CHARGE && capacity >= fakeLevelOfChargeFull) {
            robotStatus = InfoComponent.STANDBY;
            updateRobotStatus(robotStatus);
            if (isBatteryBlinkingRun) {
                isBatteryBlinkingRun = false;
                batteryChargeHandler.removeCallbacksAndMessages(null);
                updateBatteryIndicator(capacity);
            }
            return;
        }

        // Not charging: slot 0 goes back to plain battery_20 and the static icon is drawn.
        if (robotStatus != InfoComponent.ON_CHARGE) {
            batteryImgs.set(0, R.drawable.battery_20);
            updateBatteryIndicator(capacity);
        } else {
            // Charging: the capacity is bucketed into levels 1 to 5 with the same bounds as
            // updateBatteryIndicator, and the blink start index moves only when the level changes;
            // for example 50 to 60 goes from level 3 to level 4.
            if (capacity <= 100 && capacity >= 71)
                level = 5;
            else if (capacity <= 70 && capacity >= 56)
                level = 4;
            else if (capacity <= 55 && capacity >= 41)
                level = 3;
            else if (capacity <= 40 && capacity >= 21)
                level = 2;
            else
                level = 1;

            if (level != currentBtyLevel) {
                currentBtyLevel = level;
                batteryImgsIdx = getBatteryImgIdx(capacity);
            }
        }
    }

    /**
     * Returns the batteryImgs slot where blinking restarts for a capacity, found by looking icons
     * up in the list; the lowest range prefers battery_20_1 and falls back to battery_20,
     * whichever slot 0 currently holds.
     */
    private int getBatteryImgIdx(int currentCapacity) {
        int index = -1;

        if (currentCapacity <= 100 && currentCapacity >= 71)
            index = batteryImgs.indexOf(R.drawable.battery_70);
        else if (batteryCapacity <= 70 && batteryCapacity >= 56)
            index = batteryImgs.indexOf(R.drawable.battery_70);
        else if (batteryCapacity <= 55 && batteryCapacity >= 41)
            index = batteryImgs.indexOf(R.drawable.battery_55);
        else if (batteryCapacity <= 40 && batteryCapacity >= 21)
            index = batteryImgs.indexOf(R.drawable.battery_40);
        else {
            index = batteryImgs.indexOf(R.drawable.battery_20_1);
            if (index == -1)
                index = batteryImgs.indexOf(R.drawable.battery_20);
        }

        return index;
    }

    /**
     * Forwards each message to the activity while it is still reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainMenuView> myClassWeakReference;

        public MyHandler(MainMenuView myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            MainMenuView myClass = myClassWeakReference.get();
            if (myClass != null) {
                myClass.handleMessage(msg);
            }

        }
    }
}
