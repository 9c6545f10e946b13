/*
 * Checked exception with a fixed Portuguese message reporting an invalid CEP; it holds no other
 * data.
 */
package com.evbenix.commons.exceptions;

public class CEPInvalidoException extends Exception {
	
	private static final long serialVersionUID = 1249436993192690776L;
	
	@Override
	public String getMessage() {
		return "O CEP informado é invalido!";
	}

}
