/*
 * Gives the shared integration framework a new NFSeProcessIncomingFileFactory on every call, so no
 * factory instance is cached or shared.
 */
package com.evbenix.integration.factory;

import com.evbenix.sped.integration.ProcessIncomingFileFactory;
import com.evbenix.sped.integration.ProcessIncomingFileFactoryProvider;

public class NFSeProcessIncomingFileFactoryProvider extends ProcessIncomingFileFactoryProvider {

	@Override
	public ProcessIncomingFileFactory getProcessIncomingFileFactory() throws Exception {
		return new NFSeProcessIncomingFileFactory();
	}
}
