package com.evbenix.sped;

import com.evbenix.cache.ConfigCache;

/**
 * Stand-in for the server's Main (src/main/java), which stays in the compiler's excludes until
 * the queue processors it starts build: only the method the version converters call, as Main
 * has it. Delete this file when Main leaves the excludes.
 */
public class Main {

	/**
	 * Reads the configuration values again.
	 */
	public static void reloadProperties() {
		ConfigCache.INSTANCE.reload();
	}
}
