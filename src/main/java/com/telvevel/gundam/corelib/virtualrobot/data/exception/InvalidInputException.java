/*
 * Unchecked exception that carries only a message string.
 */
package com.telvevel.gundam.corelib.virtualrobot.data.exception;

public class InvalidInputException extends RuntimeException{
	public InvalidInputException(String error) {
		super(error);
	}
}
