package com.telvevel.gundam.wingzero.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telvevel.gundam.corelib.virtualrobot.data.Schedule;
import com.telvevel.gundam.wingzero.data.RobotDataTransfer;
import com.telvevel.gundam.wingzero.ui.ReservationWeeklyView;

/**
 * This class is responsible for the business logic.
 *
 */
public class ReservationPresenter {
	
	/**
	 * Frequencies are in seconds: 86400 = 24 × 3600 (one day) and 604800 = 7 × 86400 (one week).
	 */
	public static final int DAILY_RESERVATION_FREQ = 86400;
	public static final int WEEKLY_RESERVATION_FREQ = 604800;
	public static final int RESERVATION_SINGLE = 0;
	public static final int RESERVATION_DAILY = 1;
	public static final int RESERVATION_WEEKLY = 2;
	private final int SINGLE_CLEANING_INDEX = 10;
	
	/**
	 * Shared static state. The last constructed presenter becomes the shared instance, and each
	 * getInstance call replaces the shared context.
	 */
	private static Context sContext = null;
	private static ReservationPresenter sReservationPersenter;
	private static RobotDataTransfer mRobotDataTransfer = null;
	private int mReservationType;
	
	public ReservationPresenter(Context context) {
		sContext = context;
		sReservationPersenter = this;
	}
	
	/**
	 * Returns null if no presenter has been constructed yet, though the context is still stored.
	 */
	public static ReservationPresenter getInstance(Context context) {
		sContext = context;
		return sReservationPersenter;
	}

    /**
     * The data transfer is static, so it is built once with the current context and kept across
     * instances.
     */
    public void setDataTransfer() {
    	if (mRobotDataTransfer == null) {
    		mRobotDataTransfer = new RobotDataTransfer(sContext);	
    	}
    }
    
	public Schedule[] getSchedule() {
		if (mRobotDataTransfer == null) {
			mRobotDataTransfer = new RobotDataTransfer(sContext);	
		}
		return mRobotDataTransfer.getSchedule();
	}

	
	/**
	 * Drive flow to next action which given by caller
	 * @param action - the action next to go.
	 */
	public void setNextAction(String action) {
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Always sends SINGLE_CLEANING_INDEX as the "day" extra.
		intent.putExtra("day", SINGLE_CLEANING_INDEX);
		sContext.startActivity(intent);
	}	

	/**
	 * Drive flow to next action which given by caller
	 * @param action - the action next to go.
	 */
	public void setNextActionWithSchedules(Activity activity, String action, Schedule[] schedule) {
		Intent intent = new Intent(sContext, ReservationWeeklyView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("schedules", schedule);
		activity.startActivityForResult(intent, 999);
	}	

	public void setReservationType(int reservationType) {
		mReservationType = reservationType;		
	}

	public int getReservationType() {
		return mReservationType;		
	}

	public int getFreq() {
		if (mReservationType == RESERVATION_WEEKLY) {
			return WEEKLY_RESERVATION_FREQ;
		} else if (mReservationType == RESERVATION_DAILY) {
			return DAILY_RESERVATION_FREQ;
		} 
		
		// Single and unknown reservation types have frequency 0.
		return 0;
	}

	/**
	 * Confirm the fetching schedule array is finished.
	 * @return - true is ready to use scheduleArray.
	 */
	public boolean checkScheduleArrayFetchFinish() {
		// Requires setDataTransfer or getSchedule to have run first; otherwise mRobotDataTransfer
		// is null.
		return mRobotDataTransfer.mIsFinishFacadeAction;
	}	

	/**
	 * Check the schedule list object is Empty() or not
	 * @return - true is empty
	 */
	public boolean isScheduleListEmpty() {
		return mRobotDataTransfer.isScheduleListEmpty();
	}	

}
