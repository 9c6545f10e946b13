/*
 * Static text helpers: parsing XML through FilaScanner's namespace-aware parser, and stripping
 * punctuation.
 */
package com.evbenix.sped.util;

import com.evbenix.sped.monitor.fila.FilaScanner;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * Helpers of text.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * The XML text as a (namespace-aware) document; text that does not parse is an
	 * IllegalArgumentException.
	 */
	public static Document StringToXmlDocument(String xml) {
		try {
			return FilaScanner.createDocument(xml);
		} catch (Exception e) {
			// Every failure, including a NullPointerException for null text, becomes an unchecked
			// IllegalArgumentException, so callers need no checked handling.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The text without its punctuation (ASCII punctuation marks); null stays null.
	 */
	public static String removePunctuationChars(String texto) {
		// \p{Punct} covers only ASCII punctuation, so "123.456-7/8" gives "12345678", while
		// accented letters and non-ASCII marks stay.
		return StringUtils.replacePattern(texto, "\\p{Punct}", "");
	}
}
