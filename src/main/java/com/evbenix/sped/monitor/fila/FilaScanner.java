/*
 * Static helpers that move the queue's XML between text and DOM. createDocument parses a string
 * into a namespace-aware Document, and extractDocument serializes a Document back through the JAXP
 * identity transformer. A caller can therefore parse, edit the DOM and re-serialize, in that
 * order. Each call builds its own factory and transformer, so no state is shared between calls or
 * threads.
 */
package com.evbenix.sped.monitor.fila;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Turns the queue's documents from text into DOM and back.
 */
public class FilaScanner {

	/**
	 * The document as text (UTF-8).
	 */
	public static String extractDocument(Document document) {
		return extractDocument(document, StandardCharsets.UTF_8.name());
	}

	/**
	 * The document as text, declared in the given encoding.
	 */
	public static String extractDocument(Document document, String encoding) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return new String(out.toByteArray(), encoding);
		} catch (TransformerException | IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The text as a namespace-aware document.
	 */
	public static Document createDocument(String xml) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, elements have no local name, and lookups such as
		// getElementsByTagNameNS("*", ...) find nothing.
		factory.setNamespaceAware(true);
		// The text is handed over as UTF-8 bytes and the parser trusts the XML declaration, so the
		// text must declare UTF-8 or declare no encoding. A null xml throws NullPointerException
		// here.
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
