/*
 * Callbacks through which a component reports its own disconnection, or an error or warning
 * identified by an integer code.
 */
package com.telvevel.gundam.corelib.virtualrobot.observer;

import com.telvevel.gundam.corelib.virtualrobot.component.VirtualComponent;

public interface ComponentStatusObserver {
	public void notifyDisconnection(VirtualComponent comp);
	public void notifyError(VirtualComponent comp, int errorID);
	public void notifyWarning(VirtualComponent comp, int warningID);
}
