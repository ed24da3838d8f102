/*
 * Unchecked exception thrown by the cleaning facade when a call needs an activated robot.
 */
package com.telvevel.gundam.corelib.virtualrobot.data.exception;

public class RobotNotActivateException extends RuntimeException {
	public RobotNotActivateException(String error) {
		super(error);
	}
}
