package com.telvevel.gundam.wingzero.data;

import android.content.Context;

import com.telvevel.gundam.corelib.virtualrobot.data.Schedule;

/**
 * For uniform caching behavior and not thinking about additional synchronization between 
 * application and robot. User can use this class be uniform interface to synchronize the 
 * data between Robot and mobile.
 * 
 * <p><b>mRobotSchedules</b> is a warehouse for query some property of Robot actions.
 */
public class RobotDataTransfer {
	private final String TAG = "RobotDataTransfer";
	private final int AUTO_MODE = 2;
	private final int ARRAY_DEFAULT_SIZE = 10;
	private final int SCHEDULE_ARRAY_SIZE = 12;
	private Schedule[] mRobotSchedules = null;
	/**
	 * User can use this flag to judge the state after command of sending.
	 */
	public boolean mIsFinishFacadeAction = false;
	public Context mContext;
	private Thread mSetSchedulesThread;
	private ReceviceScheduleListListener mListListener;
	
	public RobotDataTransfer(Context context) {
		mContext = context;
	}
	
	public void receiveRobotSchedules(Context registerContext) {
	}
	
	/**
	 * Get the list of all jobs from local.
	 * 
	 * @return Job list.
	 */
	public Schedule[] getSchedule() {
		return mRobotSchedules;
	}
	
	/**
	 * After receiving schedule list from Robot successfully, user can update 
	 * Job array into local private list.
	 * 
	 * @param robotSchedules The Job list from Robot.
	 */
	public void updateScheduleList(Schedule[] robotSchedules) {
		// A null list or one shorter than 10 is ignored, and the previous list is kept. An
		// accepted list is copied into a new 12-slot array. For example, 10 schedules fill slots 0
		// to 9 and leave slots 10 and 11 null.
		if ((robotSchedules != null) && (robotSchedules.length >= ARRAY_DEFAULT_SIZE)) {
			mRobotSchedules = new Schedule[SCHEDULE_ARRAY_SIZE];
			for (int position = 0; position < robotSchedules.length; position++) {
				mRobotSchedules[position] = robotSchedules[position];
			}
		} else {
			return;
		}
	}
	
	/**
	 * Judge whether the mRobotSchedules is empty or not.
	 * 
	 * @return true if the mRobotSchedules is empty.
	 */
	public boolean isScheduleListEmpty() {
		// True only until the first accepted updateScheduleList call; nothing here resets the list
		// to null afterwards.
		return mRobotSchedules == null;
	}
	
	public void sendScheduleListToRemote(Schedule[] scheduleList) {
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Only drops the thread reference; the thread is not interrupted or joined.
		if (mSetSchedulesThread != null) {
			mSetSchedulesThread = null;
		}

		super.finalize();
	}
}
