/*
 * Drives the city-hall stub through a full lot cycle using only the ABRASF configuration's maps.
 * Each request is built by a map from the previous answer and the shared model, wrapped by the
 * envelope map, and posted with the operation's SOAPAction. The answer is cut out with
 * XpathRetorno and normalised by the return map into a CodigoRetorno. One server and one parsed
 * configuration serve the whole class, so server state carries over between tests, while the
 * model, lot and NFS-e objects are new for each test.
 */
package com.telnolia.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbenix.nfse.model.to.LoteNFSeTO;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.to.EmitenteTO;
import com.telnolia.nfse.impl.util.QuebraLinhaUtil;
import com.telnolia.nfse.impl.xml.FornecedorAbrasfConfigTest;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.Mapas;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The city hall's stand-in against the ABRASF supplier configuration: the messages are built with
 * its maps and envelopes, sent over HTTP with its soap actions, and its return maps read the
 * answers. A Signature element stands in for the signer's.
 */
public class PrefeituraStubTest {

	/**
	 * Shared by all tests, so lots and NFS-e numbers issued by one test stay in the server for the
	 * next.
	 */
	private static PrefeituraStub stub;
	private static FornecedorXsdConfig config;
	/**
	 * JUnit builds a new instance per test, so these start empty each time. lote and nfse are put
	 * in the model by reference, so setting their fields later changes what the next map sees.
	 */
	private final Map<String, Object> modelo = new HashMap<>();
	private final LoteNFSeTO lote = new LoteNFSeTO();
	private final NFSeTO nfse = new NFSeTO();

	@BeforeClass
	public static void iniciar() throws Exception {
		stub = new PrefeituraStub(0);
		stub.iniciar();
		config = FornecedorAbrasfConfigTest.config();
	}

	@AfterClass
	public static void parar() {
		stub.parar();
	}

	public PrefeituraStubTest() {
		final EmitenteTO emitente = new EmitenteTO();
		// This is the CNPJ the RPS map writes as Prestador. The stub refuses a lot whose Rps
		// prestador differs from the lot's.
		emitente.setCnpj(11222333000181L);
		emitente.setInscricaoEstadual("1234567");
		emitente.setCodigoMunicipio(3106200);
		lote.setNumber(7);
		modelo.put("emitente", emitente);
		modelo.put("lote", lote);
		modelo.put("nfse", nfse);
	}

	@Test
	public void recebeOLoteEDevolveANfseNaConsulta() throws Exception {
		final byte[] recibo = enviarLote(rps("201"), true);
		assertEquals("0", codigo(recibo, config.getRecepcaoLote().getMapaRetorno()));
		// The protocol is kept on the model's lote for the later query maps.
		lote.setNumeroRecibo(Mapas.xpath(recibo, config.getRecepcaoLote().getXpathProtocolo()));

		final byte[] situacao = chamar(config.getConsultaSituacaoLote().getMapaEnvio(), config.getConsultaSituacaoLote().getSoapAction(),
				config.getConsultaSituacaoLote().getXpathRetorno(), Mapas.aplicar(recibo, config.getConsultaSituacaoLote().getMapa(), modelo));
		assertEquals("0", codigo(situacao, config.getConsultaSituacaoLote().getMapaRetorno()));

		final byte[] consulta = chamar(config.getConsultaLote().getMapaEnvio(), config.getConsultaLote().getSoapAction(),
				config.getConsultaLote().getXpathRetorno(), Mapas.aplicar(situacao, config.getConsultaLote().getMapa(), modelo));
		assertEquals("0", codigo(consulta, config.getConsultaLote().getMapaRetorno()));
		final String numero = Mapas.xpath(consulta, config.getNFSe().getXpathNumeroNFSe());
		assertTrue(numero.matches("\\d+"));
		assertEquals(8, Mapas.xpath(consulta, config.getNFSe().getXpathCodigoVerificacao()).length());
		// Cuts the CompNfse out and checks that its declaration is the one for RPS 201.
		assertEquals("201", Mapas.xpath(Mapas.recortar(consulta, config.getNFSe().getXpathNFSe()), "//*[local-name()='IdentificacaoRps']/*[local-name()='Numero']"));

		// The same RPS again: the lot ends in error E10 (duplicate), and the RPS query gives its NFS-e.
		lote.setNumeroRecibo(Mapas.xpath(enviarLote(rps("201"), true), config.getRecepcaoLote().getXpathProtocolo()));
		// The map is applied to the first lot's situation answer, which holds no protocol, yet the
		// expected code is 3. So the query takes the new receipt number from the model's lote, and
		// the duplicate lot ends in error.
		assertEquals("3", codigo(chamar(config.getConsultaLote().getMapaEnvio(), config.getConsultaLote().getSoapAction(),
				config.getConsultaLote().getXpathRetorno(), Mapas.aplicar(situacao, config.getConsultaLote().getMapa(), modelo)),
				config.getConsultaLote().getMapaRetorno()));
		final byte[] sincronismo = chamar(config.getSincronismo().getMapaEnvio(), config.getSincronismo().getSoapAction(),
				config.getSincronismo().getXpathRetorno(), Mapas.aplicar(rps("201"), config.getSincronismo().getMapa(), modelo));
		assertEquals("0", codigo(sincronismo, config.getSincronismo().getMapaRetorno()));
		// The RPS query finds the NFS-e issued in the first lot, with the same number.
		assertEquals(numero, Mapas.xpath(sincronismo, config.getNFSe().getXpathNumeroNFSe()));

		nfse.setNumeroNFSe(Long.valueOf(numero));
		assertEquals("0", codigo(cancelar(), config.getCancelamento().getMapaRetorno()));
	}

	@Test
	public void recusaLoteSemAssinatura() throws Exception {
		final byte[] recibo = enviarLote(rps("202"), false);
		assertEquals("2", codigo(recibo, config.getRecepcaoLote().getMapaRetorno()));
		// The refused lot comes back as code 2, and the stub's own code survives as
		// CodigoErroRetornoOriginal.
		assertEquals("E172", Mapas.xpath(Mapas.aplicar(recibo, config.getRecepcaoLote().getMapaRetorno(), modelo), "//CodigoErroRetornoOriginal"));
	}

	@Test
	public void cancelamentoDeNumeroDesconhecidoDaErro() throws Exception {
		nfse.setNumeroNFSe(999999L);
		// 999999 is far above the numbers the stub has issued, which count up from 1, so it is
		// unknown and the cancellation is refused with E78.
		final byte[] resposta = Mapas.aplicar(cancelar(), config.getCancelamento().getMapaRetorno(), modelo);
		assertEquals("2", Mapas.xpath(resposta, "//CodigoRetorno"));
		assertEquals("E78", Mapas.xpath(resposta, "//CodigoErroRetornoOriginal"));
	}

	/** The example unified RPS with the number given, through the RPS map. */
	private byte[] rps(final String numero) throws Exception {
		modelo.put("quebraLinhaUtil", new QuebraLinhaUtil(config.getRps().getQuebraLinha()));
		final String exemplo = IOUtils.toString(getClass().getResourceAsStream("/layoutunico/rps_exemplo.xml"), StandardCharsets.UTF_8);
		// Every <Numero>101</Numero> in the example is replaced, giving the RPS a new identity.
		// The same number sent twice is then a duplicate.
		return Mapas.aplicar(exemplo.replace("<Numero>101</Numero>", "<Numero>" + numero + "</Numero>").getBytes(StandardCharsets.UTF_8),
				config.getRps().getMapa(), modelo);
	}

	private byte[] enviarLote(final byte[] rps, final boolean assinado) throws Exception {
		byte[] dados = Mapas.aplicar(rps, config.getLote().getMapa(), modelo);
		if (assinado) {
			// The Signature goes under the configuration's TagAssinaturaPai. The stub looks for it
			// as a direct child of EnviarLoteRpsEnvio and answers E172 without it.
			dados = assinar(dados, config.getLote().getTagAssinaturaPai());
		}
		return chamar(config.getRecepcaoLote().getMapaEnvio(), config.getRecepcaoLote().getSoapAction(), config.getRecepcaoLote().getXpathRetorno(), dados);
	}

	private byte[] cancelar() throws Exception {
		final byte[] entrada = "<Envio><CANCELAMENTO><Cnpj>11222333000181</Cnpj><NumeroNFSE>1</NumeroNFSE></CANCELAMENTO></Envio>".getBytes(StandardCharsets.UTF_8);
		// The fixed input is mapped, then signed under Pedido; the stub accepts a Signature
		// anywhere in the request.
		final byte[] pedido = assinar(Mapas.aplicar(entrada, config.getCancelamento().getMapa(), modelo), "Pedido");
		return chamar(config.getCancelamento().getMapaEnvio(), config.getCancelamento().getSoapAction(), config.getCancelamento().getXpathRetorno(), pedido);
	}

	/** Appends a Signature to the element named pai, as the signer would. */
	private static byte[] assinar(final byte[] xml, final String pai) throws Exception {
		final Document documento = Mapas.documento(xml);
		final Element assinatura = documento.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
		assinatura.appendChild(documento.createElementNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue")).setTextContent("c3R1Yg==");
		// Takes the first element with that local name, in any namespace; such an element must
		// exist in the document.
		documento.getElementsByTagNameNS("*", pai).item(0).appendChild(assinatura);
		return Mapas.serializar(documento);
	}

	/** Wraps the message in the envelope, posts it with the soap action, and cuts the answer out with XpathRetorno. */
	private byte[] chamar(final String envelope, final String soapAction, final String xpathRetorno, final byte[] mensagem) throws Exception {
		final HttpURLConnection conexao = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.getPorta() + "/nfse").openConnection();
		conexao.setDoOutput(true);
		conexao.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
		conexao.setRequestProperty("SOAPAction", soapAction);
		try (OutputStream saida = conexao.getOutputStream()) {
			saida.write(Mapas.aplicar(mensagem, envelope, modelo));
		}
		// The stub answers a SOAP fault with status 500, so a refused envelope or a mismatched
		// SOAPAction fails here rather than in the code check.
		assertEquals(200, conexao.getResponseCode());
		try (InputStream entrada = conexao.getInputStream()) {
			return Mapas.recortar(IOUtils.toByteArray(entrada), xpathRetorno);
		}
	}

	private String codigo(final byte[] resposta, final String mapaRetorno) throws Exception {
		// The return map turns each operation's answer into a common CodigoRetorno: 0 on success,
		// 2 for a refusal and 3 for a lot processed with error, as these tests expect.
		return Mapas.xpath(Mapas.aplicar(resposta, mapaRetorno, modelo), "//CodigoRetorno");
	}
}
