/*
 * Checked XML failure; XMLParser.parse wraps parser errors in it.
 */
package com.telnolia.fw.impl.exception;

public class XmlException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
