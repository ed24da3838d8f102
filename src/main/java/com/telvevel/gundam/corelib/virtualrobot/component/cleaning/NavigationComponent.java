/*
 * Navigation component whose periodic task, MapHandler, is created fresh on each init so the base
 * class schedules it on a timer every mRefreshTime ms; each tick does nothing. Deregistering an
 * observer also works out which of its maps no remaining observer watches.
 */
package com.telvevel.gundam.corelib.virtualrobot.component.cleaning;

import com.telvevel.gundam.corelib.virtualrobot.component.MsiComponent;
import com.telvevel.gundam.corelib.virtualrobot.component.VirtualComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentObserver;
import com.telvevel.gundam.corelib.virtualrobot.observer.ComponentStatusObserver;
import com.telvevel.gundam.corelib.virtualrobot.observer.MapComponentObserver;

import java.util.ArrayList;
import java.util.Iterator;

public class NavigationComponent extends MsiComponent {
	public NavigationComponent(ComponentStatusObserver observer) {
		super(observer);
	}

    @Override
	public boolean init(RobotDeviceInfo deviceInfo, String mac) {
    	// Must be set before super.init, since startCompHandler schedules only a non-null handler.
    	mComponentHandler = new MapHandler();
    	return super.init(deviceInfo, mac);
    }

    public boolean init(RobotDeviceInfo deviceInfo, String mac, long clientInstance) {
       	mComponentHandler = new MapHandler();
 		return super.init(deviceInfo, mac, clientInstance);
	}

    @Override
    public void finish(String mac) {
    	// Nulling the handler first means destroyCompHandler skips cancelling it, but cancelling
    	// the timer still stops the scheduled task.
    	mComponentHandler = null;
    	super.finish(mac);
    }
    
  	@Override
 	public long getClientInstance() {
 		return mClientInstance;
 	}	
 	
	@Override
	public void registerObserver(ComponentObserver observer) {
		super.registerObserver(observer);
	}
	

	@Override
	public void deregisterObserver(ComponentObserver observer) {
		super.deregisterObserver(observer);
		// Every observer here must be a MapComponentObserver, or the cast throws
		// ClassCastException. The base removal runs first so the removed observer's own maps are
		// not counted as still watched. For example, removing an observer of [1,2] while another
		// watches [2] leaves [1].
		MapComponentObserver mObserver = (MapComponentObserver) observer;
		ArrayList<Integer> deletingMap = new ArrayList<Integer>(mObserver.getObservedMap());
		// Keep only maps no remaining observer still watches
		for (ComponentObserver o : mVariableObserverList) {
			MapComponentObserver mapObserver = (MapComponentObserver) o;
			ArrayList<Integer> observedMap = mapObserver.getObservedMap();
			for (Iterator<Integer> it = deletingMap.iterator(); it.hasNext();) {
				Integer map = it.next();
				if (observedMap.contains(map)) {
					it.remove();
				}
			}
		}
	}

    @Override
	public boolean checkAlive() {
		return true;
	}
	
	private class MapHandler extends VirtualComponent.RobotCmdTask {
   	
   		@Override
   	    public void runTask() {
   	    }
	}
}
