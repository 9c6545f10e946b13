/*
 * Helpers for tests that apply FreeMarker maps to XML bytes and read or cut the results with
 * XPath. aplicar parses the source into a namespace-aware DOM, adds it, the raw text and an empty
 * config map to a copy of the caller's model, and renders the map. xpath and recortar reparse the
 * bytes on every call. serializar writes a node back without an XML declaration, so the result can
 * be fed to the next map.
 */
package com.telnolia.nfse.impl.xml;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.Version;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The tests' way to apply the supplier configuration's maps as TransformerServiceImpl does
 * (FreeMarker 2.3.20; doc, docAsString and config added to the caller's data model) and to read
 * documents with its XPath expressions as the workers do; the server's own classes need the
 * framework that is not in the build yet.
 */
public final class Mapas {

	private Mapas() {
	}

	public static byte[] aplicar(final byte[] fonte, final String mapa, final Map<String, Object> modelo) throws Exception {
		final Configuration freemarker = new Configuration(new Version(2, 3, 20));
		// The loader is empty: the template is built straight from the map's text, so an include
		// or import inside a map finds no template.
		freemarker.setTemplateLoader(new StringTemplateLoader());
		final Map<String, Object> dados = new HashMap<>(modelo);
		dados.put("doc", documento(fonte));
		// Drops each XML declaration, so "<?xml version="1.0"?><a/>" becomes "<a/>" and a map can
		// embed the text inside another document.
		dados.put("docAsString", new String(fonte, Charset.defaultCharset()).replaceAll("\\<\\?xml(.+?)\\?\\>", ""));
		// Always empty, so a map that reads config values gets none here.
		dados.put("config", new HashMap<String, String>());
		final StringWriter saida = new StringWriter();
		new Template("mapa", new StringReader(mapa), freemarker).process(dados, saida);
		return saida.toString().getBytes(Charset.defaultCharset());
	}

	public static Document documento(final byte[] xml) throws Exception {
		final DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the local-name() tests in the XPath expressions see the
		// elements' local names.
		fabrica.setNamespaceAware(true);
		return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The text of the expression's first match, "" when nothing matches. */
	public static String xpath(final byte[] xml, final String expressao) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expressao, documento(xml));
	}

	/** The expression's first match as a document of its own, as the workers cut an answer out. */
	public static byte[] recortar(final byte[] xml, final String expressao) throws Exception {
		return serializar((Node) XPathFactory.newInstance().newXPath().evaluate(expressao, documento(xml), XPathConstants.NODE));
	}

	public static byte[] serializar(final Node no) throws Exception {
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		final StringWriter saida = new StringWriter();
		transformer.transform(new DOMSource(no), new StreamResult(saida));
		return saida.toString().getBytes(Charset.defaultCharset());
	}
}
