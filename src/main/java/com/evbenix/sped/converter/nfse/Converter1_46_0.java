/*
 * Version 1.46.0 step of the chained NFS-e converters: convert first runs every ancestor's
 * conversion, then adds the TrackingTO entity class to the persistence document, rewrites the
 * document only if that call reported a change, and finally reloads properties.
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

public class Converter1_46_0 extends Converter1_45_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_46_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.46.0";
	
	@Override
	public void convert(String baseVersion) throws Exception {
		super.convert(baseVersion);

		// Runs after super.convert, so all ancestor steps finish before TrackingTO is registered.
		updatePersistence();

		Main.reloadProperties();
	}	
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}

	/**
	 * Atualiza o documento de persistence.
	 * @throws SAXException 
	 * @throws IOException 
	 * @throws ParserConfigurationException 
	 * @throws TransformerException 
	 * 
	 */
	private void updatePersistence() throws SAXException, IOException,
			ParserConfigurationException, TransformerException {
		Document persistence = VersionManager.getPersistenceDocument();
		boolean insertTrackingTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.TrackingTO");
		if (insertTrackingTOClass){
			try {
				VersionManager.storePersistenceDocument(persistence);
			} catch(Exception e){
				// A failed write is logged and not rethrown, so convert still reloads properties
				// afterwards.
				LOGGER.error("Erro ao atualizar o documento persistence", e);
			}
		}
	}
}
