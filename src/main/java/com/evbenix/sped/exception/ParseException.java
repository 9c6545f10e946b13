/*
 * Unchecked wrapper of a read or build failure's cause, so callers need not declare it.
 */
package com.evbenix.sped.exception;

/**
 * A document could not be read or built.
 */
public class ParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ParseException(Throwable cause) {
		super(cause);
	}
}
