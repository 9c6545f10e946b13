/*
 * Checked persistence failure; AbstractEntityJPAManager.save wraps JPA runtime errors in it.
 */
package com.telnolia.fw.impl.exception;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
