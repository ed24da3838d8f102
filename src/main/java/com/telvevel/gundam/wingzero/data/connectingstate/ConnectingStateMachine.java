package com.telvevel.gundam.wingzero.data.connectingstate;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.app.ConnectingPresenter;
import com.telvevel.gundam.wingzero.data.GlobalData;

import java.util.HashMap;

/**
 * Drives a connection through APSwitchState, then RobotActivateState, then SyncProfileState. Each
 * state reports back through update(), and an END moves on to the next state.
 */
public class ConnectingStateMachine {
	private final String TAG = ConnectingStateMachine.class.getSimpleName();

	private ConnectingState mConnectingState;
	private ConnectingPresenter mConnectingPresenter;
	private Context mContext;
	private RobotDeviceInfo mInfo;

	private boolean mRunning = false;
	
	private HashMap<String, String> robotInfo = null;
	
	/**
	 * Instantiates a new connecting state machine.
	 *
	 * @param context the context
	 * @param presenter the presenter
	 */
	public ConnectingStateMachine(Context context, ConnectingPresenter presenter) {
		mContext = context;
		mConnectingPresenter = presenter;
		mConnectingState = new APSwitchState(mContext, this);
	}
	
	/**
	 * Gets the cur state.
	 *
	 * @return the cur state
	 */
	public ConnectingState getCurState() {
		return mConnectingState;
	}
	
	/**
	 * Sets the robot info.
	 *
	 * @param info the new robot info
	 */
	public void setRobotInfo(RobotDeviceInfo info) {
		mInfo = info;
	}
	
	/**
	 * Start.
	 */
	public void start() {
		if (mRunning) {
			Log.w(TAG, "Connecting is already running");
		} else {
			Thread machine = new Thread(new Runnable() {
				@Override
				public void run() {
					mConnectingState.start(mInfo);
				}
			});
			
			machine.start();
			// mRunning is cleared only on FAIL or CANCEL, so after a run that ends normally,
			// start() refuses to run again.
			mRunning = true;
		}
	}

	/**
	 * Pause.
	 */
	public void pause() {
		mConnectingState.pause();
	}
	
	/**
	 * Resume.
	 */
	public void resume() {
		mConnectingState.resume();
	}

	/**
	 * Cancel.
	 */
	public void cancel() {
		mConnectingState.cancel();
	}
	
	/**
	 * Next stage
	 */
	private void next() {
		if (mConnectingState.getClass() == APSwitchState.class) {

			GlobalData globalData = (GlobalData) mContext
					.getApplicationContext();
			// The session is started here with mInfo as it stands, before robot activation begins.
			globalData.sessionStart(mInfo);

			mConnectingState = new RobotActivateState(mContext, this);
			
		} else if(mConnectingState.getClass() == RobotActivateState.class) {
			mConnectingState = new SyncProfileState(mContext, this);
			
		}else if(mConnectingState.getClass() == SyncProfileState.class) {
			// Finish!
			mConnectingPresenter.endConnecting(robotInfo);
			return;
		}
		
		// update() can be reached from AsyncTask.onPostExecute on the main thread. State start()
		// calls do network work, so they must not run there.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			// Main thread: start the next state on a new thread
			Thread newState = new Thread(new Runnable() {
				@Override
				public void run() {
					mConnectingState.start(mInfo);
				}
			});
			
			newState.start();
		}
		else
		{
			// Thread Reusing
			Log.d(TAG, "Thread Reusing");
			mConnectingState.start(mInfo);
		}
	}

	/**
	 * Update.
	 *
	 * @param state the state
	 */
	public void update(ConnectingState state) {
		
		ConnectingState.State detailState = state.getState();

		switch (detailState) {
		// FAIL and CANCEL fall through to the PAUSE/RUNNING case, so the UI is told about them
		// too.
		case FAIL:
		case CANCEL:
			// TODO in case of fail/cancel it shall jump to idle state?
			mRunning = false;
			
		case PAUSE:
		case RUNNING:
			// notify UI to update
			mConnectingPresenter.stateEvent2Ui(state);
			break;

		case END:
			next();
			break;
		}
	}

	public void setInfo(HashMap<String, String> info) {
		robotInfo = info;
		
	}


}
