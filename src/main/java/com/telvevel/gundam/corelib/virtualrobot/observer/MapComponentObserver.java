package com.telvevel.gundam.corelib.virtualrobot.observer;

import java.util.ArrayList;

/**
 * The returned ids select which map updates this observer receives.
 */
public interface MapComponentObserver extends ComponentObserver {
	/**
	 * The MapComponentObserver must provide the information about
	 * if its observing the map data or pose data.
	 * @return Observed map data type
	 */
	public ArrayList<Integer> getObservedMap();
}
