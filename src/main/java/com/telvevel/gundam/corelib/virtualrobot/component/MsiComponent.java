/*
 * Adds a shared ReentrantLock that subclasses can hold around their calls, on top of the base
 * component lifecycle. Its init and finish overrides only delegate, and the three-argument init
 * forwards to the base two-argument init, so the client instance it receives is not stored here.
 */
package com.telvevel.gundam.corelib.virtualrobot.component;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentStatusObserver;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MsiComponent extends VirtualComponent {
	protected Lock mLock = new ReentrantLock();

	public MsiComponent(ComponentStatusObserver observer) {
		super(observer);
	}

	public MsiComponent(ComponentStatusObserver observer, int time) {
		super(observer, time);
	}

	@Override
	public boolean init(RobotDeviceInfo deviceInfo, String mac) {
		return super.init(deviceInfo, mac);
	}

	@Override
	public boolean init(RobotDeviceInfo deviceInfo, String mac,
			long clientInstance) {		
		return super.init(deviceInfo, mac);
	}

	@Override
	public void finish(String mac) {
		super.finish(mac);
	}

}
