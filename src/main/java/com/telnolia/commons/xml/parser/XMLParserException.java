/*
 * Unchecked wrapper, so pool failures need no throws clause at the call site.
 */
package com.telnolia.commons.xml.parser;

public class XMLParserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XMLParserException(Throwable cause) {
		super(cause);
	}
}
