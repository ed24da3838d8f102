/*
 * Unchecked, message-only exception that several facade methods declare in their throws clauses.
 */
package com.telvevel.gundam.corelib.virtualrobot.data.exception;

public class RobotIOException extends RuntimeException {
	public RobotIOException(String error) {
		super(error);
	}
}
