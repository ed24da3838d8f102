/*
 * Checked exception that GlobalData.loadProfileProvider throws when the profile file fails to open
 * or read.
 */
package com.telvevel.gundam.wingzero.common.exception;

public class ProfileIOException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ProfileIOException(String msg) {
		super(msg);
	}
	
}
