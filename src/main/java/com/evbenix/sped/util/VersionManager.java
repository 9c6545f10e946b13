/*
 * Brings the installation's data up to this program's version. atualizarVersao reads
 * config/versao.txt, compares it with VERSAO through anterior, and runs Converter1_57_1 from the
 * recorded version when that version is older. It then writes VERSAO into the file. The three
 * persistence methods work on one Document: getPersistenceDocument, then setEntityClass for each
 * entity, then storePersistenceDocument. Changes stay in memory until that last call writes them.
 * Both paths are relative, so they resolve against the working directory.
 */
package com.evbenix.sped.util;

import com.evbenix.sped.converter.nfse.Converter1_57_1;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The installation's version (the working directory is the installation folder): its record in
 * config/versao.txt, the run of the converters, and the persistence.xml they change.
 */
public final class VersionManager {

	private static final Logger LOGGER = Logger.getLogger(VersionManager.class);

	private static final String PERSISTENCE_XML = "META-INF/persistence.xml";
	private static final String ARQUIVO_VERSAO = "config/versao.txt";
	/**
	 * This program's version: that of the newest converter, Converter1_57_1.
	 */
	private static final String VERSAO = "1.57.1";

	private VersionManager() {
	}

	/**
	 * Brings the installation to this program's version. When the recorded version is older, the
	 * newest converter runs once (its chain starts at 1.52.1) and this version is recorded after
	 * it. With no record the installation is a fresh one, made by the set-up window from this
	 * version's files: only the version is recorded.
	 */
	public static void atualizarVersao() throws Exception {
		File arquivo = new File(ARQUIVO_VERSAO);
		if (arquivo.exists()) {
			// trim removes a trailing newline or spaces left by a hand edit. Integer.parseInt in
			// anterior would reject them.
			String versao = FileUtils.readFileToString(arquivo, StandardCharsets.UTF_8).trim();
			// An equal or newer record returns here and leaves the file untouched. For example,
			// 1.58 against 1.57.1 differs at the second number, 58 is not less than 57, so
			// anterior is false.
			if (!anterior(versao)) {
				return;
			}
			// If the converter throws, the write below never runs. The old version stays recorded,
			// and the conversion runs again on the next call.
			new Converter1_57_1().convert(versao);
		}
		// Reached after a conversion and also on a fresh installation with no file yet. In both
		// cases VERSAO becomes the record.
		FileUtils.writeStringToFile(arquivo, VERSAO, StandardCharsets.UTF_8);
		LOGGER.info("Versão da instalação: " + VERSAO);
	}

	/**
	 * Whether the version is older than this program's, comparing number by number.
	 */
	private static boolean anterior(String versao) {
		// Missing trailing numbers count as zero, so 1.57 equals 1.57.0. For 1.56.9, the first
		// numbers are equal, and at the second 56 < 57 gives true. A part that is not a number
		// throws NumberFormatException out of atualizarVersao.
		String[] numeros = versao.split("\\.");
		String[] atuais = VERSAO.split("\\.");
		for (int i = 0; i < Math.max(numeros.length, atuais.length); i++) {
			int numero = i < numeros.length ? Integer.parseInt(numeros[i]) : 0;
			int atual = i < atuais.length ? Integer.parseInt(atuais[i]) : 0;
			if (numero != atual) {
				return numero < atual;
			}
		}
		return false;
	}

	/**
	 * META-INF/persistence.xml, parsed without namespaces so the converters' XPaths need no
	 * prefixes.
	 */
	public static Document getPersistenceDocument() throws SAXException, IOException, ParserConfigurationException {
		// Reads the file from disk on every call. Each caller gets its own Document, and no parsed
		// copy is kept here.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(PERSISTENCE_XML));
	}

	/**
	 * Adds the entity class after the persistence unit's last class, unless it is listed already.
	 * Returns whether it was added.
	 */
	public static boolean setEntityClass(Document persistence, String entityClass) throws TransformerException {
		// Compares the whole text of each class element with the name. Calling again with the same
		// name returns false and leaves the document unchanged.
		if (XPathAPI.selectSingleNode(persistence, "persistence/persistence-unit/class[.='" + entityClass + "']") != null) {
			return false;
		}
		// seguinte is whatever followed the last class. When it is null, insertBefore appends at
		// the end of the persistence unit, as the DOM standard defines.
		Node ultima = XPathAPI.selectSingleNode(persistence, "persistence/persistence-unit/class[last()]");
		Node seguinte = ultima.getNextSibling();
		Element classe = persistence.createElement("class");
		classe.setTextContent(entityClass);
		// The newline and two tabs go in first, so the new class starts on its own line at the
		// nesting depth of the unit's children.
		ultima.getParentNode().insertBefore(persistence.createTextNode("\n\t\t"), seguinte);
		ultima.getParentNode().insertBefore(classe, seguinte);
		return true;
	}

	/**
	 * Writes the document over META-INF/persistence.xml.
	 */
	public static void storePersistenceDocument(Document persistence) throws TransformerException {
		// The identity transformer writes the DOM as it stands, including the whitespace text
		// nodes that setEntityClass inserted. The String argument is taken as a system id naming
		// the file.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(persistence), new StreamResult(PERSISTENCE_XML));
	}
}
