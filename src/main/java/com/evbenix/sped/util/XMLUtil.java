/*
 * Picks the charset for decoding a queued document's bytes. A declared encoding wins; otherwise a
 * strict UTF-8 trial decides between UTF-8 and ISO-8859-1.
 */
package com.evbenix.sped.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the documents the queues carry.
 */
public final class XMLUtil {

	/**
	 * Only a declaration at the very start, after optional whitespace, counts. Group 1 is the name
	 * between the quotes.
	 */
	private static final Pattern DECLARED_ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	private XMLUtil() {
	}

	/**
	 * The encoding an XML declaration names; else UTF-8 when the bytes are valid UTF-8, else
	 * ISO-8859-1.
	 */
	public static String guessEncoding(byte[] content) {
		// Scans only the first 200 bytes. Reading them as ISO-8859-1 maps every byte to one char,
		// so this step cannot fail.
		Matcher matcher = DECLARED_ENCODING.matcher(new String(content, 0, Math.min(content.length, 200), StandardCharsets.ISO_8859_1));
		if (matcher.find()) {
			return matcher.group(1);
		}
		try {
			// A fresh decoder throws on malformed input, whereas new String would replace bad
			// bytes without notice.
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(content));
			return StandardCharsets.UTF_8.name();
		} catch (CharacterCodingException e) {
			return StandardCharsets.ISO_8859_1.name();
		}
	}
}
