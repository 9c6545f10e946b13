/*
 * Version 1.2.36 step: after the inherited conversion chain runs, it registers the
 * IntegrationRulesTO entity class in the persistence document, saves that document if the call
 * reported a change, then reloads properties.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.util.VersionManager;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Converter1_2_36 extends Converter1_2_35 {

	private static Logger LOGGER = Logger.getLogger(Converter1_2_36.class);
	
	@Override
	protected String getVersao() {
		return "1.2.36";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		atualizaPersistence();
		
		Main.reloadProperties();
	}
	
	private void atualizaPersistence() throws SAXException, IOException, ParserConfigurationException, TransformerException {
		Document persistence = VersionManager.getPersistenceDocument();
		// The boolean gates the write below; when it is false the document is left unsaved.
		boolean insertIntegrationRulesClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.IntegrationRulesTO");
		if (insertIntegrationRulesClass){
			try {
				VersionManager.storePersistenceDocument(persistence);
			} catch(Exception e){
				// A failed save is only logged, so convert still goes on to reload properties;
				// errors from loading the document propagate instead.
				LOGGER.error("Erro ao atualizar o documento persistence", e);
			}
		}
	}
}
