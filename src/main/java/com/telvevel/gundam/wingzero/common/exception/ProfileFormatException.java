/*
 * Defines a checked exception that carries only a message string.
 */
package com.telvevel.gundam.wingzero.common.exception;

public class ProfileFormatException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ProfileFormatException(String msg) {
		super(msg);
	}
	
}
