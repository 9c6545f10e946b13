/*
 * Converts CEP values between a long and text: formatCEP pads to eight digits,
 * formatCEPwithSeparators adds a hyphen after the fifth digit, and parse strips non-digits and
 * reads the rest as a long.
 */
package com.evbenix.commons.formatter;

import com.evbenix.commons.exceptions.CEPInvalidoException;

import java.text.DecimalFormat;

public class CEPFormatter {

	public static String formatCEP(long cep) {
		return new DecimalFormat("00000000").format(cep);
	}
	public static String formatCEPwithSeparators(long cep) {
		// Example: 1310100 becomes "01310100", then "01310-100".
		return formatCEP(cep).replaceAll("([0-9]{5})([0-9]{3})", "$1-$2");
	}
	
	public static long parse(String cep) throws CEPInvalidoException {
		if ( cep != null && !cep.trim().isEmpty()) {
			// Null or blank input was rejected above; "01310-100" parses to 1310100, so the
			// leading zero is lost until formatCEP pads it back.
			cep = cep.replaceAll("[^0-9]+", "");
	
			return Long.valueOf(cep);
		} else {
			throw new CEPInvalidoException();
		}
	}
	
}
