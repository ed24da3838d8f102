/*
 * Shows the robot connection state, the robot's error and warning codes and network loss on an
 * IConnectiveView, and keeps a status history of those alerts. The robot reports through the
 * RobotObserver callbacks. The network receiver reacts to lost connectivity. Both call into the
 * facade, which also does keypad disconnects and error/warning resets on background threads. The
 * history list, the last codes and the two "to normal" flags are static, so every presenter
 * instance and the static resetStatus share them. connectingResume and connectingPause must be
 * called in pairs, because pause unregisters the receiver that resume registers.
 */
package com.telvevel.gundam.wingzero.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.observer.RobotObserver;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.service.CleaningPathService;
import com.telvevel.gundam.wingzero.common.AlertMsg;
import com.telvevel.gundam.wingzero.common.MessageProvider;
import com.telvevel.gundam.wingzero.data.GlobalData;
import com.telvevel.gundam.wingzero.ui.IConnectiveView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ConnectivePresenter implements RobotObserver{

	private final String TAG = "ConnectivePresenter";
	private boolean DEBUG = false;
	/**
	 * Alert history shared by all instances, newest entry first. Each entry maps TIME to a
	 * Calendar and MSG to an AlertMsg.
	 */
	protected static List<Map<String, Object>> sMessageStatusList = new ArrayList<Map<String, Object>>();
	/**
	 * showNormal is reached only when both flags are true. A nonzero error code clears the first
	 * flag and a nonzero warning code clears the second; a zero code sets its flag back.
	 */
	private static boolean sIsErrorToNormal = true, sIsWarningToNormal = true;
	/**
	 * While true, the network receiver ignores connectivity loss; only setDisconnectState changes
	 * it.
	 */
	private static boolean sDisconnected = false;
	
	
    private CleaningRobot mCleaningRobot;
    private CleaningRobot.CleaningFacade mCleaningFacade;
	private Context mContext;
	private IConnectiveView mIConnectingView;
	/**
	 * A code of -1 is never recorded or shown, and it never counts as a return to normal.
	 */
	private final int EXCEPTION_CODE = -1;
	private final int NOTHING_EVER_HAPPENED = 0;
	private final int ERROR_ROBOT_MESSAGE = 1;
	private final int WARNING_ROBOT_MESSAGE = 2;
	
	// Last received error and warning codes
	protected static int sLastErrorCode, sLastWarnCode;

	// Message data structure
	public static final String TIME = "time";
	public static final String MSG = "msg";
	
	//Message provider
	private MessageProvider mProvider;
	
	//Network state
	protected BroadcastReceiver mNetworkStateReceiver;
	protected IntentFilter mNetworkStateFilter;
	
	public ConnectivePresenter(IConnectiveView iview,Context context) {
		mCleaningRobot = CleaningRobot.getInstance();
	    mCleaningFacade = mCleaningRobot.getFacade();
		mIConnectingView = iview;
		mContext = context;
		GlobalData globaldata = (GlobalData) mContext.getApplicationContext();
		mProvider = globaldata.getMessageProvider();

		// Network state receiver
		mNetworkStateReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// "noConnectivity" is the key of the connectivity broadcast extra that is true
				// when no network is left.
				boolean isConnectionLost = intent.getBooleanExtra("noConnectivity", false);
				
				// Receive disconnect message by network
				if(isConnectionLost && !sDisconnected){
					if(DEBUG){
						Log.d(TAG, "NetworkStateNoConnection!");
					}
					mIConnectingView.showDisconnection();
					// deactivate runs on its own thread because onReceive runs on the main thread.
					Thread deactive = new Thread(new Runnable(){
						@Override
						public void run() {
							mCleaningFacade.deactivate();
						}
						
					});
					deactive.start();
					if(DEBUG){
						Log.d(TAG, "Disconnect from receiver");
					}
				}
			}
		};
	}
	
	public void setDisconnectState(boolean state){
		sDisconnected = state;
	}
	
	@Override
	public void onDisconnection() {
		/**
		 * Background Service 
		 */
		mContext.stopService(new Intent(mContext.getApplicationContext(), CleaningPathService.class));
		mIConnectingView.showDisconnection();
	}
	
	private class KeypadDisconnectTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			mIConnectingView.preKeypadDisconnectionEvent();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mCleaningFacade.deactivate();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mIConnectingView.finishKeypadDisconnectionEvent();
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onError(int code) {
		// A zero code also passes this block, so an entry for code 0 is recorded before the second
		// block marks the list solved.
		if(code != EXCEPTION_CODE){
			sIsErrorToNormal = false;
			addErrorMessge(code);
			String desMsg = mProvider.getErrorMsg(code).getDescText();
			
			// 1000: keypad event on the robot
			if(1000==code){
				mIConnectingView.showKeypadEvent();
				KeypadDisconnectTask disconnectTask = new KeypadDisconnectTask();
				// The task calls the view before and after deactivating, on the UI thread, while
				// the deactivate call runs in the background.
				disconnectTask.execute();
			}else if(code != NOTHING_EVER_HAPPENED){
				mIConnectingView.showError(desMsg,code);
			}
		}
		// A zero code first restores the error flag, then marks every history entry solved.
		// showNormal runs only if the warning flag is also true.
		if(code == NOTHING_EVER_HAPPENED){
			sIsErrorToNormal = true;
			checkStatus2Normal(code);
			notifyNormal();
		}
	}

	@Override
	public void onWarning(int code) {
		if(code != EXCEPTION_CODE){
			sIsWarningToNormal = false;
			addWarningMessge(code);
			String desMsg;
			// A mask holding several warning bits produces one showWarning call per bit; code 6,
			// for example, shows warnings 2 and 4.
			ArrayList<Integer> warningCode = toBinaryTransform(code);
			for(int i : warningCode){
				desMsg = mProvider.getWarningMsg(i).getDescText();
				mIConnectingView.showWarning(desMsg, i);
			}
		}
		if(code == NOTHING_EVER_HAPPENED){
			sIsWarningToNormal = true;
			checkStatus2Normal(code);
			notifyNormal();
		}
	}
	
	public void addErrorMessge(int code){
		if(code!=EXCEPTION_CODE){
			if(DEBUG){
				Log.d(TAG, "ErrorCode: "+code);
			}
			sLastErrorCode = code;
			setMessageToList(ERROR_ROBOT_MESSAGE, code);
		}
	}
	
	public void addWarningMessge(int code){
		if(code!=EXCEPTION_CODE){
			sLastWarnCode = code;
			if(DEBUG){
				Log.d(TAG, "mWarningCode :"+code);
			}
			// One history entry is added per set bit, so a zero mask adds nothing.
			ArrayList<Integer> warningCode = toBinaryTransform(code);
			
			for(int i : warningCode){
				setMessageToList(WARNING_ROBOT_MESSAGE, i);
			}
		}
	}
	
	private void checkStatus2Normal(int code){
		if(code==NOTHING_EVER_HAPPENED){
			Calendar time;
			for(int i = 0, size = sMessageStatusList.size(); i < size; i++){
				AlertMsg msg = (AlertMsg)sMessageStatusList.get(i).get(MSG);
				time = (Calendar)sMessageStatusList.get(i).get(TIME);
				// Each message is marked solved with the time recorded when it was added, not the
				// current time.
				msg.setIsSolve(time);
			}
		}
	}
	
	// Splits a warning bit mask into its single-bit codes
	private ArrayList<Integer> toBinaryTransform(int code){
		// Trace for code 5: powers 1, 2, 4 and 8 are tried in turn, bits 1 and 4 are kept, and the
		// loop stops once the power (8) exceeds the code. The result is [1, 4]. Zero or negative
		// codes give an empty list.
		ArrayList<Integer> warningCode = new ArrayList<Integer>();
		int powerOfTwo = 1;
		int i = 0;
		while(code >= powerOfTwo){
			powerOfTwo = (int)Math.pow(2, i);
			int transform = code & powerOfTwo;
			if(transform != 0){
				warningCode.add(transform);
			}
			i++;
		}
		return warningCode;
	}
	
	
	private void setMessageToList(int flag, int code){
		Map<String, Object> messageItem = new HashMap<String, Object>();
		AlertMsg msg = null;
		if(flag == ERROR_ROBOT_MESSAGE){
			msg = mProvider.getErrorMsg(code);
		}else if(flag == WARNING_ROBOT_MESSAGE){
			msg = mProvider.getWarningMsg(code);
		}
		
		messageItem.put(TIME, Calendar.getInstance());
		messageItem.put(MSG, msg);
		// Inserting at index 0 keeps the list newest first.
		sMessageStatusList.add(0, messageItem);
	}
	
	public ArrayList<Map<String, Object>> getStatusMessages(){
		// Returns the shared static list itself, so callers see later changes and can modify it.
		return (ArrayList<Map<String, Object>>) sMessageStatusList;
	}
	
	
	public void notifyNormal(){
		if(sIsWarningToNormal && sIsErrorToNormal){
			mIConnectingView.showNormal();
		}
	}

	public void setNextPage(String actionName) {
		Intent intent = new Intent(actionName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}


	@Override
	public void onConnected(RobotDeviceInfo info) {
	}
	
	
	public void connectingResume(){
		// Network Observer
		mNetworkStateFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetworkStateReceiver, mNetworkStateFilter);
		
		// Observer registration and keep-alive depend on the status at resume time. The receiver
		// is registered whatever the status.
		int status = mCleaningFacade.getStatus();
		// 3: robot activated
		if(3 == status ){
			/**
			 * Robot Observer
			 */
			mCleaningRobot.registerObserver(this);
			mCleaningFacade.startKeepAlive();
			
			// Check the existed error and warning
			checkRobotStatus();
		}
	}
	
	public void connectingPause(){
		// Release the network observer
		mContext.unregisterReceiver(mNetworkStateReceiver);
		
		// Deregistration happens only if the robot is still in status 3 at pause.
		int status = mCleaningFacade.getStatus();
		// 3: robot activated
		if(3 == status ){
			/**
			 * Robot Observer
			 */
			mCleaningRobot.deregisterObserver(this);
			mCleaningFacade.stopKeepAlive();
		}
	}


	// Reset info & warning status
	public void resetError(final int id) {
		// Each call creates a new cached thread pool. The reset is sent off the calling thread,
		// and failures are only logged.
		new TaskExecutor().executeOnExecutor(Executors.newCachedThreadPool(), new Runnable() {
			@Override
			public void run() {
				try {
					mCleaningFacade.resetError(id);
				} catch (RobotNotActivateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	
	public void resetWarning(final int warningID) {
		new TaskExecutor().executeOnExecutor(Executors.newCachedThreadPool(), new Runnable() {
			@Override
			public void run() {
				try {
					mCleaningFacade.resetWarning(warningID);
				} catch (RobotNotActivateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class TaskExecutor extends AsyncTask<Runnable, Void, Void> {

		@Override
		protected Void doInBackground(Runnable... params) {
			Runnable command = params[0];
			try {
				command.run();
			} catch (RobotIOException e) {
				Log.e(TAG, "RobotIOException: " + e.getMessage());
			} catch (RobotNotActivateException e) {
				Log.e(TAG, "RobotNotActivateException: " + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void parms) {
		}
	}


	@Override
	public void onDisconnected(RobotDeviceInfo info) {
	}
	
	public void clearGlobalSession(){
		GlobalData globaldata = (GlobalData)mContext.getApplicationContext();
		globaldata.sessionEnd();
	}
	
	
	/**
	 * Query the current error and warning status from remote robot and check if matches with current status.
	 * Update the error and warning status if existed.
	 */
	public void checkRobotStatus() {
		int currentError, currentWarning;
		try {
			currentError = mCleaningFacade.getErrorStatus();
			currentWarning = mCleaningFacade.getWarningStatus();
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			return;
		}
		// Comparing with the last stored code keeps a repeated resume from adding the same alert
		// again.
		if (currentError !=sLastErrorCode) {
			addErrorMessge(currentError);
		}
		if (currentWarning !=sLastWarnCode) {
			addWarningMessge(currentWarning);
		}
		
		// A code of zero here leaves the flags as they were, so notifyNormal reflects the earlier
		// state for that kind.
		if(currentError >0){
			sIsErrorToNormal = false;
			mIConnectingView.showError(mProvider.getErrorMsg(currentError).getDescText(), currentError);;
		}
		if(currentWarning>0){
			sIsWarningToNormal = false; 
			ArrayList<Integer> warningCode = toBinaryTransform(currentWarning);
			String desMsg = null;
			for(int i : warningCode){
				desMsg = mProvider.getWarningMsg(i).getDescText();
				mIConnectingView.showWarning(desMsg, i);
			}
		}
		notifyNormal();
	}
	
	public void clearMessageStatusList(){
		sMessageStatusList.clear();
	}

	/**
	 * Reset errors and warnings status
	 */
	public static void resetStatus() {
		sMessageStatusList.clear();
		// Zeroing the last codes makes the next checkRobotStatus record any nonzero code again.
		sLastWarnCode = sLastErrorCode =0;
		sIsErrorToNormal = sIsWarningToNormal = true;
	}

}
