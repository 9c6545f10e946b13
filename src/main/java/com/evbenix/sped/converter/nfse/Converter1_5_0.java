/*
 * Registers two entity classes in the persistence document and appends municipality settings to
 * config.properties, after the superclass conversion has run. convert runs super.convert,
 * updatePersistence, updateConfig and then Main.reloadProperties, so the reload sees both edits.
 * Unlike the later converters, a failure in either step is logged and swallowed, so the reload
 * still happens.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.util.VersionManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Converter1_5_0 extends Converter1_4_0 {

	private static Logger LOGGER = Logger.getLogger(Converter1_5_0.class);

	@Override
	protected String getVersao() {
		return "1.5.0";
	}
		
	@Override
	public void convert(String baseVersion) throws Exception {
		super.convert(baseVersion);
		updatePersistence();
		updateConfig();
		Main.reloadProperties();
	}

	private void updateConfig() {
		File file;
		URL resource = Main.class.getClassLoader().getResource("/config/config.properties");
		// When the class loader does not find the resource, the relative path is resolved against
		// the working directory; if neither file exists, nothing is written.
		if (resource != null) {
			file = new File(resource.getFile());
		} else {
			file = new File("config/config.properties");
		}
		if (file != null && file.exists()) {
			try {
				List<String> oldLines = FileUtils.readLines(file);
				FileUtils.writeLines(file, getConfigLines(oldLines));
			} catch (IOException e) {
				LOGGER.error("Erro atualizando config.properties", e);
			}
		}
	}

	private List<String> getConfigLines(List<String> lines) {
		// Appends to the same list it returns, with no check for keys already present, so each run
		// adds another copy of these lines.
		lines.add("#Lista de municipios que nao permitem cancelamento via webservices");
		lines.add("#2927408\tSalvador");
		lines.add("#3201308\tCariacica");
		lines.add("#3205002\tSerra");
		lines.add("#3503901\tAruja");
		lines.add("#3506508\tBirigui");
		lines.add("#3513504\tCubatao");
		lines.add("#3530607\tMogi das Cruzes");
		lines.add("#3534708\tOurinhos");
		lines.add("#3551702\tSertaozinho");
		lines.add("#5103403\tCuiaba");
		lines.add("#5208707\tGoiania");
		lines.add("MUNICIPIOS_SEM_CANCELAMENTO=5103403,2927408,3201308,3506508,3530607,3534708,3513504,3503901,3205002,5208707,3551702");
		lines.add("");
		lines.add("#Lista de municipios que utilizam a tag endereco_informado do padr\u00e3o IPM");
		lines.add("MUNICIPIOS_ENDERECO_INFORMADO=");
		return lines;
	}
	
	private void updatePersistence() throws SAXException, IOException, ParserConfigurationException, TransformerException {
		Document persistence = VersionManager.getPersistenceDocument();
		
		boolean insertOutputQueueClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.OutputQueueTO");
		boolean insertOutputQueueDocClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.OutputQueueDocTO");
		
		// The document is stored only when either setEntityClass call returns true; otherwise the
		// persistence file is left as it was.
		if (insertOutputQueueClass || insertOutputQueueDocClass) {
			try {
				VersionManager.storePersistenceDocument(persistence);
			} catch (Exception e) {
				LOGGER.error("Erro ao atualizar o documento persistence", e);
			}
		}
	}
}
