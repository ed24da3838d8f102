/*
 * Base lifecycle for a robot component. init starts an optional periodic task and marks the
 * component ready; finish clears the flag, tears down the task and timer, and drops observers. A
 * subclass supplies the task by assigning mComponentHandler before calling init; without one, init
 * only sets the flag. Value changes fan out to registered ComponentObservers through
 * notifyObservers, while mStatusObserver receives status events from subclasses.
 */
package com.telvevel.gundam.corelib.virtualrobot.component;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentObserver;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentStatusObserver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class VirtualComponent {
	protected Timer mTimer = null;
	protected RobotCmdTask mComponentHandler = null;
	/**
	 * Default period in milliseconds; it is static and not final, so a change applies only to
	 * components constructed afterward.
	 */
	public static int BASIC_REFRESH_TIME = 1500;
	protected boolean mIsInit = false;
	protected ArrayList<ComponentObserver> mVariableObserverList;
	protected ComponentStatusObserver mStatusObserver;
	protected int mRefreshTime;
	protected long mClientInstance = -1;

	public VirtualComponent(ComponentStatusObserver observer) {
		mStatusObserver = observer;
		mVariableObserverList = new ArrayList<>();
		mRefreshTime = BASIC_REFRESH_TIME;
	}

	public VirtualComponent(ComponentStatusObserver observer, int time) {
		this(observer);
		mRefreshTime = time;
	}

	public boolean init(RobotDeviceInfo deviceInfo, String mac) {
		startCompHandler();
		mIsInit = true;
		return mIsInit;
	}

	public boolean init(RobotDeviceInfo info, String mac, long clientInstance) {
		return init(info, mac);
	}

	public void finish(String mac) {
		mIsInit = false;
		destroyCompHandler();
		mVariableObserverList.clear();
	}

	public boolean isInited() {
		return mIsInit;
	}

	/**
	 * The first start schedules the task on a new Timer with no delay, repeating every
	 * mRefreshTime ms. Once a timer exists, a later call only resumes the task, since a scheduled
	 * TimerTask cannot be scheduled again.
	 */
	public void startCompHandler() {
		if (mComponentHandler != null) {
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(mComponentHandler, 0, mRefreshTime);
			} else {
				mComponentHandler.setRunning(true);
			}
		}
	}

	/**
	 * Pauses without cancelling: the timer keeps firing, but run skips runTask.
	 */
	public void stopCompHandler() {
		if (mComponentHandler != null) {
			mComponentHandler.setRunning(false);
		}
	}

	public void destroyCompHandler() {
		if (mComponentHandler != null) {
			mComponentHandler.cancel();
			mComponentHandler = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void registerObserver(ComponentObserver observer) {
		mVariableObserverList.add(observer);
	}

	public void deregisterObserver(ComponentObserver observer) {
		mVariableObserverList.remove(observer);
	}

	protected void notifyObservers(int valueType, Object value) {
		for (ComponentObserver observer : mVariableObserverList) {
			observer.notifyValueChanged(valueType, value);
		}
	}
	
	public abstract boolean checkAlive();

	protected abstract class RobotCmdTask extends TimerTask {
		protected boolean mIsRunning;

		public RobotCmdTask() {
			mIsRunning = true;
		}

		protected abstract void runTask();

		@Override
		public void run() {
			if (mIsRunning) {
				runTask();
			}
		}

		public void setRunning(boolean isRunning) {
			mIsRunning = isRunning;
		}
	}

	public long getClientInstance() {
		return mClientInstance;
	}
}
