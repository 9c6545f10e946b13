/*
 * Static helpers around JAXP and Xalan's XPathAPI. parse builds a namespace-aware DOM,
 * nodeToByteArray writes a node through the identity transformer, and the XPath helpers query a
 * parsed document. getResultDocument combines them to cut one part out of a web service answer as
 * its own document. Checked parser and transformer errors become XmlException in parse and
 * IllegalArgumentException everywhere else. Each call makes a new factory, builder or transformer,
 * so calls share no parser state.
 */
package com.telnolia.fw.impl.xml;

import com.telnolia.fw.impl.exception.XmlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses, serializes and queries XML documents (namespace aware).
 */
public final class XMLParser {

	/**
	 * Copies every element and attribute under its local name, leaving the namespaces out.
	 */
	private static final String CLEAN_NAMESPACES = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"*\"><xsl:element name=\"{local-name()}\"><xsl:apply-templates select=\"@*|node()\"/></xsl:element></xsl:template>"
			+ "<xsl:template match=\"@*\"><xsl:attribute name=\"{local-name()}\"><xsl:value-of select=\".\"/></xsl:attribute></xsl:template>"
			+ "<xsl:template match=\"text()|comment()|processing-instruction()\"><xsl:copy/></xsl:template></xsl:stylesheet>";

	private XMLParser() {
	}

	public static Document parse(InputStream inputStream) throws XmlException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Elements keep their namespace here. An XPath 1.0 step without a prefix then matches
			// only elements in no namespace, and cleanXmlNamespaces output meets that.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(inputStream);
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}

	/**
	 * As parse, for XML that is known to be well formed: a failure is unchecked.
	 */
	public static Document parseByteArray(byte[] xml) {
		try {
			return parse(new ByteArrayInputStream(xml));
		} catch (XmlException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static byte[] nodeToByteArray(Node node) {
		// UTF-8 is the output encoding unless a caller goes through getResultDocument.
		return nodeToByteArray(node, StandardCharsets.UTF_8.name());
	}

	private static byte[] nodeToByteArray(Node node, String encoding) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The encoding property sets both the XML declaration and the bytes written. For
			// example, ISO-8859-1 writes each accented letter as one byte.
			transformer.setOutputProperty("encoding", encoding);
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The text of the first node the XPath selects, or null when it selects none.
	 */
	public static String getValueUsingXpath(Document document, String xpath) {
		try {
			Node node = XPathAPI.selectSingleNode(document, xpath);
			// getTextContent concatenates the text of an element's descendants, or gives an
			// attribute's value.
			return node == null ? null : node.getTextContent();
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static String getValueUsingXpath(byte[] xml, String xpath) {
		return getValueUsingXpath(parseByteArray(xml), xpath);
	}

	/**
	 * The part of a web service's answer that the XPath selects, as a document of its own in the
	 * given encoding. With doubleParse the selected node's text is itself the document (XML sent
	 * escaped inside the answer). Null when the XPath selects nothing.
	 */
	public static byte[] getResultDocument(byte[] response, String xpath, Boolean doubleParse, String encoding) {
		try {
			// An answer that cannot be parsed throws IllegalArgumentException from parseByteArray
			// before the XPath runs.
			Node node = XPathAPI.selectSingleNode(parseByteArray(response), xpath);
			if (node == null) {
				return null;
			}
			if (Boolean.TRUE.equals(doubleParse)) {
				// The unescaped text is trimmed and encoded with the given charset, without being
				// parsed again. An answer holding &lt;Nfse&gt; thus yields the bytes of <Nfse>. An
				// unknown encoding name throws from Charset.forName.
				return node.getTextContent().trim().getBytes(Charset.forName(encoding));
			}
			// Otherwise the selected node itself is written, with a declaration naming the
			// encoding.
			return nodeToByteArray(node, encoding);
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static byte[] cleanXmlNamespaces(byte[] xml) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The stylesheet is compiled from the constant on every call.
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(CLEAN_NAMESPACES)));
			// The input bytes go straight to the parser, which detects their encoding. The output
			// uses XSLT's default of UTF-8.
			transformer.transform(new StreamSource(new ByteArrayInputStream(xml)), new StreamResult(out));
			return out.toByteArray();
		} catch (TransformerException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
