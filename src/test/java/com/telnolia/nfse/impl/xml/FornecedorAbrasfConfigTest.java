/*
 * Checks the ABRASF supplier configuration in two ways. The SQL creation script must carry, as a
 * quoted literal, exactly the XML resource. The configuration parsed from that resource must give
 * the expected encoding, signature settings and XPath, and an RPS map that turns the example
 * unified RPS into the city's Rps. config() is also how other tests, such as the city-hall stub
 * test, get the parsed configuration.
 */
package com.telnolia.nfse.impl.xml;

import static org.junit.Assert.assertEquals;

import com.evbenix.sped.model.to.EmitenteTO;
import com.evbenix.sped.model.to.FornecedorXsdTO;
import com.telnolia.nfse.impl.model.SignatureType;
import com.telnolia.nfse.impl.util.QuebraLinhaUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The ABRASF supplier configuration: the SQL registers the document as it is, the document
 * unmarshals through FornecedorXsdConfigFactory, and its RPS map turns the example unified RPS
 * into the city's RPS with the data model IssueInvoiceConsumerImpl gives it.
 */
public class FornecedorAbrasfConfigTest {

	public static final String CONFIG = "/fornecedor/abrasf/FornecedorXsdConfig.xml";

	/**
	 * Reads the configuration from the classpath resource through the factory, passing the
	 * resource bytes as the xslmap field.
	 */
	public static FornecedorXsdConfig config() throws Exception {
		final FornecedorXsdTO fornecedor = new FornecedorXsdTO();
		fornecedor.setId(1);
		fornecedor.setDescricao("ABRASF 2.02");
		fornecedor.setXslmap(IOUtils.toByteArray(FornecedorAbrasfConfigTest.class.getResourceAsStream(CONFIG)));
		return FornecedorXsdConfigFactory.getConfig(fornecedor);
	}

	@Test
	public void sqlRegistraODocumento() throws Exception {
		final String sql = IOUtils.toString(getClass().getResourceAsStream("/criacao/fornecedor_abrasf.sql"), StandardCharsets.UTF_8);
		// The literal runs from the first "'<?xml" to the first "');", keeping the closing quote.
		// The outer quotes are then cut, and each doubled quote (SQL's escape) becomes one, so
		// 'it''s' compares as it's. The script must have no "');" before the literal ends.
		final String literal = sql.substring(sql.indexOf("'<?xml"), sql.indexOf("');") + 1);
		assertEquals(IOUtils.toString(getClass().getResourceAsStream(CONFIG), StandardCharsets.UTF_8),
				literal.substring(1, literal.length() - 1).replace("''", "'"));
	}

	@Test
	public void mapaDoRpsGeraORpsDaPrefeitura() throws Exception {
		final FornecedorXsdConfig config = config();
		assertEquals("UTF-8", config.getEncoding());
		assertEquals(SignatureType.RSA_SHA1, config.getRps().getTipoAssinatura());
		assertEquals("InfDeclaracaoPrestacaoServico", config.getRps().getTagAssinatura());
		assertEquals("Rps", config.getRps().getTagAssinaturaPai());
		assertEquals("//*[local-name()='CompNfse']", config.getNFSe().getXpathNFSe());

		final EmitenteTO emitente = new EmitenteTO();
		emitente.setCnpj(11222333000181L);
		final Map<String, Object> modelo = new HashMap<>();
		modelo.put("emitente", emitente);
		// The map reads emitente, whose CNPJ comes out as the Prestador's (checked below), and
		// quebraLinhaUtil, built from the configuration's line-break setting.
		modelo.put("quebraLinhaUtil", new QuebraLinhaUtil(config.getRps().getQuebraLinha()));
		final byte[] rps = Mapas.aplicar(IOUtils.toByteArray(getClass().getResourceAsStream("/layoutunico/rps_exemplo.xml")),
				config.getRps().getMapa(), modelo);

		final String inf = "/*[local-name()='Rps']/*[local-name()='InfDeclaracaoPrestacaoServico']";
		assertEquals("rps101", Mapas.xpath(rps, inf + "/@Id"));
		assertEquals("101A11", Mapas.xpath(rps, inf + "/*[local-name()='Rps']/*[local-name()='IdentificacaoRps']"));
		assertEquals("2026-12-15", Mapas.xpath(rps, inf + "/*[local-name()='Competencia']"));
		assertEquals("Suporte tecnico & manutencao|Periodo: 11/2026", Mapas.xpath(rps, "//*[local-name()='Discriminacao']"));
		assertEquals("1", Mapas.xpath(rps, "//*[local-name()='ExigibilidadeISS']"));
		assertEquals("11222333000181", Mapas.xpath(rps, inf + "/*[local-name()='Prestador']//*[local-name()='Cnpj']"));
		// The Tomador's CNPJ is not in the model, so it comes from the example RPS itself.
		assertEquals("11444777000161", Mapas.xpath(rps, inf + "/*[local-name()='Tomador']//*[local-name()='Cnpj']"));
		assertEquals("financeiro@cliente.example", Mapas.xpath(rps, "//*[local-name()='Contato']/*[local-name()='Email']"));
	}
}
