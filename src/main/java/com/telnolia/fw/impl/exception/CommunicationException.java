/*
 * Checked failure of a call to a remote service, keeping the underlying cause.
 */
package com.telnolia.fw.impl.exception;

public class CommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
