/*
 * Checked exception carrying the message for an identification value that validate rejects.
 */
package com.evbenix.nfse.validator;

public class IdentificationValidatorException extends Exception{

	private static final long serialVersionUID = 1L;

	public IdentificationValidatorException(String message) {
		super(message);
	}
}
