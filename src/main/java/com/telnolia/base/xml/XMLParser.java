/*
 * Builds an XMLElement tree from XML text with a SAX reader and wraps the top-level element in an
 * XMLDoc. Each parse call creates its own parser instance, and its callbacks share three fields:
 * current (the element being filled), sbuffer (pending character data) and parserErrors.
 * startElement flushes any pending text into current, appends a new child and descends into it;
 * endElement flushes text and climbs back to the parent. The error callbacks only record messages,
 * and parse turns any recorded message into one SAXException once reader.parse returns.
 */
package com.telnolia.base.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLParser extends DefaultHandler implements EntityResolver, ErrorHandler
{

	// ------------------------------------ UTIL -------------------------------------//
	public static XMLDoc parse(File file) throws Exception
	{
		FileInputStream fis = new FileInputStream(file);
		return parse(fis);
	}

	public static XMLDoc parse(InputStream fis) throws Exception
	{
		// The whole stream is read into memory and closed. The bytes become text with the charset
		// the XML declaration names, UTF-8 when it names none, before parsing.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buf = new byte[32 * 1024];
		while ((len = fis.read(buf)) != -1)
		{
			baos.write(buf, 0, len);
		}
		fis.close();
		baos.close();
		// The bytes are first decoded as ISO-8859-1, one char per byte, only so the declaration
		// can be read; they are then decoded again with the charset it names.
		return parse(baos.toString(XMLUtil.getDeclaredEncoding(baos.toString("ISO-8859-1"))));
	}

	// -------------------------------------------------------------------------------//

	private XMLElement current;

	private StringBuffer parserErrors;

	private StringBuffer sbuffer = new StringBuffer();

	public static XMLDoc parse(String message) throws Exception
	{
		XMLParser p = new XMLParser();
		// Every occurrence of this spelling in the whole message is rewritten, element content
		// included, not just the declaration.
		message = XMLUtil.replace(message, "ISO8859-1", "ISO-8859-1");
		StringReader sr = new StringReader(message);

		InputSource source = new InputSource(sr);
		XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		reader.setFeature("http://xml.org/sax/features/validation", false);
		// Não resolve entidades externas
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		reader.setErrorHandler(p);
		reader.setContentHandler(p);
		// A nameless holder element is the root of the built tree, so the document element has a
		// parent to climb back to.
		p.current = new XMLElement("");
		p.parserErrors = new StringBuffer();
		reader.parse(source);

		sr.close();
		if (p.parserErrors.length() > 0)
		{
			throw new SAXException("Malformed XML Exception.\n" + message.substring(0, Math.min(80, message.length())) + "\n"
			                + p.parserErrors.toString());
		}

		Enumeration e = p.current.getElements();
		// This is the holder's first element child, the document element.
		XMLDoc doc = new XMLDoc((XMLElement) e.nextElement());

		// For Garbage Collection
		e = null;
		p.parserErrors = null;
		p.current = null;
		p.sbuffer = null;
		p = null;

		return doc;
	}

	public void characters(char ch[], int initial, int length) throws SAXException
	{
		sbuffer.append(ch, initial, length);
	}

	public void endElement(String nameSpaceURI, String localName, String qName)
	                throws SAXException
	{
		if (sbuffer.length() > 0)
		{
			// Text split over several characters calls is stored as one trimmed value, escaped by
			// addValue. Whitespace before a child tag leaves an empty string child: for "<a>
			// <b/></a>", a gets "" and then b.
			current.addValue(sbuffer.toString().trim());
			sbuffer.delete(0, sbuffer.length());
		}
		// After the document element closes, current is the holder again.
		current = current.getParent();
	}

	public void startElement(String nameSpaceURI, String localName, String qName,
	                Attributes attributes) throws SAXException
	{

		if (sbuffer.length() > 0)
		{
			current.addValue(sbuffer.toString().trim());
			sbuffer.delete(0, sbuffer.length());
		}

		XMLAttributeList attrList = new XMLAttributeList();

		for (int i = 0; i < attributes.getLength(); i++)
		{
			// The parser delivers unescaped attribute values; the XMLAttribute constructor escapes
			// them with XMLUtil.toValidXML.
			attrList.add(new XMLAttribute(attributes.getQName(i),
			                attributes.getType(i), attributes.getValue(i)));
		}

		XMLElement e = new XMLElement(qName, attrList);
		current.add(e);
		current = e;
	}

	public void error(SAXParseException exception) throws SAXException
	{
		parserErrors.append("Error: " + exception.getMessage() + "\n");
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		parserErrors.append("FatalError: " + exception.getMessage() + "\n");
	}

	public void warning(SAXParseException exception) throws SAXException
	{
		// Warnings are recorded too, so a warning alone makes parse throw.
		parserErrors.append("Warning: " + exception.getMessage() + "\n");
	}

}
