/*
 * validate compiles the schema file and checks the bytes against it, reporting through
 * ValidationResult instead of throwing.
 */
package com.telnolia.fw.impl.xml;

import com.telnolia.fw.ValidationResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Validates documents against an XML schema file.
 */
public final class XMLSchema {

	private XMLSchema() {
	}

	/**
	 * Invalid, with the parser's message, when the document breaks the schema or cannot be read.
	 */
	public static ValidationResult validate(String schemaFileName, byte[] xml) {
		ValidationResult result = new ValidationResult();
		try {
			// The schema is compiled again on every call, and a relative file name resolves
			// against the working directory. A missing or broken schema file also throws
			// SAXException, so it is reported as an invalid document carrying that message.
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(schemaFileName)).newValidator()
					.validate(new StreamSource(new ByteArrayInputStream(xml)));
		} catch (SAXException | IOException e) {
			result.setInvalid();
			result.setMessage(e.getMessage());
		}
		return result;
	}
}
