/*
 * Cleaning component with no periodic task that keeps its own client instance. The three-argument
 * init stores the given value before delegating, while the two-argument init copies the inherited
 * mClientInstance after base init, and getClientInstance returns this copy. checkAlive always
 * reports true.
 */
package com.telvevel.gundam.corelib.virtualrobot.component.cleaning;

import com.telvevel.gundam.corelib.virtualrobot.component.MsiComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentStatusObserver;

public class CleaningComponent extends MsiComponent {

	private int mCleanMode;
	private long clientInstance = -1;

	public CleaningComponent(ComponentStatusObserver observer) {
		super(observer);
	}

    @Override
	public boolean init(RobotDeviceInfo deviceInfo, String mac) {
		boolean isInit = super.init(deviceInfo, mac);
		clientInstance = mClientInstance;
    	return isInit;
    }

	public boolean init(RobotDeviceInfo info, String mac, long clientIns) {
		clientInstance = clientIns;
		return super.init(info, mac, clientInstance);
	}

	@Override
	public long getClientInstance() {
		return clientInstance;
	}
	
	public int getCleanMode() {
		return mCleanMode;
	}



	@Override
	public boolean checkAlive() {
		return true;
	}
}
