/*
 * Checked exception carrying only a message, declared by GlobalData.loadProfileProvider.
 */
package com.telvevel.gundam.wingzero.common.exception;

public class ProfileNotMatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProfileNotMatchException(String msg) {
		super(msg);
	}
	
}
