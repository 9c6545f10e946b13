/*
 * Checked exception carrying a message and the cause of the certificate failure.
 */
package com.evbenix.sped.exception;

/**
 * The emitter has no certificate attached, or it cannot be read.
 */
public class CertificadoNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertificadoNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
