package com.evbenix.nfse.retorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbenix.nfse.BancoDeTesteNFSe;
import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.CancelamentoNFSeTO;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.ParametroEmitente;
import com.evbenix.sped.model.RetornoDocumentoDB;
import com.evbenix.sped.model.TipoDocumentoIntegracao;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.DocumentoIntegracaoStatus;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.TipoAmbiente;
import com.evbenix.sped.model.status.TipoRetornoCancelamento;
import com.evbenix.sped.model.status.TipoRetornoDocumento;
import com.evbenix.sped.model.to.EmitenteTO;
import com.evbenix.sped.model.to.FilaTO;
import com.evbenix.sped.retorno.RetornoFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Each form of return, as RetornoFactory picks it by the emitter's parameters, for a saved NFS-e
 * (the unified layout, CONFIG UTILIZA_RETORNO_UNIFICADO).
 */
public class RetornoFactoryTest {

	private static final File PASTA = new File("retornos");
	private static FilaTO fila;
	private static int emitentes = 1;

	@BeforeClass
	public static void banco() throws Exception {
		BancoDeTesteNFSe.preparar();
		FileUtils.deleteDirectory(PASTA);
		fila = new FilaTO();
		fila.setCodigo(7);
		fila.setPastaRetorno(PASTA.getAbsolutePath());
		JPAUtil.inserir(fila);
	}

	@Test
	public void xmlNaPastaDeRetornoDaFila() throws Exception {
		ParametroEmitente parametro = new ParametroEmitente();
		parametro.setTipoRetornoDocumento(TipoRetornoDocumento.XML);
		RetornoFactory.getRetornoDocumento(salvarNFSe(parametro, 10L, DocumentoStatus.AUTORIZADA, "Autorizada"), false).run();

		Document xml = lerXml(new File(PASTA, "10_1.xml"));
		assertEquals("777", valor(xml, "NumeroNFSe"));
		assertEquals("AUTORIZADA", valor(xml, "DescricaoStatus"));
	}

	@Test
	public void rpsRejeitadoVoltaComOMotivo() throws Exception {
		RetornoFactory.getRetornoDocumento(salvarNFSe(new ParametroEmitente(), 11L, DocumentoStatus.REJEITADA, "E10 - RPS já informado"), false)
				.run();

		Document xml = lerXml(new File(PASTA, "11_1.xml"));
		assertEquals("200", valor(xml, "CodigoStatus"));
		assertEquals("E10 - RPS já informado", valor(xml, "Motivo"));
	}

	@Test
	public void scriptRodaNoBancoDoErp() throws Exception {
		try (Connection con = DriverManager.getConnection(BancoDeTesteNFSe.URL, "postgres", ""); Statement st = con.createStatement()) {
			st.execute("create table erp_retorno (numero varchar(20), nfse varchar(20), status varchar(30), motivo varchar(100))");
			ParametroEmitente parametro = new ParametroEmitente();
			parametro.setTipoRetornoDocumento(TipoRetornoDocumento.SCRIPT);
			parametro.setScriptRetornoAutorizada("insert into erp_retorno values ('{numeroRPs}', '{numeroNFSe}', '{descricaoStatus}', '{motivo}')");
			parametro.setUrlErp(BancoDeTesteNFSe.URL);
			parametro.setUsuarioErp("postgres");
			parametro.setSenhaErp("");
			RetornoFactory.getRetornoDocumento(salvarNFSe(parametro, 12L, DocumentoStatus.AUTORIZADA, "Autorizada"), false).run();

			ResultSet rs = st.executeQuery("select nfse, status, motivo from erp_retorno where numero = '12'");
			assertTrue(rs.next());
			assertEquals("777", rs.getString(1));
			assertEquals("AUTORIZADA", rs.getString(2));
			assertEquals("Autorizada", rs.getString(3));
		}
	}

	@Test
	public void urlChamadaNoErp() throws Exception {
		BlockingQueue<String> chamadas = new ArrayBlockingQueue<String>(1);
		HttpServer erp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		erp.createContext("/retorno", troca -> {
			chamadas.add(troca.getRequestMethod() + " " + troca.getRequestURI().getQuery());
			troca.sendResponseHeaders(200, -1);
			troca.close();
		});
		erp.start();
		try {
			ParametroEmitente parametro = new ParametroEmitente();
			parametro.setTipoRetornoDocumento(TipoRetornoDocumento.URL);
			parametro.setMetodoRequisicaoHttp("GET");
			parametro.setUrlRetornoAutorizada("http://127.0.0.1:" + erp.getAddress().getPort()
					+ "/retorno?rps={numeroRPs}&nfse={numeroNFSe}&motivo={motivo}");
			RetornoFactory.getRetornoDocumento(salvarNFSe(parametro, 13L, DocumentoStatus.AUTORIZADA, "Emitida na prefeitura"), false).run();

			assertEquals("GET rps=13&nfse=777&motivo=Emitida na prefeitura", chamadas.poll(5, TimeUnit.SECONDS));
		} finally {
			erp.stop(0);
		}
	}

	@Test
	public void cancelamentoNaTabelaRetdoc() throws Exception {
		ParametroEmitente parametro = new ParametroEmitente();
		parametro.setTipoRetornoCancelamento(TipoRetornoCancelamento.TEXTO_DB);
		NFSe nfse = salvarNFSe(parametro, 14L, DocumentoStatus.CANCELADO, "Cancelada");
		CancelamentoNFSeTO cancelamento = new CancelamentoNFSeTO();
		cancelamento.setChave(nfse.getChave());
		cancelamento.setDocumento(nfse);
		cancelamento.setEmitente(nfse.getEmitente());
		cancelamento.setFila(fila);
		cancelamento.setStatus(CancelamentoStatus.CANCELAMENTO_AUTORIZADO);
		cancelamento.setMotivo("Servico nao prestado");
		cancelamento.setProtocolo("CANC-99");
		cancelamento.setTipoAmbiente(TipoAmbiente.HOMOLOGACAO.getCode());
		cancelamento.setDataRecebimento(new Date());
		JPAUtil.inserir(cancelamento);

		RetornoFactory.getRetornoCancelamento(JPAUtil.buscar(CancelamentoNFSeTO.class, nfse.getChave())).run();

		RetornoDocumentoDB retdoc = AbstractDAOFactory.getFactory().getRetornoDAO().getRetornoByChave(nfse.getChave(),
				TipoDocumentoIntegracao.CANCELAMENTO);
		assertEquals(Long.valueOf(14L), retdoc.getNfeInicial());
		assertEquals(DocumentoIntegracaoStatus.NAO_LIDO, retdoc.getStatus());
		assertTrue(retdoc.getRetorno(), retdoc.getRetorno().contains("MOTIVO|Servico nao prestado\r\n"));
		assertTrue(retdoc.getRetorno(), retdoc.getRetorno().endsWith("PROTOCOLOCANCELAMENTO|CANC-99"));
	}

	/**
	 * Saves an NFS-e (RPS series 001, NFS-e 777) of a new emitter with the parameters, and reads it
	 * back.
	 */
	private static NFSe salvarNFSe(ParametroEmitente parametro, long numero, DocumentoStatus status, String motivo) {
		parametro.setTipoAmbiente(TipoAmbiente.HOMOLOGACAO);
		EmitenteTO emitente = new EmitenteTO();
		emitente.setCodigo(++emitentes);
		emitente.setCnpj(1234567000195L);
		emitente.setInscricaoEstadual("12345");
		emitente.setCodigoMunicipio(3550308);
		emitente.setUf((byte) 35);
		emitente.setAtivo(true);
		emitente.setParametro(parametro);
		JPAUtil.inserir(emitente);

		NFSeTO nfse = new NFSeTO();
		nfse.setChave("3524-050123456700019500001" + String.format("%015d", numero));
		nfse.setEmitente(emitente);
		nfse.setFila(fila);
		nfse.setNumeroDocumento(numero);
		nfse.setSerie("001");
		nfse.setStatus(status);
		nfse.setMotivo(motivo);
		nfse.setAmbiente(TipoAmbiente.HOMOLOGACAO.getCode());
		nfse.setDataEmissao(new Date());
		nfse.setNumeroNFSe(777L);
		JPAUtil.inserir(nfse);
		return ((NFSeDAO) AbstractDAOFactory.getFactory().getDocumentoDAO()).getDocumento(nfse.getChave(), emitente);
	}

	private static Document lerXml(File arquivo) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(arquivo);
	}

	private static String valor(Document xml, String tag) {
		return xml.getElementsByTagName(tag).item(0).getTextContent();
	}
}
