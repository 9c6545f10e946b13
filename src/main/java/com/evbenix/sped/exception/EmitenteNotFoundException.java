/*
 * Checked exception carrying only a message about the missing emitter.
 */
package com.evbenix.sped.exception;

/**
 * The emitter of a document is missing from it or not registered.
 */
public class EmitenteNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmitenteNotFoundException(String message) {
		super(message);
	}
}
