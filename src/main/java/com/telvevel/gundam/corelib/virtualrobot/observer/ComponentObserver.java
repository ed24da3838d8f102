/*
 * Callback that receives a changed value from a component, tagged by an integer identifier.
 */
package com.telvevel.gundam.corelib.virtualrobot.observer;

public interface ComponentObserver {
	public void notifyValueChanged(int valueID, Object value);
}
