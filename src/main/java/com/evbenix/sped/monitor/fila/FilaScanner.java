package com.evbenix.sped.monitor.fila;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Scanner of an ERP's queue. This version has only its helpers that turn a document into XML text
 * and back: createDocument(extractDocument(d)) gives a copy of d.
 */
public abstract class FilaScanner {

	private static final Logger LOGGER = Logger.getLogger(FilaScanner.class);

	/**
	 * The document as XML text, with its declaration (UTF-8) and without indentation.
	 */
	public static String extractDocument(Document document) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter texto = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(texto));
			return texto.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The document (namespace aware) of the XML text, or null when the text is not XML.
	 */
	public static Document createDocument(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			LOGGER.error("XML invalido: " + e.getMessage(), e);
			return null;
		}
	}
}
