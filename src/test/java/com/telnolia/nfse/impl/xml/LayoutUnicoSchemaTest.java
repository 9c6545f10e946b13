/*
 * Validates the example unified RPS against the XSD on disk, and checks that a misplaced element
 * makes validation throw.
 */
package com.telnolia.nfse.impl.xml;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * The example unified RPS validates against schema/G2KA/v1/layoutUnicoXml_v1.xsd, the schema
 * InvoiceValidatorServiceImpl applies to each incoming RPS; with a tag out of place it does not.
 */
public class LayoutUnicoSchemaTest {

	private static String exemplo() throws Exception {
		return IOUtils.toString(LayoutUnicoSchemaTest.class.getResourceAsStream("/layoutunico/rps_exemplo.xml"), StandardCharsets.UTF_8);
	}

	private static void validar(final String rps) throws Exception {
		// The schema is read from the file system under the basedir property, which Maven's test
		// runner sets to the project folder, or under the working folder when that property is
		// unset. A new validator is built on every call.
		final Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(new File(System.getProperty("basedir", "."), "schema/G2KA/v1/layoutUnicoXml_v1.xsd")).newValidator();
		// Throws SAXException on the first schema error, which the second test expects.
		validator.validate(new StreamSource(new StringReader(rps)));
	}

	@Test
	public void exemploValida() throws Exception {
		validar(exemplo());
	}

	@Test(expected = SAXException.class)
	public void tagForaDoLugarNaoValida() throws Exception {
		// A tomador's tag, Cpf, in the prestador's group L.
		validar(exemplo().replace("<InscricaoMunicipal>1234567</InscricaoMunicipal>", "<InscricaoMunicipal>1234567</InscricaoMunicipal><Cpf>12345678909</Cpf>"));
	}
}
