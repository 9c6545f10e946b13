/*
 * Each case saves a new emitter with its own ParametroEmitente and an NFS-e read back through the
 * DAO. It then asks RetornoFactory for the return, runs it, and looks where the return landed: an
 * XML or text file in the queue's folder, rows in a table of the test database acting as the
 * ERP's, GET calls to a local HttpServer, or the retdoc row. All cases share the static fila, the
 * emitentes counter and the UTILIZA_RETORNO_UNIFICADO config. Cases switch that config off only
 * inside try blocks whose finally switches it back on and reloads ConfigCache.
 * BancoDeTesteNFSe.preparar must run before any insert, which banco() ensures.
 */
package com.evbenix.nfse.retorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbenix.cache.ConfigCache;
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
import java.io.IOException;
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
 * (the unified layout, CONFIG UTILIZA_RETORNO_UNIFICADO, unless a case turns it off).
 */
public class RetornoFactoryTest {

	/**
	 * Resolved against the working directory; banco() gives the queue its absolute path, so the
	 * factory writes exactly where lerXml and PASTA.list read.
	 */
	private static final File PASTA = new File("retornos");
	private static FilaTO fila;
	/**
	 * salvarNFSe pre-increments this, so the first emitter gets code 2 and no two cases share an
	 * emitter or its parameters.
	 */
	private static int emitentes = 1;

	@BeforeClass
	public static void banco() throws Exception {
		BancoDeTesteNFSe.preparar();
		// Clearing files left by an earlier run keeps the file counts in cancelamentoDeRpsSemSerie
		// exact; commons-io returns quietly when the folder is missing.
		FileUtils.deleteDirectory(PASTA);
		fila = new FilaTO();
		fila.setCodigo(7);
		fila.setPastaRetorno(PASTA.getAbsolutePath());
		// Inserted once; every NFS-e and cancellation saved afterwards points to this queue.
		JPAUtil.inserir(fila);
	}

	@Test
	public void xmlNaPastaDeRetornoDaFila() throws Exception {
		ParametroEmitente parametro = new ParametroEmitente();
		parametro.setTipoRetornoDocumento(TipoRetornoDocumento.XML);
		// The written file's name begins with the RPS number passed to salvarNFSe, here 10.
		RetornoFactory.getRetornoDocumento(salvarNFSe(parametro, 10L, DocumentoStatus.AUTORIZADA, "Autorizada"), false).run();

		Document xml = lerXml(new File(PASTA, "10_1.xml"));
		// 777 is the NFS-e number salvarNFSe gives every document.
		assertEquals("777", valor(xml, "NumeroNFSe"));
		assertEquals("AUTORIZADA", valor(xml, "DescricaoStatus"));
	}

	@Test
	public void rpsRejeitadoVoltaComOMotivo() throws Exception {
		// A bare ParametroEmitente, with no return type set, is expected to give the same kind of
		// XML file as TipoRetornoDocumento.XML.
		RetornoFactory.getRetornoDocumento(salvarNFSe(new ParametroEmitente(), 11L, DocumentoStatus.REJEITADA, "E10 - RPS já informado"), false)
				.run();

		Document xml = lerXml(new File(PASTA, "11_1.xml"));
		assertEquals("200", valor(xml, "CodigoStatus"));
		// The reason saved with the NFS-e comes back unchanged, accent included.
		assertEquals("E10 - RPS já informado", valor(xml, "Motivo"));
	}

	@Test
	public void scriptRodaNoBancoDoErp() throws Exception {
		// The ERP connection uses the same database, URL and user as the test, so the rows the
		// script writes can be read right here.
		try (Connection con = DriverManager.getConnection(BancoDeTesteNFSe.URL, "postgres", ""); Statement st = con.createStatement()) {
			st.execute("create table erp_retorno (numero varchar(20), nfse varchar(20), status varchar(30), motivo varchar(100))");
			ParametroEmitente parametro = new ParametroEmitente();
			parametro.setTipoRetornoDocumento(TipoRetornoDocumento.SCRIPT);
			// Each brace placeholder is replaced by a value of the NFS-e; the quotes around them
			// belong to the script itself.
			parametro.setScriptRetornoAutorizada("insert into erp_retorno values ('{numeroRPs}', '{numeroNFSe}', '{descricaoStatus}', '{motivo}')");
			parametro.setUrlErp(BancoDeTesteNFSe.URL);
			parametro.setUsuarioErp("postgres");
			parametro.setSenhaErp("");
			RetornoFactory.getRetornoDocumento(salvarNFSe(parametro, 12L, DocumentoStatus.AUTORIZADA, "Autorizada"), false).run();

			// {numeroRPs} became the RPS number, 12.
			ResultSet rs = st.executeQuery("select nfse, status, motivo from erp_retorno where numero = '12'");
			assertTrue(rs.next());
			assertEquals("777", rs.getString(1));
			assertEquals("AUTORIZADA", rs.getString(2));
			// The status is written as the enum name, while motivo is the text saved with the
			// NFS-e.
			assertEquals("Autorizada", rs.getString(3));
		}
	}

	@Test
	public void urlChamadaNoErp() throws Exception {
		// Room for one call only: a second call would make add throw inside the handler.
		BlockingQueue<String> chamadas = new ArrayBlockingQueue<String>(1);
		HttpServer erp = erp(chamadas);
		try {
			// Only the authorised URL is set, so the case checks that an AUTORIZADA NFS-e picks
			// that one.
			ParametroEmitente parametro = url("http://127.0.0.1:" + erp.getAddress().getPort()
					+ "/retorno?rps={numeroRPs}&nfse={numeroNFSe}&motivo={motivo}", null, null);
			RetornoFactory.getRetornoDocumento(salvarNFSe(parametro, 13L, DocumentoStatus.AUTORIZADA, "Emitida na prefeitura"), false).run();

			// The raw query shows spaces sent as %20; poll returns null after five seconds, so a
			// missing call fails the assertion instead of hanging.
			assertEquals("GET rps=13&nfse=777&motivo=Emitida%20na%20prefeitura", chamadas.poll(5, TimeUnit.SECONDS));
		} finally {
			// In finally so the port is freed even when an assertion fails.
			erp.stop(0);
		}
	}

	@Test
	public void cancelamentoNaTabelaRetdoc() throws Exception {
		ParametroEmitente parametro = new ParametroEmitente();
		// TEXTO_DB stores the cancellation return as text in the retdoc table instead of a file.
		parametro.setTipoRetornoCancelamento(TipoRetornoCancelamento.TEXTO_DB);
		NFSe nfse = salvarNFSe(parametro, 14L, DocumentoStatus.CANCELADO, "Cancelada");

		RetornoFactory.getRetornoCancelamento(cancelar(nfse, "Servico nao prestado")).run();

		// The row is found by the NFS-e's chave together with the CANCELAMENTO type.
		RetornoDocumentoDB retdoc = AbstractDAOFactory.getFactory().getRetornoDAO().getRetornoByChave(nfse.getChave(),
				TipoDocumentoIntegracao.CANCELAMENTO);
		// getNfeInicial carries the RPS number, 14.
		assertEquals(Long.valueOf(14L), retdoc.getNfeInicial());
		assertEquals(DocumentoIntegracaoStatus.NAO_LIDO, retdoc.getStatus());
		// The text is made of KEY|value lines ended by CRLF, with the protocol line last and no
		// line break after it.
		assertTrue(retdoc.getRetorno(), retdoc.getRetorno().contains("MOTIVO|Servico nao prestado\r\n"));
		assertTrue(retdoc.getRetorno(), retdoc.getRetorno().endsWith("PROTOCOLOCANCELAMENTO|CANC-99"));
	}

	@Test
	public void scriptComMotivoLivreOuSemScriptOuSemMotivo() throws Exception {
		try (Connection con = DriverManager.getConnection(BancoDeTesteNFSe.URL, "postgres", ""); Statement st = con.createStatement()) {
			// One row per script run; reading them ordered by numero later makes any missing or
			// extra row show.
			st.execute("create table erp_motivo (numero varchar(20), motivo varchar(100), ibge varchar(7))");
			// The unified script carries every placeholder and is given to the authorised,
			// rejected and cancelled cases alike.
			String unificado = "insert into erp_motivo values ('{numeroRPs}', '{motivo}', '{codigoMunicipioIBGE}')";
			// no script for rejections nor for cancellations: nothing to run
			NFSe semScript = salvarNFSe(script(unificado, null, null), 15L, DocumentoStatus.REJEITADA, "Rejeitada");
			RetornoFactory.getRetornoDocumento(semScript, false).run();
			RetornoFactory.getRetornoCancelamento(cancelar(semScript, "Servico nao prestado")).run();
			// Case 16: the emitter has no municipality, so {codigoMunicipioIBGE} must become an
			// empty string, and the single backslash in the reason must reach the row unchanged.
			RetornoFactory.getRetornoDocumento(semMunicipio(salvarNFSe(script(unificado, null, null), 16L, DocumentoStatus.AUTORIZADA, "Cnpj\\Cpf conferido")),
					false).run();
			// Case 17: the NFS-e's own reason is empty, so the row must take the cancellation's
			// reason, with its $ and comma kept as they are.
			RetornoFactory.getRetornoCancelamento(cancelar(semMunicipio(salvarNFSe(script(null, null, unificado), 17L, DocumentoStatus.CANCELADO, "")),
					"Cobrado R$ 10,00 a mais")).run();
			// With unified returns off, the per-status scripts below insert only number and
			// reason, so their ibge column stays null.
			retornoUnificado(false);
			try {
				RetornoFactory.getRetornoDocumento(salvarNFSe(script(null, "insert into erp_motivo (numero, motivo) values ('{numeroRPs}', '{motivo}')", null),
						18L, DocumentoStatus.REJEITADA, "Valor R$ 10,00 divergente"), false).run();
				// This script spells {numeroRps} with a lower-case s and the cancellation has a
				// null reason; row 19 still expects the number filled in and an empty reason.
				RetornoFactory.getRetornoCancelamento(cancelar(salvarNFSe(script(null, null, "insert into erp_motivo (numero, motivo) values ('{numeroRps}', '{motivo}')"),
						19L, DocumentoStatus.CANCELADO, ""), null)).run();
			} finally {
				// Restored in finally so later cases run with unified returns on.
				retornoUnificado(true);
			}

			ResultSet rs = st.executeQuery("select numero, motivo, ibge from erp_motivo order by numero");
			String linhas = "";
			while (rs.next()) {
				linhas += rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "\n";
			}
			// No row 15 means the rejected and the cancelled case 15 ran nothing; rows 16 and 17
			// hold empty ibge strings, while rows 18 and 19 hold null.
			assertEquals("16|Cnpj\\Cpf conferido|\n17|Cobrado R$ 10,00 a mais|\n18|Valor R$ 10,00 divergente|null\n19||null\n", linhas);
		}
	}

	@Test
	public void urlComMotivoLivreOuSemUrlOuSemMotivo() throws Exception {
		// Up to five calls may queue; the handler thread adds them and the test polls them in
		// arrival order.
		BlockingQueue<String> chamadas = new ArrayBlockingQueue<String>(5);
		HttpServer erp = erp(chamadas);
		try {
			String url = "http://127.0.0.1:" + erp.getAddress().getPort() + "/retorno?motivo={motivo}";
			String unificado = url + "&ibge={codigoMunicipioIBGE}";
			// no URL for rejections nor for cancellations: no call
			NFSe semUrl = salvarNFSe(url(unificado, null, null), 20L, DocumentoStatus.REJEITADA, "Rejeitada");
			RetornoFactory.getRetornoDocumento(semUrl, false).run();
			RetornoFactory.getRetornoCancelamento(cancelar(semUrl, "Servico nao prestado")).run();
			// Case 21: & and # must be percent-encoded so they neither split the query nor start a
			// fragment, and the missing municipality gives an empty ibge.
			RetornoFactory.getRetornoDocumento(semMunicipio(salvarNFSe(url(null, unificado, null), 21L, DocumentoStatus.REJEITADA, "Base & aliquota #2")),
					false).run();
			// This first poll receiving case 21's call also shows that case 20 made no call.
			assertEquals("GET motivo=Base%20%26%20aliquota%20%232&ibge=", chamadas.poll(5, TimeUnit.SECONDS));
			RetornoFactory.getRetornoCancelamento(cancelar(semMunicipio(salvarNFSe(url(null, null, unificado), 22L, DocumentoStatus.CANCELADO, "")),
					"Cobrado R$ 10,00 a mais")).run();
			// $ and comma are encoded too, and the cancellation's reason takes the place of the
			// NFS-e's empty one.
			assertEquals("GET motivo=Cobrado%20R%24%2010%2C00%20a%20mais&ibge=", chamadas.poll(5, TimeUnit.SECONDS));

			// With unified returns off, the per-status URLs below carry only motivo.
			retornoUnificado(false);
			try {
				RetornoFactory.getRetornoDocumento(salvarNFSe(url(null, url, null), 23L, DocumentoStatus.REJEITADA, "Base & aliquota #2"), false).run();
				RetornoFactory.getRetornoCancelamento(cancelar(salvarNFSe(url(null, null, url), 24L, DocumentoStatus.CANCELADO, ""), "Cobrado R$ 10,00 a mais"))
						.run();
				// A null cancellation reason is sent as an empty motivo.
				RetornoFactory.getRetornoCancelamento(cancelar(salvarNFSe(url(null, null, url), 25L, DocumentoStatus.CANCELADO, ""), null)).run();
			} finally {
				retornoUnificado(true);
			}
			// Polled after the finally, in the order the three calls were made.
			assertEquals("GET motivo=Base%20%26%20aliquota%20%232", chamadas.poll(5, TimeUnit.SECONDS));
			assertEquals("GET motivo=Cobrado%20R%24%2010%2C00%20a%20mais", chamadas.poll(5, TimeUnit.SECONDS));
			assertEquals("GET motivo=", chamadas.poll(5, TimeUnit.SECONDS));
		} finally {
			erp.stop(0);
		}
	}

	@Test
	public void cancelamentoDeRpsSemSerie() throws Exception {
		ParametroEmitente texto = new ParametroEmitente();
		texto.setTipoRetornoCancelamento(TipoRetornoCancelamento.TEXTO);
		NFSe nfse = salvarNFSe(texto, 26L, DocumentoStatus.CANCELADO, "");
		// The series is removed after saving and merged back before the cancellation is built, so
		// the file name must be formed without one.
		nfse.setSerie(null);
		RetornoFactory.getRetornoCancelamento(cancelar(JPAUtil.atualizar(nfse), "Servico nao prestado")).run();
		// Case 27: with a bare ParametroEmitente and unified returns off, the cancellation is
		// expected as an XML file.
		retornoUnificado(false);
		try {
			nfse = salvarNFSe(new ParametroEmitente(), 27L, DocumentoStatus.CANCELADO, "");
			nfse.setSerie(null);
			RetornoFactory.getRetornoCancelamento(cancelar(JPAUtil.atualizar(nfse), "Servico nao prestado")).run();
		} finally {
			retornoUnificado(true);
		}

		// Only prefix and suffix are matched, so whatever stands between them is free; exactly one
		// file per case must exist.
		assertEquals(1, PASTA.list((pasta, nome) -> nome.startsWith("26_") && nome.endsWith("_canc.txt")).length);
		assertEquals(1, PASTA.list((pasta, nome) -> nome.startsWith("27_") && nome.endsWith("_canc.xml")).length);
	}

	/**
	 * Script returns into the test database as the ERP's: for authorised and rejected NFS-e and
	 * for cancellations.
	 */
	private static ParametroEmitente script(String autorizada, String rejeitada, String cancelada) {
		ParametroEmitente parametro = new ParametroEmitente();
		parametro.setTipoRetornoDocumento(TipoRetornoDocumento.SCRIPT);
		parametro.setTipoRetornoCancelamento(TipoRetornoCancelamento.SCRIPT);
		// A null script leaves that status with nothing to run, which the cases rely on.
		parametro.setScriptRetornoAutorizada(autorizada);
		parametro.setScriptRetornoRejeitada(rejeitada);
		parametro.setScriptRetornoCancelada(cancelada);
		// The ERP connection points at the test database itself.
		parametro.setUrlErp(BancoDeTesteNFSe.URL);
		parametro.setUsuarioErp("postgres");
		parametro.setSenhaErp("");
		return parametro;
	}

	/**
	 * URL returns (GET) for authorised and rejected NFS-e and for cancellations.
	 */
	private static ParametroEmitente url(String autorizada, String rejeitada, String cancelada) {
		ParametroEmitente parametro = new ParametroEmitente();
		parametro.setTipoRetornoDocumento(TipoRetornoDocumento.URL);
		parametro.setTipoRetornoCancelamento(TipoRetornoCancelamento.URL);
		// GET puts the filled placeholders into the query string that the handler records.
		parametro.setMetodoRequisicaoHttp("GET");
		// A null URL means no call for that status.
		parametro.setUrlRetornoAutorizada(autorizada);
		parametro.setUrlRetornoRejeitada(rejeitada);
		parametro.setUrlRetornoCancelada(cancelada);
		return parametro;
	}

	/**
	 * A stand-in ERP on a free local port: each call's method and raw query go into chamadas.
	 */
	private static HttpServer erp(BlockingQueue<String> chamadas) throws IOException {
		// Port 0 lets the system pick a free port, read back through getAddress().getPort(); a
		// backlog of 0 takes the system default.
		HttpServer erp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		erp.createContext("/retorno", troca -> {
			// The raw query keeps the percent-encoding exactly as sent; this runs on the server's
			// thread, hence the blocking queue.
			chamadas.add(troca.getRequestMethod() + " " + troca.getRequestURI().getRawQuery());
			// A length of -1 sends the 200 with no body.
			troca.sendResponseHeaders(200, -1);
			troca.close();
		});
		erp.start();
		return erp;
	}

	/**
	 * The NFS-e, its emitter saved without a municipality code.
	 */
	private static NFSe semMunicipio(NFSe nfse) {
		((EmitenteTO) nfse.getEmitente()).setCodigoMunicipio(null);
		// Saved as well as changed in memory, so the emitter lacks the code whether the factory
		// reads it from this object or from the database.
		JPAUtil.atualizar(nfse.getEmitente());
		return nfse;
	}

	/**
	 * Turns the unified returns (CONFIG UTILIZA_RETORNO_UNIFICADO) on or off, as the server reads
	 * them.
	 */
	private static void retornoUnificado(boolean unificado) {
		JPAUtil.executar("update ConfigTO c set c.value = :valor where c.code = 'UTILIZA_RETORNO_UNIFICADO'",
				new JPAUtil.Parametro("valor", String.valueOf(unificado)));
		// Reloaded after the update so the next factory call sees the new value rather than the
		// cached one.
		ConfigCache.INSTANCE.reload();
	}

	/**
	 * Saves the authorised cancellation of the NFS-e with the reason, and reads it back.
	 */
	private static CancelamentoNFSeTO cancelar(NFSe nfse, String motivo) {
		CancelamentoNFSeTO cancelamento = new CancelamentoNFSeTO();
		cancelamento.setChave(nfse.getChave());
		cancelamento.setDocumento(nfse);
		cancelamento.setEmitente(nfse.getEmitente());
		cancelamento.setFila(fila);
		cancelamento.setStatus(CancelamentoStatus.CANCELAMENTO_AUTORIZADO);
		cancelamento.setMotivo(motivo);
		// The protocol the retdoc case expects on the text's last line.
		cancelamento.setProtocolo("CANC-99");
		cancelamento.setTipoAmbiente(TipoAmbiente.HOMOLOGACAO.getCode());
		cancelamento.setDataRecebimento(new Date());
		JPAUtil.inserir(cancelamento);
		// Read back by the NFS-e's chave, the key the cancellation is stored under.
		return JPAUtil.buscar(CancelamentoNFSeTO.class, nfse.getChave());
	}

	/**
	 * Saves an NFS-e (RPS series 001, NFS-e 777) of a new emitter with the parameters, and reads it
	 * back.
	 */
	private static NFSe salvarNFSe(ParametroEmitente parametro, long numero, DocumentoStatus status, String motivo) {
		parametro.setTipoAmbiente(TipoAmbiente.HOMOLOGACAO);
		EmitenteTO emitente = new EmitenteTO();
		// Pre-increment: every call gets a new emitter code.
		emitente.setCodigo(++emitentes);
		emitente.setCnpj(1234567000195L);
		emitente.setInscricaoEstadual("12345");
		emitente.setCodigoMunicipio(3550308);
		emitente.setUf((byte) 35);
		emitente.setAtivo(true);
		emitente.setParametro(parametro);
		JPAUtil.inserir(emitente);

		NFSeTO nfse = new NFSeTO();
		// A fixed prefix plus the number padded to 15 digits, so 10 ends in "000000000000010";
		// numbers must not repeat across cases or the chave would repeat.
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
		// Read back through the DAO so the case holds the NFS-e as the application loads it.
		return ((NFSeDAO) AbstractDAOFactory.getFactory().getDocumentoDAO()).getDocumento(nfse.getChave(), emitente);
	}

	private static Document lerXml(File arquivo) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(arquivo);
	}

	private static String valor(Document xml, String tag) {
		// item(0) is null when the tag is absent, so a missing tag ends in a NullPointerException
		// rather than a failed assertion.
		return xml.getElementsByTagName(tag).item(0).getTextContent();
	}
}
