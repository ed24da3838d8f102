/*
 * Settings screen for the connected robot. At creation a background task fetches the robot's name
 * and info and stores the parsed fields; a weakly held handler then copies them into the views.
 * Each resume fetches the name again. The volume seek bar updates the shared robotState as it
 * moves and posts the level when released. The time row reads the robot's clock, checks the
 * phone's clock and then sends the phone's time. A network receiver raises a dialog that leads to
 * the device list. The disconnect row confirms, tears down the session and opens the device list.
 * Other rows open screens by intent action.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.service.CleaningPathService;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.data.GlobalData;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingView extends ConnectiveActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Message code sent after GetRobotInfoTask succeeds; handleMessage answers it by calling
	 * initUI.
	 */
	private static final int REFRESH_INFO = 0;
	private ActionBar mActionBar;
	private RelativeLayout layoutRobotName;
	private RelativeLayout layoutSyncTime;
	private RelativeLayout layoutNotify;
	private RelativeLayout layoutHelp;
	private RelativeLayout layoutDisconnect;
	
	private TextView robotModel;
	private TextView firmwareVersion;
	private TextView appVersion;
	private TextView robotName;
	private ImageView syncTime;
	private SeekBar  volumeControl;
	private ImageView volumeIcon;
	/**
	 * Dialog shown when the network drops; it is created once and reused on later drops.
	 */
	private MyAlertDialog mDisconnectDialog = null;
	/**
	 * Confirmation dialog for a user-started disconnect; showDialog builds a new one on each call.
	 */
	private MyAlertDialog disconnectDialog;
	IntentFilter mNetworkStateFilter;
	BroadcastReceiver mNetworkStateReceiver;
	
	//for robot info
	// language code sent along with the volume setting
	private int language = 4100;
	/**
	 * name, mode and fwVersion are written by GetRobotInfoTask on a worker thread and read by
	 * initUI; null means the field has not been parsed yet.
	 */
	private String name = null;
	private String mode = null;
	private String fwVersion = null;
	private MyHandler refreshHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// The handler is created before the task starts, so onPostExecute always finds it set.
		refreshHandler = new MyHandler(this);
		//get Robot information
		GetRobotInfoTask task = new GetRobotInfoTask();
        // Paths are requested in this order; GetRobotInfoTask stops at the first empty response.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{"get_name","get_info"});
        
		//setup action bar
		initActionBar();


		// Gets the reference of the UI objects
		robotModel = (TextView) findViewById(R.id.setting_robot_model);
		firmwareVersion = (TextView) findViewById(R.id.setting_robot_firmware_version);
		appVersion = (TextView) findViewById(R.id.setting_robot_app_version);
		appVersion.setText(getAppVersion());
		robotName = (TextView) findViewById(R.id.setting_robot_name);
		syncTime = (ImageView) findViewById(R.id.setting_sync_time);
		volumeControl = (SeekBar) findViewById(R.id.setting_volume_control);
		volumeControl.setOnSeekBarChangeListener(this);
		volumeIcon = (ImageView) findViewById(R.id.setting_volume_icon);
		// The seek-bar listener is already attached, so this call triggers onProgressChanged,
		// which writes back the same value. A level of 0 or less shows the mute icon.
		volumeControl.setProgress(robotState.audioVolume);
		if (robotState.audioVolume <= 0) {
			volumeIcon.setImageResource(R.drawable.robot_btn_volume_mute);
		} else {
			volumeIcon.setImageResource(R.drawable.robot_btn_volume_up);
		}

		layoutRobotName = (RelativeLayout) findViewById(R.id.setting_rl_robot_name);
        layoutRobotName.setOnClickListener(this);
        layoutSyncTime = (RelativeLayout) findViewById(R.id.setting_rl_sync_time);
        layoutSyncTime.setOnClickListener(this);
		layoutNotify = (RelativeLayout) findViewById(R.id.setting_rl_notify);
        layoutNotify.setOnClickListener(this);
        layoutHelp = (RelativeLayout) findViewById(R.id.setting_rl_help);
        layoutHelp.setOnClickListener(this);
        layoutDisconnect = (RelativeLayout) findViewById(R.id.setting_rl_disconnect);
        layoutDisconnect.setOnClickListener(this);
        findViewById(R.id.setting_rl_wifi).setOnClickListener(this);
        
        //Network state
        mNetworkStateReceiver =  new BroadcastReceiver() {
        	
        	@Override
    		public void onReceive(Context context, Intent intent) {
    			// Shows the disconnect dialog when there is no active network, when it is not
    			// connected, or when it is connected but not available.
    			ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    			NetworkInfo info = cm.getActiveNetworkInfo();
    			if(info != null && info.isConnected()){
    				if(!info.isAvailable()){
    					showDisconntDialog();
    				}
    			}else{
    				showDisconntDialog();
    			}
    		}
		
		};
		mNetworkStateFilter = new IntentFilter();
		mNetworkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, mNetworkStateFilter);
        
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progresValue,
			boolean fromUser) {
		// Records every change, including programmatic ones; nothing is sent to the robot until
		// the touch ends.
		robotState.audioVolume = progresValue;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (robotState.audioVolume <= 0) {
			volumeIcon.setImageResource(R.drawable.robot_btn_volume_mute);
		} else {
			volumeIcon.setImageResource(R.drawable.robot_btn_volume_up);
		}
		// Sends the volume and language as params 0 and 1, so a whole drag produces one request
		// instead of one per step.
		new SetRobotVolumeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, robotState.audioVolume, language); 
	}
	/**
	 * Builds the dialog only on the first call. Every call shows it again, hides the negative
	 * button and rebinds the positive action, which stops CleaningPathService and opens the device
	 * list.
	 */
	private void showDisconntDialog() {
		String title = getResources().getString(R.string.setting_tv_disconnectionTitle);
		if (mDisconnectDialog == null) {
			String describeText = getResources().getString(R.string.robot_disconnect);
			mDisconnectDialog = new MyAlertDialog(this);
			mDisconnectDialog.setTitle(title);
			mDisconnectDialog.setDescription(describeText);
		}
		mDisconnectDialog.show();
		mDisconnectDialog.hideNegBtn();
		mDisconnectDialog.setPositiveButtonAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    stopService(new Intent(getApplicationContext(), CleaningPathService.class));
				goDeviceList(mDisconnectDialog);
			}
			
		});
		
		mDisconnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returns true for every key, so the dialog consumes all keys; only Back also leaves
            // for the device list.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                	goDeviceList(mDisconnectDialog);
                return true;
            }
        });
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses a device-list activity already in the task and closes the
	 * activities above it.
	 */
	private void goDeviceList(MyAlertDialog dialog) {
		dialog.dismiss();
		Intent intent = new Intent(G.ACTION_LIST_DEVICES);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Fields that were never parsed stay null and leave the layout's text in place.
	 */
	private void initUI(){
		if(name != null)
			robotName.setText(name);

		if(mode != null)
			robotModel.setText(mode);

		if(fwVersion != null)
			 firmwareVersion.setText(fwVersion);
	}
	
	/**
	 * Only REFRESH_INFO is handled; other message codes are ignored.
	 */
	private void handleMessage(Message msg){
		switch (msg.what) {
		case REFRESH_INFO:
			initUI();
			break;
		}
	}
	
	/**
	 * Returns an empty string if the package lookup fails.
	 */
	private String getAppVersion(){ 
		PackageManager manger = this.getPackageManager(); 
		String version="";
        try { 
                PackageInfo info = manger.getPackageInfo(this.getPackageName(), 0); 
                version = info.versionName; 
        } catch (PackageManager.NameNotFoundException e) { 
                e.printStackTrace(); 
        }
        return version; 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the name is fetched again, so a rename made on SettingRenameView appears on return.
		// On first start this runs alongside the onCreate task, so get_name is requested twice.
		new GetRobotInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"get_name"});
		//register the receiver for network state.
		registerReceiver(mNetworkStateReceiver, mNetworkStateFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//unregister the receiver for network state.
		unregisterReceiver(mNetworkStateReceiver);
	}
	
	@Override
	protected void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(R.string.setting_tb_tittle);
		super.initActionBar();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.setting_rl_sync_time){
			// Disables the time row until SyncTimeTask.onPostExecute enables it again.
			syncTime.setEnabled(false);
			CheckRobotTimeAndSyncTask checkT = new CheckRobotTimeAndSyncTask();
            checkT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if(id == R.id.setting_rl_help){
			setNextPage(G.ACTION_HELP_FOR_ROBOT);
		}else if(id == R.id.setting_rl_disconnect){
			showDialog();
		}else if(id == R.id.setting_rl_wifi){
			setNextPage(G.ACTION_WIFI_SCAN);
		}else if(id == R.id.setting_rl_notify){
			setNextPage(G.ACTION_VIEW_NOTIFICATION);
		}else if(id == R.id.setting_rl_robot_name){
			// Passes the currently displayed name, which SettingRenameView uses as the original it
			// compares edits against.
			setNextPage(G.ACTION_SETTING_RENAME, robotName.getText().toString());
		}
	}

	@Override
	protected void onStop() {
		// Dismisses the network dialog so its window does not outlive the visible activity.
		if (mDisconnectDialog != null)
			mDisconnectDialog.dismiss();
		super.onStop();
	}
		
	
	private void setNextPage(String actionName) {
		Intent intent = new Intent(actionName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void setNextPage(String actionName,String value) {
		Intent intent = new Intent(actionName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("name", value);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// action bar back button
		case android.R.id.home:
		    isStopPositionService = false;
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private class DisconnectTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// The logout response is ignored; the facade is deactivated whether or not the post
			// succeeded.
			Http.HttpPost(
					robotState.getRobotURL("logout"),
					ComposeJSON.composeLogoutJSON(robotState.getMobileWifiMac()));
			CleaningRobot.CleaningFacade facade = 
					CleaningRobot.getInstance().getFacade();
			facade.deactivate();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent intent = new Intent(G.ACTION_LIST_DEVICES);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
	}

	/**
	 * Takes the robot name from GlobalData's device info and falls back to a default string.
	 * Example: with the name Robo, the description becomes the disconnect text followed by "
	 * \"Robo\" ?".
	 */
	public void showDialog() {
		String robotName = null;
		String disconnect = getString(R.string.disconnect_description);
		GlobalData globaldata = (GlobalData) getApplicationContext();
		RobotDeviceInfo info = globaldata.getRobotDeviceInfo();
		if (info != null)
			robotName = info.getName();
		if (robotName == null)
			robotName = getString(R.string.disconnection_tv_defaultRobotName);
		String mDialogDescribeText = disconnect + " \"" + robotName + "\" ?";
		disconnectDialog = new MyAlertDialog(this);
		disconnectDialog.setTitle(getString(R.string.disconnect));
		disconnectDialog.setDescription(mDialogDescribeText);
		disconnectDialog.show();
		disconnectDialog.setPositiveButtonAction(new View.OnClickListener() {
			public void onClick(View v) {
				disconnectDialog.dismiss();
				// The Yes action releases the wake lock, stops the position service, then logs out
				// on the default serial executor and opens the device list.
				robotState.getWakeLock().release();
				//End the get the robot's position service
				stopService(new Intent(getApplicationContext(),CleaningPathService.class));
				DisconnectTask task = new DisconnectTask();
				task.execute();
			}
		});
		disconnectDialog.setNegativeButtonAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnectDialog.dismiss();
			}
		});
	}
	
	private void parseRobotName(JSONObject json){
		try {
			// If the key is missing, the exception is only printed and name keeps its previous
			// value.
			name = json.getString("name");
		}catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	private void parseRobotInfo(JSONObject json){
		try {
			JSONObject info = json.getJSONObject("info");
			// mode is assigned before fw_version is read, so a missing "fw_version" still leaves
			// mode updated.
			mode = info.getString("mode");
			fwVersion = info.getString("fw_version");
		}catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	private class GetRobotInfoTask extends AsyncTask<String, Void, Boolean> {  
        @Override  
        protected Boolean doInBackground(String ... path) {  
            byte[] response;
            Boolean b = false;
            // A null or empty response returns false at once and skips the remaining paths, while
            // JSON errors are only printed. Example: for get_name then get_info, an empty get_name
            // reply means get_info is never sent and no refresh happens. An unparsable reply still
            // yields true.
            for (int i=0; i<path.length; i++) {
            	response = Http.HttpPost(
    					toURL(path[i]),
    					ComposeJSON.composeMacJSON(mac));
            	
            	if (response == null || response.length <= 0) {
                    return false;
            	}
            	try {
                    JSONObject json = new JSONObject(new String(response));
                    if (path[i].equals("get_name")) {
                    	parseRobotName(json);
                    } else if (path[i].equals("get_info")) {
                    	parseRobotInfo(json);
                    }
    			} catch (JSONException ex) {
    				ex.printStackTrace();
    			}
            }
            b = true;
            return b;
        }  
  
        @Override  
        protected void onPostExecute(Boolean successed) {
            if (successed) {
            	// The refresh goes through refreshHandler instead of calling initUI directly.
            	Message message = Message.obtain();
                message.what = REFRESH_INFO;
                refreshHandler.sendMessage(message);	
            } 
        }  
    } // end GetRobotInfoTask
	
	/**
	 * Static and holding the activity weakly, so queued messages do not keep the activity alive;
	 * once it has been collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<SettingView> myClassWeakReference;

		public MyHandler(SettingView myClassInstance) {
			myClassWeakReference = new WeakReference<SettingView>(
					myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingView myClass = myClassWeakReference.get();
			if (myClass != null)
				myClass.handleMessage(msg);
		}
	}// MyHandler end;
	
	
	// Robot volume task
	private class SetRobotVolumeTask extends AsyncTask <Integer, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... parms) {
			byte[] response = Http.HttpPost(
					                    toURL("set_audio"),
					                    ComposeJSON.composeSetAudioJSON(parms[0], parms[1], mac));
			// Any non-empty body counts as success; onPostExecute ignores the result, so no
			// feedback is shown.
			return (response != null && response.length > 0) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	
	private class CheckRobotTimeAndSyncTask extends AsyncTask<Void, Void, Calendar> {

		@Override
		protected Calendar doInBackground(Void... parms) {
			byte response[] = Http.HttpPost(toURL("get_time"),
					ComposeJSON.composeMacJSON(mac));
			Calendar robotCalendar = null;
			// A null response, or a reply that getCalendarFromJSON turns into null, produces the
			// sync-error toast.
			if (response != null) {
				robotCalendar = ComposeJSON.getCalendarFromJSON(new String(response));
			}
			return robotCalendar;
		}
		
		@Override
		protected void onPostExecute(Calendar robotCalendar) {
			if (robotCalendar == null) {
				Toast.makeText(SettingView.this, getString(R.string.cleanJob_toast_syncTimeError), Toast.LENGTH_SHORT).show();
			} else {
				Calendar clientPhoneTime = Calendar.getInstance(); 
				// Only the phone's clock is checked; the robot's calendar is used just to confirm
				// that the robot answered. Example: a phone set to 1 Jan 1970 gives month index 0
				// + 1 = 1 and day 1, so the sync is refused; 1 Feb 1970 passes.
				if (clientPhoneTime.get(Calendar.YEAR) <= 1970
						&& clientPhoneTime.get(Calendar.MONTH) +1 <= 1 
						&& clientPhoneTime.get(Calendar.DAY_OF_MONTH) <=  1) {
					Toast.makeText(SettingView.this, getString(R.string.cleanJob_toast_syncTimeError2), Toast.LENGTH_LONG).show();
					return;
				}
				SyncTimeTask syncTask = new SyncTimeTask();
				syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	private class SyncTimeTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressBar;
		@Override
		protected Boolean doInBackground(Void... params) {
			Calendar clientPhoneTime = Calendar
					.getInstance();
			TimeZone tz = clientPhoneTime.getTimeZone();
			// Minutes west of UTC, taken from the raw offset in milliseconds. Example: UTC+8 gives
			// 28,800,000 / 60000 = 480, sent as -480. getRawOffset excludes daylight saving, and
			// the DST value is sent as 0.
			int minuteswest = -(tz.getRawOffset() / 60000);
			int dsttime = 0 ;
			JSONObject json = ComposeJSON
					.composeTimeJSON(clientPhoneTime, minuteswest,dsttime, mac);
			byte[] response = Http.HttpPost(toURL("set_time"), json);
			return (response != null && response.length > 0) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPreExecute creates the dialog on the UI thread before doInBackground runs, so the
			// reference is set by this point.
			mProgressBar.dismiss();
			Toast.makeText(SettingView.this, result ? getString(R.string.cleanJob_toast_syncTimeSuccess) : getString(R.string.cleanJob_toast_syncTimeError), Toast.LENGTH_SHORT).show();
			syncTime.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			// set progress bar
			mProgressBar = new ProgressDialog();
			mProgressBar.show(getFragmentManager(), null);
		}
	}
	
	
	
}
