/*
 * Checked signing failure. The cause is null when the failure was detected here, not thrown by a
 * library.
 */
package com.evbenix.sped.signature.exception;

/**
 * A document could not be signed with the emitter's certificate.
 */
public class SignatureException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
