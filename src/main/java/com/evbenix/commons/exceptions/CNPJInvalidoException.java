/*
 * Checked exception with a fixed Portuguese message reporting an invalid CNPJ; it holds no other
 * data.
 */
package com.evbenix.commons.exceptions;

public class CNPJInvalidoException extends Exception {

	private static final long serialVersionUID = -8651054441213276580L;

	@Override
	public String getMessage() {
		return "O CNPJ informado é invalido!";
	}
}
