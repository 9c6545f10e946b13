/*
 * Converts CPF numbers between a long and 11-digit text, and rejects null or blank input with
 * CPFInvalidoException.
 */
package com.evbenix.commons.formatter;

import com.evbenix.commons.exceptions.CPFInvalidoException;

import java.text.DecimalFormat;

public class CPFFormatter {

	/**
	 * Pads to 11 digits so leading zeros come back.
	 */
	public static String formatCPF(long cpf) {
		// 1234567890 becomes "01234567890"; a value longer than 11 digits prints in full.
		return new DecimalFormat("00000000000").format(cpf);
	}

	/**
	 * Separators are stripped before parsing, so "012.345.678-90" gives 1234567890.
	 */
	public static long parse(String cpf) throws CPFInvalidoException {
		if ( cpf != null && !cpf.trim().isEmpty()) {
			cpf = cpf.replaceAll("[^0-9]+", "");

			// Input that has no digits becomes an empty string, and Long.valueOf then throws
			// NumberFormatException.
			return Long.valueOf(cpf);
		} else {
			throw new CPFInvalidoException();
		}
	}

}
