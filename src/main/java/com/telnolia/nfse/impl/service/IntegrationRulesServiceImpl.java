/*
 * Runs the integration rules for an XML document by asking the provider's factory for an
 * incoming-XML processor and calling process on it. Any Exception from building or running the
 * processor is logged and not rethrown, so the caller cannot tell from the call whether the rules
 * ran.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.sped.integration.ProcessIncomingFile;
import com.evbenix.sped.integration.ProcessIncomingFileFactory;
import com.evbenix.sped.integration.ProcessIncomingFileFactoryProvider;
import com.telnolia.nfse.api.service.IntegrationRulesService;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

/**
 * Processa as regras de integração para documentos XML.
 */
@Component
public class IntegrationRulesServiceImpl implements IntegrationRulesService {

	private static final Logger LOG = Logger.getLogger(IntegrationRulesServiceImpl.class);
	
	@Override
	public void applyIntegrationRules(final Document document) {
		
	    try {
		
		ProcessIncomingFileFactory processIncomingFileFactory = ProcessIncomingFileFactoryProvider
			.getInstance().getProcessIncomingFileFactory();
		ProcessIncomingFile processIncomingFile = processIncomingFileFactory
			.getProcessIncomingXmlFile(document);
		processIncomingFile.process();
	    } catch (Exception e) {
		LOG.error("Nao foi possivel efetuar o processamento de regras de integracao.", e);
	    }
	}
}
