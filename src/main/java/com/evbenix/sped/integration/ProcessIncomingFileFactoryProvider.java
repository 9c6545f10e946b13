/*
 * Single access point for the incoming-file factory: one provider, an NFS-e subclass of this
 * class, is built when the class loads, and callers ask it for the factory, which may throw.
 */
package com.evbenix.sped.integration;

import com.evbenix.integration.factory.NFSeProcessIncomingFileFactoryProvider;

/**
 * Gives the incoming-file factory of the product this server runs (NFS-e).
 */
public abstract class ProcessIncomingFileFactoryProvider {

	private static final ProcessIncomingFileFactoryProvider INSTANCE = new NFSeProcessIncomingFileFactoryProvider();

	public static ProcessIncomingFileFactoryProvider getInstance() {
		return INSTANCE;
	}

	public abstract ProcessIncomingFileFactory getProcessIncomingFileFactory() throws Exception;
}
