package com.telvevel.gundam.corelib.virtualrobot.observer;

/**
 * Invoked from native code, so renaming or changing the signature breaks the native caller.
 */
public interface KeypadNdkObserver {
	/**
	 * A callback function for notify a key is pressed. This function will be called in native layer.
	 * @param keyID Which key is pressed.
	 */
	public void onKeypadPressed(int keyID, int mode);
}
