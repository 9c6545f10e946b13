/*
 * Checked exception carrying only a message about why receipt is disabled.
 */
package com.evbenix.sped.exception;

/**
 * Receiving the document is not enabled for its emitter.
 */
public class ScanNaoHabilitadoException extends Exception {

	private static final long serialVersionUID = 1L;

	public ScanNaoHabilitadoException(String message) {
		super(message);
	}
}
