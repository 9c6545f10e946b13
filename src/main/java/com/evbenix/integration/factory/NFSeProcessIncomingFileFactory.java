/*
 * Supplies the shared integration framework with this module's processors: text input held in a
 * StringBuffer goes to ProcessIncomingTextFile, and a parsed DOM Document goes to
 * ProcessIncomingXmlFile, each wrapping the given input.
 */
package com.evbenix.integration.factory;

import com.evbenix.integration.ProcessIncomingTextFile;
import com.evbenix.integration.ProcessIncomingXmlFile;
import com.evbenix.sped.integration.ProcessIncomingFile;
import com.evbenix.sped.integration.ProcessIncomingFileFactory;

import org.w3c.dom.Document;

public class NFSeProcessIncomingFileFactory extends ProcessIncomingFileFactory {

	@Override
	public ProcessIncomingFile getProcessIncomingTextFile(StringBuffer integrationDocument) {
		return new ProcessIncomingTextFile(integrationDocument);
	}

	@Override
	public ProcessIncomingFile getProcessIncomingXmlFile(Document integrationDocument) {
		return new ProcessIncomingXmlFile(integrationDocument);
	}
}
