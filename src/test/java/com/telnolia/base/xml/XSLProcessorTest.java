/*
 * Writes stylesheets to temporary files and runs XSLProcessor.XSL on XML strings with a Properties
 * object, checking the text result.
 */
package com.telnolia.base.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class XSLProcessorTest {

	@Test
	public void transformaComElementosDeExtensao() throws Exception {
		File dados = File.createTempFile("dados", ".txt");
		Files.write(dados.toPath(), "NFS-e".getBytes("ISO-8859-1"));
		File xsl = File.createTempFile("teste", ".xsl");
		// Uses the Xalan extension elements of XSLFunctions. setVariable stores the rps number,
		// getProperty reads from the Properties passed to XSL, getVariable reads the number back,
		// and encodeToBase64 encodes the data file.
		Files.write(xsl.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
				+ " xmlns:fn='xalan://com.telnolia.base.xml.XSLFunctions' extension-element-prefixes='fn'>"
				+ "<xsl:output method='text'/>"
				+ "<xsl:template match='/'>"
				+ "<fn:setVariable name='numero'><xsl:value-of select='rps/numero'/></fn:setVariable>"
				+ "<fn:getProperty name='cidade'/>-<fn:getVariable name='numero'/>-<fn:encodeToBase64 file='"
				+ dados.getAbsolutePath() + "'/>"
				+ "</xsl:template></xsl:stylesheet>").getBytes("UTF-8"));

		Properties properties = new Properties();
		properties.setProperty("cidade", "3550308");
		String resultado = new XSLProcessor().XSL("<rps><numero>42</numero></rps>", xsl.getAbsolutePath(), properties);

		// The expected value is the property, the variable and the Base64 of the file's bytes,
		// joined by hyphens; trim drops whitespace around the text output.
		assertEquals("3550308-42-TkZTLWU=", resultado.trim());
	}

	@Test
	public void leEDevolveTextoNasCodificacoesDoDocumento() throws Exception {
		File xsl = File.createTempFile("saida", ".xsl");
		Files.write(xsl.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text' encoding='windows-1252'/>"
				+ "<xsl:template match='/'><xsl:value-of select='rps/cidade'/></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));

		XSLProcessor processor = new XSLProcessor();

		// The same text must come back whether the input declares no encoding or ISO-8859-1, even
		// though the output method names windows-1252.
		assertEquals("S\u00e3o Paulo", processor.XSL("<rps><cidade>S\u00e3o Paulo</cidade></rps>", xsl.getAbsolutePath(), new Properties()));
		assertEquals("S\u00e3o Paulo", processor.XSL("<?xml version='1.0' encoding='ISO-8859-1'?><rps><cidade>S\u00e3o Paulo</cidade></rps>",
				xsl.getAbsolutePath(), new Properties()));
	}
}
