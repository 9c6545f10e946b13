/*
 * Packs a byte array into an in-memory zip archive with a single named entry.
 */
package com.telnolia.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * A zip file holding the content as its one entry, under the given name.
	 */
	public static byte[] compress(byte[] content, String entryName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entryName));
			zip.write(content);
			zip.closeEntry();
		}
		// The bytes are taken only after try-with-resources has closed the ZipOutputStream, which
		// writes the archive's closing directory; reading them inside the block would give an
		// incomplete archive.
		return out.toByteArray();
	}
}
