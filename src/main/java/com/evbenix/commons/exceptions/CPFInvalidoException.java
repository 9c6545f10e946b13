/*
 * Checked exception with a fixed Portuguese message reporting an invalid CPF; it holds no other
 * data.
 */
package com.evbenix.commons.exceptions;

public class CPFInvalidoException extends Exception {

	private static final long serialVersionUID = 930224745161194332L;

	@Override
	public String getMessage() {
		return "O CPF informado é invalido!";
	}
}
