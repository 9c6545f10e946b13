/*
 * Converts CNPJ numbers between a long and 14-digit text, and rejects null or blank input with
 * CNPJInvalidoException.
 */
package com.evbenix.commons.formatter;

import com.evbenix.commons.exceptions.CNPJInvalidoException;

import java.text.DecimalFormat;

public class CNPJFormatter {

	/**
	 * Pads to 14 digits so leading zeros come back.
	 */
	public static String formatCNPJ(long cnpj) {
		// 1234567000195 becomes "01234567000195"; a value longer than 14 digits prints in full.
		return new DecimalFormat("00000000000000").format(cnpj);
	}

	/**
	 * Separators are stripped before parsing, so "01.234.567/0001-95" gives 1234567000195.
	 */
	public static long parse(String cnpj) throws CNPJInvalidoException {
		if ( cnpj != null && !cnpj.trim().isEmpty()) {
			cnpj = cnpj.replaceAll("[^0-9]+", "");

			// Input that has no digits, such as "--", becomes an empty string, and Long.valueOf
			// then throws NumberFormatException.
			return Long.valueOf(cnpj);
		} else {
			throw new CNPJInvalidoException();
		}
	}

}
