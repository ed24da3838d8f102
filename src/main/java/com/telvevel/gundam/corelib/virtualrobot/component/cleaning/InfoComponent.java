/*
 * Tracks a cleaning robot's state and sends it commands. init needs the context from the
 * four-argument constructor; it allocates the four-slot status array, builds the MAC JSON body and
 * registers receivers for state and disconnect broadcasts. Each state broadcast, or a call to
 * updateStatusFromRobot over HTTP, fills mAiStatus, and error and warning changes go to the status
 * observer. The broadcast path also pushes running status and battery changes to value observers.
 * Reset requests are HTTP posts to the device address from the constructor.
 */
package com.telvevel.gundam.corelib.virtualrobot.component.cleaning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.component.MsiComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.NativePlayer;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentStatusObserver;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoComponent extends MsiComponent {
	private final String TAG = "InfoComponent";
	private final static int MAX_COUNT = 7;
	private String mMAC = "";
	private long mInfoProxy = -1;
	/**
	 * Last running status sent to observers; the -9999 start differs from every convertStatusID
	 * result, so the first updateInfo always notifies, and mBatteryCapacity below starts the same
	 * way.
	 */
	private int mStatus = -9999;
	public final static int CLEANING = 0;
	public final static int FIND_DOCK = 1;
	public final static int STANDBY = 2;	
	public final static int ON_CHARGE = 3;
	public final static int AUTO_CLEAN = 4;
	public final static int WALL_FOLLOW_CLEAN = 5;
	public final static int TARGET_ZONE_CLEAN = 6;
	public final static int GO_CHARGE = 7;
	public final static int CHARGE_FULL = 8;
	private int mError = 0;
	private int mWarning = 0;
	private int mBatteryCapacity = -9999; 
	private long clientInstance = -1;
	
	private static final int STATUS = 0;
	private static final int POWER = 1;
	private static final int ERROR = 2;
	private static final int WARNING = 3;  
	/**
	 * Indexed by STATUS, POWER, ERROR and WARNING; null until init, then written by the state
	 * receiver and by updateStatusFromRobot.
	 */
	private volatile int[] mAiStatus;
	private volatile int lastPowerStatus;
	private String mModel;

	private Context context = null;
	private int batterycapacity=0;

	public InfoComponent(Context context, ComponentStatusObserver observer, int time,RobotDeviceInfo info) {
		super(observer, time);	
		this.context =  context.getApplicationContext();
		this.info = info;
	}
	
	public InfoComponent(ComponentStatusObserver observer) {
		super(observer);
	}
	
	RobotStatusReceiver receiver;
	IntentFilter filter;
	RobotDisconnectReceiver disconnectReceiver;
	IntentFilter disconnectFilter;
    private RobotDeviceInfo info;

	@Override
	public boolean init(RobotDeviceInfo deviceInfo, String mac) {
		mMAC = mac;
		return init(deviceInfo, mac, clientInstance);

	}
	
	public boolean init(RobotDeviceInfo info, String mac, long clientIns) {
		clientInstance = clientIns;
		try{
			// Blocks the calling thread for two seconds; an interrupt is only printed, and setup
			// goes on.
			Thread.sleep(2000);
		}catch (InterruptedException e) {
			e.printStackTrace();
		}		
		// Allocated before the receivers are registered, so a broadcast arriving right after
		// registration finds the array.
		mAiStatus = new int[4];
		mMAC = mac;
		jsonMAC = ComposeJSON.composeMacJSON(mMAC);
		receiver = new RobotStatusReceiver();
		filter = new IntentFilter();
		filter.addAction("com.telvevel.gundam.service.state");
		context.registerReceiver(receiver, filter);		
		disconnectReceiver = new RobotDisconnectReceiver();
		disconnectFilter = new IntentFilter();
		disconnectFilter.addAction("com.telvevel.gundam.service.disconnect");
		context.registerReceiver(disconnectReceiver, disconnectFilter);		
		// Base init starts no timer here because mComponentHandler stays null, so state comes only
		// from broadcasts or explicit polling.
		return super.init(info, mac, clientInstance);
	}

	public long getDispatcherProxy() {
		return mInfoProxy;
	}
	
	@Override
	public long getClientInstance() {
		return clientInstance;
	}

	public String getModel() {
		return mModel;
	}

	public void setApMode(int eRobotCmd) throws RobotIOException {

		int eRet;
		// The shared lock keeps concurrent native commands on this component from overlapping; a
		// negative return becomes RobotIOException after the lock is released.
		mLock.lock();
		try {
			eRet = NativePlayer.setUiCmd(mInfoProxy, eRobotCmd);
		} finally {
			mLock.unlock();
		}
		if (eRet < 0) {
			throw (new RobotIOException("SetUiCmdFailed"));
		}
	}

	   /**
	    * The power code chooses the state, and only codes 3, 4 and 5 consult the status code. For
	    * example, power 4 with status 26 gives WALL_FOLLOW_CLEAN, while power 4 with status 99, or
	    * any unlisted power code, yields 0, the CLEANING value.
	    */
	   public static int convertStatusID(int status, int polling)
	    {     
	    	 int statusID = 0;	
	     	 switch(polling){			
			   case 6:
				 statusID = FIND_DOCK;
			     break;
			   case 9:				
			   case 12:		
			   case 50:
			   case 51:
				 statusID = STANDBY;			
		     	 break;	 		
			   case 52:
			   case 53:
				 statusID = ON_CHARGE;
			     break; 
			   case 54:
				 statusID = CHARGE_FULL;
			     break;				   
			   case 3:
			   case 4:
			   case 5:
			     switch(status)
			     {
			       case 102:
			    	 statusID = TARGET_ZONE_CLEAN;
			         break;			       
			       case 26:
			     	 statusID = WALL_FOLLOW_CLEAN;
			         break;
			       case 21:
			     	 statusID = AUTO_CLEAN;
			         break;
			       default:
			         break;
			     }				   
			     break;					    
			   default:				 
				 break;
	     	 }
	     	 return statusID;
	    }	
		
	public int getRunningStatus() {		
		lastPowerStatus = mAiStatus[POWER];		
		return convertStatusID(mAiStatus[STATUS],lastPowerStatus);		
	}	
	
	public int getErrorStatus() throws RobotIOException {
		if(mAiStatus == null){
			throw(new RobotIOException("GetErrorInfoFailed"));
		}
		return mAiStatus[ERROR];	
	}
	
	public int getWarningStatus() throws RobotIOException {
		if(mAiStatus == null)
			throw(new RobotIOException("GetWarningInfoFailed"));
		return mAiStatus[WARNING];	
	}

	/**
	 * Expects a prior init, since it unregisters the receivers init registered; base finish runs
	 * first, clearing the flag and the observer list.
	 */
	public void finish(String mac) {
		super.finish(mac);
		context.unregisterReceiver(receiver);
		context.unregisterReceiver(disconnectReceiver);
	}	

	/**
	 * Builds an http URL from the IP, port and path /param, taking the address from the device
	 * info given to the constructor; a malformed result is printed and null is returned.
	 */
	private URL toURL(String param){	
		URL url=null;
		try {
			url = new URL("http",info.getIP(),info.getPort(), "/" + param);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		return url;
	}
	
	private byte[] response;
	private JSONObject jsonMAC;
	/**
	 * Posts the MAC JSON built in init to reset_error; id does not enter the request, and a failed
	 * post is not reported.
	 */
	public void resetError(int id) throws RobotIOException {
		Http.HttpPost(toURL("reset_error"),jsonMAC);
	}
	
	/**
	 * Posts the reset code to reset_warning; a null response is only logged, so callers are never
	 * told of a failure.
	 */
	void sendHttpCommand(int error){
		byte[] response = Http.HttpPost(toURL("reset_warning"),ComposeJSON.composeResetWarningJSON(error));
		if(response == null)
			Log.w(TAG, "Send command failed.");
	}

	final int NO_ERROR = 0;	
	final int NO_WARNING = 0;
	final int BATTERY_LOW_WARNING = 1;
	final int DUST_SENSOR_WARNING = 2;
	final int BINFULL_WARNING	= 4;
	final int MAP_WARNING = 8;
	
	final int RESET_BATTERY_LOW_WARNING = 400;
	final int RESET_DUST_SENSOR_WARNING = 401;
	final int RESET_BINFULL_WARNING = 402;
	final int RESET_MAP_WARNING = 403;
	final int MAP_LOST_ERROR= 506;
	
	public void resetWarning(int id) throws RobotIOException {			
		// Zero means no warning bits, so nothing is sent. Otherwise one request goes out per set
		// bit, lowest bit first: id 5 (bits 1 and 4) sends 400, then 402, and bits above 8 are
		// ignored.
		if(id == NO_ERROR){
			return;
		}
		if((id & BATTERY_LOW_WARNING) == BATTERY_LOW_WARNING){
			 sendHttpCommand(RESET_BATTERY_LOW_WARNING);
		}
		if((id & DUST_SENSOR_WARNING) == DUST_SENSOR_WARNING){
			sendHttpCommand(RESET_DUST_SENSOR_WARNING);
		}
		if((id & BINFULL_WARNING) == BINFULL_WARNING){
			sendHttpCommand(RESET_BINFULL_WARNING);
		}
		if((id & MAP_WARNING) == MAP_WARNING){
			sendHttpCommand(RESET_MAP_WARNING);
		}		
	}

	public boolean updateStatus() {
		// Always returns true. It compares the cached error and warning with the last reported
		// values and notifies on change; with mError starting at 0, a first nonzero error is
		// reported and a first zero is not.
		boolean hasService = true;
		if (hasService) {

			if (mAiStatus[ERROR] != mError) {
				mError = mAiStatus[ERROR];
				mStatusObserver.notifyError(this, mAiStatus[ERROR]);
			}
			if (mAiStatus[WARNING] != mWarning) {
				mWarning = mAiStatus[WARNING];
				mStatusObserver.notifyWarning(this, mAiStatus[WARNING]);
			}
		}
		return hasService;	

	}
	
	public boolean updateStatusFromRobot() {
		boolean hasService = true;
		// Keeps the raw reply in the response field; a null or empty reply returns false with no
		// notifications.
		response = Http.HttpPost(toURL("get_misc"), jsonMAC);
		if (response != null && response.length > 0) {
				try {
					JSONObject json = new JSONObject(new String(response));
					JSONObject status = json.getJSONObject("status");					
	                mAiStatus[STATUS] = status.getInt("status");
	                mAiStatus[POWER] = status.getInt("power");
	                mAiStatus[ERROR] = status.getInt("error");
	                mAiStatus[WARNING] = status.getInt("warning");					
				
	                batterycapacity = json.getInt("power");					
	                JSONObject object = json.getJSONObject("position");
	                float x = (float) object.getDouble("x");
	                float y = (float) object.getDouble("y");
	                float a = (float) object.getDouble("a");					            

					// Broadcast only when the robot moved or turned noticeably
					if(Math.hypot(x - lastPosX, y - lastPosY) >= 5 || (Math.abs(a-lastPosA)>0.002f)){
						// Saved only when broadcast, so small moves add up: from (0,0), a move to
						// (3,4) has distance 5 and is sent, while (2,2) is not, and the next check
						// still measures from (0,0).
						lastPosX = x;
						lastPosY = y;
						lastPosA = a;	
						Intent intent = new Intent();
						intent.setAction("com.telvevel.gundam.service.position");
						intent.putExtra("position_x", lastPosX);
						intent.putExtra("position_y", lastPosY);
						intent.putExtra("position_a", lastPosA);
						context.sendBroadcast(intent);					
					}

				} catch (JSONException e) {

					// Fields parsed before the failing key keep their new values, and the change
					// checks below still run.
					e.printStackTrace();
				}

			if (mAiStatus[ERROR] != mError) {
				mError = mAiStatus[ERROR];
				mStatusObserver.notifyError(this, mAiStatus[ERROR]);
			}
			if (mAiStatus[WARNING] != mWarning) {
				mWarning = mAiStatus[WARNING];
				mStatusObserver.notifyWarning(this, mAiStatus[WARNING]);
			}
		}else{
			hasService = false;
		}
		return hasService;	
	}
	
	private void updateInfo() {
		int statusID=0;
		try 
		{
			statusID = getRunningStatus();
		} catch (RobotIOException e) {
			Log.d(TAG, e.getMessage());
		}
		
		if (statusID != mStatus) {
			mStatus = statusID;
			notifyObservers(CleaningRobot.CleaningFacade.RUNNINGSTATUS, mStatus);
		}
		
		if (batterycapacity != mBatteryCapacity) {
			mBatteryCapacity = batterycapacity;
			// The cached value updates even when out of range, so only readings from 1 to 100
			// reach observers, and a 0 or negative reading is not sent.
			if(mBatteryCapacity > 0 && mBatteryCapacity <= 100)
					notifyObservers(CleaningRobot.CleaningFacade.BATTERYCAPACITY, mBatteryCapacity);
		}		
	}
	
	private void handleDisconnection(int disconnectionCount){
			// Notifies only at MAX_COUNT or more; the disconnect receiver passes MAX_COUNT itself,
			// so every disconnect broadcast notifies.
			if(disconnectionCount >= MAX_COUNT){
				mStatusObserver.notifyDisconnection(this);
			}
	}
	
	@Override
	public boolean checkAlive() {
		return true;
	}
	
	float lastX = 0;
	float lastY = 0;
	float lastPosX=0;
	float lastPosY=0;
	float lastPosA=0;
	
	private class RobotStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try{
				// Missing extras read as 0; a null bundle raises NullPointerException, which is
				// caught and logged below.
				Bundle bundle = intent.getExtras();
				int status = bundle.getInt("status");
				int power = bundle.getInt("power");
				int error = bundle.getInt("error");
				int warning = bundle.getInt("warning");		
				int capacity = bundle.getInt("capacity");				
				Log.d(TAG, "status: "+ status);
				Log.d(TAG, "power: "+ power);
				Log.d(TAG, "error: "+ error);
				Log.d(TAG, "warning: "+ warning);
				Log.d(TAG, "capacity: "+ capacity);	
				mAiStatus[STATUS] = status;
				mAiStatus[POWER] = power;
				mAiStatus[ERROR] = error;
				mAiStatus[WARNING] = warning;		
				batterycapacity = capacity;
							
				updateStatus();
				// Running status and battery updates are skipped while no value observer is
				// registered, so their cached values stay unchanged until one is.
				if(mVariableObserverList.size() > 0){
					updateInfo();
				}
			}
			catch(NullPointerException e){
				Log.w(TAG, e.toString());
			}
		}
	}	
	
	private class RobotDisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleDisconnection(MAX_COUNT);			
		}
	}
}
