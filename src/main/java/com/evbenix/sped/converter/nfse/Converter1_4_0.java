/*
 * Version 1.4.0 step: runs the inherited conversion chain from 1.3.0 down, then registers
 * SefazMessageTO, FornecedorXsdTO and PrefeituraTO in the persistence document, stores it when any
 * registration reported a change, and reloads properties.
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

public class Converter1_4_0 extends Converter1_3_0 {

	private static Logger LOGGER = Logger.getLogger(Converter1_4_0.class);
	
	@Override
	protected String getVersao() {
		return "1.4.0";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		updatePersistence();
		
		Main.reloadProperties();
	}
	
	private void updatePersistence() throws SAXException, IOException, ParserConfigurationException, TransformerException {
		Document persistence = VersionManager.getPersistenceDocument();
		// Each call is assigned before the condition, so all three classes are registered even if
		// an earlier one already returned true.
		boolean insertSefazMessageClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.SefazMessageTO");
		boolean insertFornecedorXsdTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.FornecedorXsdTO");
		boolean insertPrefeituraTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.PrefeituraTO");
		if (insertSefazMessageClass || insertFornecedorXsdTOClass || insertPrefeituraTOClass){
			try {
				VersionManager.storePersistenceDocument(persistence);
			} catch(Exception e){
				// Store failures are only logged; exceptions from loading or updating the document
				// still propagate out of convert.
				LOGGER.error("Erro ao atualizar o documento persistence", e);
			}
		}
	}
}
