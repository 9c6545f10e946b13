/*
 * Checked exception with a fixed Portuguese message reporting an invalid date/time; it holds no
 * other data.
 */
package com.evbenix.commons.exceptions;

public class DataHoraInvalidoException extends Exception {
	
	private static final long serialVersionUID = -3298996014294775825L;
	
	@Override
	public String getMessage() {
		return "A Data/Hora informados estão invalidos!";
	}
	
}
