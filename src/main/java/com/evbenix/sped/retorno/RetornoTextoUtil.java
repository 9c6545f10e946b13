/*
 * Shared line ending for text returns: always CR LF, whatever the platform.
 */
package com.evbenix.sped.retorno;

/**
 * Helpers of the returns written as text ("KEY|value" lines).
 */
public final class RetornoTextoUtil {

	private RetornoTextoUtil() {
	}

	/**
	 * Ends the current line of the return (CR LF).
	 */
	public static void novaLinha(StringBuilder texto) {
		texto.append("\r\n");
	}
}
