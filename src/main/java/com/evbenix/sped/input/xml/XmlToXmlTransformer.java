/*
 * A single static helper: it loads a stylesheet from the classpath, compiles it, sets the output
 * encoding and returns the transformed bytes.
 */
package com.evbenix.sped.input.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Applies an XSL stylesheet from the classpath to an XML document.
 */
public final class XmlToXmlTransformer {

	private XmlToXmlTransformer() {
	}

	/**
	 * The document transformed by the stylesheet named (a classpath resource), written in the
	 * given encoding.
	 */
	public static byte[] convertUsingXSL(byte[] xml, String xslName, String encoding) throws TransformerException {
		InputStream xsl = XmlToXmlTransformer.class.getClassLoader().getResourceAsStream(xslName);
		// A missing resource becomes a TransformerException naming it, rather than a null stream
		// passed to the factory.
		if (xsl == null) {
			throw new TransformerException("XSL nao encontrado: " + xslName);
		}
		// A new Transformer is compiled on each call, so no transformer state is shared between
		// calls.
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
		// Only the output encoding is set; the input's encoding comes from the XML bytes
		// themselves.
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		transformer.transform(new StreamSource(new ByteArrayInputStream(xml)), new StreamResult(output));
		return output.toByteArray();
	}
}
