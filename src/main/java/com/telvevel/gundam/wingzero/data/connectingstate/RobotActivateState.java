/*
 * Runs the robot activation stage of the connection sequence. start activates the robot from the
 * given RobotDeviceInfo and the phone's Wi-Fi MAC, then reports END or FAIL. While start blocks in
 * activate, cancel or pause may be called from another thread; the mIsCancel flag they set lets
 * start undo an activation that completes after cancellation.
 */
package com.telvevel.gundam.wingzero.data.connectingstate;

import android.content.Context;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.wingzero.data.GlobalData;

public class RobotActivateState extends ConnectingState {

	private CleaningRobot.CleaningFacade mRobotFacade;
	
	private boolean mIsCancel = false;
	private Context context = null;
	
	/**
	 * Instantiates a new robot activate state.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public RobotActivateState(Context context, ConnectingStateMachine handler) {
		super(context, handler);
		mRobotFacade = CleaningRobot.getInstance().getFacade();
		this.context = context;
	}

	@Override
	public void start(Object input) {
		setState(State.RUNNING, 0);
		mIsCancel = false;
		
		GlobalData globalData = (GlobalData) mContext.getApplicationContext();

		if(context != null){
			mRobotFacade.setContext(context);
		}

		// An activation that succeeds after a cancel is undone with deactivate. A failure after a
		// cancel reports nothing, because cancel has already reported CANCEL.
		if (mRobotFacade.activate((RobotDeviceInfo) input, globalData.getMobileWifiMac())) {
			if (mIsCancel) {
				Log.d("RobotActivateState", "mIsCancel");
				// roll back
				mRobotFacade.deactivate();
				
			} else {		

				Log.d("RobotActivateState", "mIsCancelsetState(State.END, 0) Goto SyncProfile");
				globalData.sessionStart(((RobotDeviceInfo) input));
				setState(State.END, 0);				
			}
		} else if(!mIsCancel){
			setState(State.FAIL, 2);
		}
	}

	@Override
	public void pause() {
		cancel();
	}

	@Override
	public void resume() {
	}

	@Override
	public void cancel() {
		// Only a running activation is canceled; in any other state the call does nothing, and
		// pause is handled the same way.
		if (mState == State.RUNNING) {
			mRobotFacade.cancelActivate();
			mIsCancel = true;
			setState(State.CANCEL, 0);
		}
	}

}
