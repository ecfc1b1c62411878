/*
 * Checked exception carrying only a message, thrown when a value given to the SDK is refused, such
 * as a lead's malformed email.
 */
package com.dorderia.errors;

/**
 * Thrown when a value handed to the SDK is not valid.
 */
public class MktoException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new mkto exception.
	 * 
	 * @param message
	 *            what was not valid
	 */
	public MktoException(String message) {
		super(message);
	}
}
