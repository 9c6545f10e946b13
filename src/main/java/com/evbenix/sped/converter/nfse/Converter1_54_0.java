/*
 * Adds a mapping-file entry to the persistence unit for each XML file found under META-INF on the
 * classpath, and registers one more entity class. convert calls super.convert first, which already
 * runs the Converter1_53_0 persistence edit and property reload; the private updatePersistence
 * here is a separate method, so both run in turn before a second reload. getMetaInfFileNames feeds
 * getMetaInfHbms, whose paths verifyHbmReferences hands one at a time to includeIfNotExists.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.util.VersionManager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Converter1_54_0 extends Converter1_53_1 {

	private static Logger LOGGER = Logger.getLogger(Converter1_54_0.class);

    private static final String VERSAO = "1.54.0";

    private static final String META_INF = "META-INF";
	private static final String MAP_TAG_NAME = "mapping-file";
	/**
	 * Both templates take a file name: for orm.xml, MAP_TAG_VALUE yields META-INF/orm.xml and
	 * MAP_TAG_XPATH yields persistence/persistence-unit[mapping-file='META-INF/orm.xml'].
	 */
	private static final String MAP_TAG_VALUE = META_INF.concat("/").concat("%1s");
	private static final String PERSISTENCE_UNIT_XPATH = "persistence/persistence-unit";
	private static final String FIRST_CLASS_XPATH = PERSISTENCE_UNIT_XPATH.concat("/").concat("class");
	private static final String MAP_TAG_XPATH = PERSISTENCE_UNIT_XPATH.concat("[").concat(MAP_TAG_NAME).concat("='%1s']");
	/**
	 * The classpath*: prefix makes the Spring resolver gather matches from every classpath root,
	 * not just the first one found.
	 */
	private static final String XML_CLASSPATH_SEARCH = "classpath*:/".concat(META_INF).concat("/").concat("*.xml");
	private static final String PERSISTENCE_XML = "persistence.xml";

    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
    
	@Override
	public void convert(String baseVersion) throws Exception {
		super.convert(baseVersion);
		
		updatePersistence();
		
		Main.reloadProperties();
	}

	private void updatePersistence() throws SAXException, IOException, ParserConfigurationException, URISyntaxException, TransformerException {
		Document persistence = VersionManager.getPersistenceDocument();
		
		verifyHbmReferences(persistence);
		VersionManager.setEntityClass(persistence, "com.telnolia.sped.model.to.WorkflowTO");
		
		// A failed store is logged and thrown, so convert stops before reloading properties.
		try {
			VersionManager.storePersistenceDocument(persistence);
		} catch (Exception e) {
			LOGGER.error("Erro ao atualizar o documento persistence", e);
			throw e;
		}
	}	

	private void verifyHbmReferences(Document persistence) throws IOException, URISyntaxException {
		List<String> hbms = getMetaInfHbms();
		
		Node persistenceUnit = TypeUtils.xpathNode(persistence, PERSISTENCE_UNIT_XPATH);
		// Looked up once before the loop, so each new mapping-file goes before the same first
		// class element and the new entries keep the resolver's order; with no class element,
		// insertBefore with null appends them at the end of the unit.
		Node firstClass = TypeUtils.xpathNode(persistence, FIRST_CLASS_XPATH);
		
		for (String hbm : hbms) {
			includeIfNotExists(persistence, persistenceUnit, firstClass, hbm);
		}
	}

	private void includeIfNotExists(Document persistence, Node persistenceUnit, Node firstClass, String hbm) {
		String xpathSearch = String.format(MAP_TAG_XPATH, hbm);
		// The XPath compares text content exactly, so an existing entry written with a different
		// path or surrounding whitespace does not stop a second entry being added.
		if (TypeUtils.xpathNode(persistence, xpathSearch) == null) {
			Element mapping = persistence.createElement(MAP_TAG_NAME);
			mapping.setTextContent(hbm);
			persistenceUnit.insertBefore(mapping, firstClass);
		}
	}

	private List<String> getMetaInfHbms() throws IOException, URISyntaxException {
		List<String> hbms = new ArrayList<>();
		List<String> xmls = getMetaInfFileNames();
		for (String xml : xmls) {
			hbms.add(String.format(MAP_TAG_VALUE, xml));
		}
		return hbms;
	}

	private List<String> getMetaInfFileNames() throws IOException, URISyntaxException {
		List<String> fileNames = new ArrayList<>();
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = resolver.getResources(XML_CLASSPATH_SEARCH);
        for (Resource resource : resources) {
        	// Only matches the resolver returns as FileSystemResource are kept, and
        	// persistence.xml is excluded case-insensitively so it is never listed as its own
        	// mapping file.
        	if (resource instanceof FileSystemResource) {
        		String name = resource.getFilename();
        		if (!PERSISTENCE_XML.equalsIgnoreCase(name)) {
        			fileNames.add(name);
        		}
        	}
		}
		return fileNames;
	}
}
