/*
 * Version 1.2.39 step: runs every ancestor's conversion, then registers EntryTO and EntryDocTO in
 * the persistence document, stores it if either registration reported a change, and reloads
 * properties.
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

public class Converter1_2_39 extends Converter1_2_38 {

	private static Logger LOGGER = Logger.getLogger(Converter1_2_39.class);
	
	@Override
	protected String getVersao() {
		return "1.2.39";
	}

	@Override
	public void convert(String baseVersion) throws Exception{
		super.convert(baseVersion);
		
		updatePersistence();
		
		Main.reloadProperties();
	}
	
	private void updatePersistence() throws SAXException, IOException, ParserConfigurationException, TransformerException {
		Document persistence = VersionManager.getPersistenceDocument();
		// Both calls are stored in variables before the test, so EntryDocTO is registered even
		// when EntryTO already returned true; an inline || would skip it.
		boolean insertEntryClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.EntryTO");
		boolean insertEntryDocClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.EntryDocTO");
		if (insertEntryClass || insertEntryDocClass){
			try {
				VersionManager.storePersistenceDocument(persistence);
			} catch(Exception e){
				// Save errors are logged and swallowed, so convert continues.
				LOGGER.error("Erro ao atualizar o documento persistence", e);
			}
		}
	}
}
