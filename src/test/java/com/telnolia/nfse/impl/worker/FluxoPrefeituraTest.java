/*
 * Runs the NFS-e flow end to end. Messages written to ENTRYDOC and ENTRY are taken by the started
 * InputQueueScanner, and workers from the Spring context send lots, status queries, cancellations
 * and synchronisations to a local PrefeituraStub whose address is first written into every
 * PREFEITURA URL. The tests share one connection, the stub and the context, and they assert by
 * polling NFSE, WORKFLOW, CANCELAMENTONFSE and SEFAZMESSAGE until a value appears. Changes to
 * shared rows, such as FORNECEDORXSD.USEMAP or PREFEITURA.CODFORNECEDOR, are undone in finally
 * blocks because tests that run later read them.
 */
package com.telnolia.nfse.impl.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evbenix.nfse.InstalacaoDeTeste;
import com.evbenix.nfse.monitor.fila.InputQueueScanner;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Emitente;
import com.telnolia.nfse.api.persistence.EmitenteManager;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.service.ReprocessService;
import com.telnolia.nfse.impl.config.SpringConfiguration;
import com.telnolia.stubs.PrefeituraStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * RPS from the input queue through lots and the workflow workers to the city hall's stand-in, and
 * back. In name order: the stand-in, restarted by the second test, numbers its NFS-e from 1 again, and
 * an XML cancellation finds its NFS-e by number.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FluxoPrefeituraTest {

	/**
	 * Used for every setup statement and polling query; JDBC connections auto-commit by default,
	 * so each change is visible to the workers at once.
	 */
	private static Connection banco;
	/**
	 * Replaced by a new stub on the same port in the second test; parar stops whichever stub is
	 * current.
	 */
	private static PrefeituraStub prefeitura;
	private static AnnotationConfigApplicationContext contexto;
	/**
	 * Started in iniciar and stopped before the context closes.
	 */
	private static InputQueueScanner fila = new InputQueueScanner();

	@BeforeClass
	public static void iniciar() throws Exception {
		// preparar gives the JDBC URL of the nfse_fluxo database it sets up.
		banco = DriverManager.getConnection(InstalacaoDeTeste.preparar("nfse_fluxo"), "postgres", "");
		// Port 0; getPorta gives the port the stub actually listens on.
		prefeitura = new PrefeituraStub(0);
		prefeitura.iniciar();
		try (Statement st = banco.createStatement()) {
			// Quoted as an SQL literal and used for all five services, so every call goes to the
			// stub.
			String url = "'http://127.0.0.1:" + prefeitura.getPorta() + "/nfse'";
			st.executeUpdate("update PREFEITURA set URLPRODRECEPCAO = " + url + ", URLPRODCONSLOTE = " + url + ", URLPRODCONSSITLOTE = " + url
					+ ", URLPRODCANCELAMENTO = " + url + ", URLPRODSINCRONISMO = " + url);
		}
		// The URLs are in place before the context and the scanner start, so no message goes out
		// before them.
		contexto = new AnnotationConfigApplicationContext(SpringConfiguration.class);
		fila.start();
	}

	@AfterClass
	public static void parar() throws Exception {
		// Stopped in reverse order, the scanner first, so nothing new enters while the context
		// closes.
		fila.stop();
		contexto.close();
		prefeitura.parar();
		banco.close();
	}

	private static String rps(long numero) throws Exception {
		// Each call gives a distinct number, which keeps the NUMRPS queries on one row.
		return new String(FluxoPrefeituraTest.class.getResourceAsStream("/layoutunico/rps_exemplo.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("<Numero>101</Numero>", "<Numero>" + numero + "</Numero>");
	}

	private static void colocarNaFila(String mensagem, int tipo) throws Exception {
		colocarNaFila(mensagem, tipo, "xml");
	}

	/**
	 * Puts the message in the input queue, where the scanner takes it; gives the ENTRY's id.
	 */
	private static long colocarNaFila(String mensagem, int tipo, String extensao) throws Exception {
		// Both ids come from one query; the ENTRY row points at the document through DOCID.
		try (Statement st = banco.createStatement(); ResultSet ids = st.executeQuery("select nextval('ENTRYDOC_SEQ'), nextval('ENTRY_SEQ')")) {
			ids.next();
			try (PreparedStatement doc = banco.prepareStatement("insert into ENTRYDOC (ID, MESSAGE) values (?, ?)");
					PreparedStatement entry = banco.prepareStatement(
							"insert into ENTRY (ID, APPMSGID, EXTENSION, TYPE, STATUS, DOCID) values (?, ?, ?, ?, 0, ?)")) {
				doc.setLong(1, ids.getLong(1));
				doc.setBytes(2, mensagem.getBytes(StandardCharsets.UTF_8));
				doc.executeUpdate();
				entry.setLong(1, ids.getLong(2));
				// Derived from the ENTRY id, so every message gets its own APPMSGID; id 42 gives
				// 1-42.
				entry.setString(2, "1-" + ids.getLong(2));
				entry.setString(3, extensao);
				entry.setInt(4, tipo);
				entry.setLong(5, ids.getLong(1));
				// The document row is inserted and committed first, so the ENTRY row the scanner
				// reads always finds its DOCID.
				entry.executeUpdate();
			}
			return ids.getLong(2);
		}
	}

	private static String consultar(String sql, Object parametro) throws Exception {
		try (PreparedStatement ps = banco.prepareStatement(sql)) {
			ps.setObject(1, parametro);
			try (ResultSet rs = ps.executeQuery()) {
				// Returns null when no row matches yet, which aguardar treats as not yet equal.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Waits (at most a minute) for the query to give the value.
	 */
	private static String aguardar(String sql, Object parametro, String esperado) throws Exception {
		String valor = null;
		// 120 rounds of 500 ms make the minute. The sleep comes before each query, and the last
		// value is returned so that a timeout shows what was seen.
		for (int i = 0; i < 120 && !esperado.equals(valor); i++) {
			Thread.sleep(500);
			valor = consultar(sql, parametro);
		}
		return valor;
	}

	@Test
	public void rpsAutorizadasECancelamento() throws Exception {
		colocarNaFila(rps(501), 1);
		colocarNaFila(rps(502), 1);
		for (long numero : new long[] { 501, 502 }) {
			// Waits on the status; the number and the protocol are then read without waiting.
			assertEquals("AUTORIZADA", aguardar("select STATUS from NFSE where NUMRPS = ?", numero, "AUTORIZADA"));
			assertNotNull(consultar("select NUMNFSE from NFSE where NUMRPS = ?", numero));
			assertNotNull(consultar("select PROTRECEB from NFSE where NUMRPS = ?", numero));
		}
		// The emitter's registration (INSCMUN) goes to the city in the lot-status query.
		assertTrue(consultar("select convert_from(CONTENT, 'UTF8') from SEFAZMESSAGE where FLOWTYPE = 'IN' and MESSAGETYPE = ?", "CONSULTA_PROTOCOLO")
				.contains("<InscricaoMunicipal>1234567</InscricaoMunicipal>"));
		// The cancellation names the NFS-e by the number the stub issued, not by the RPS number.
		String numeroNFSe = consultar("select NUMNFSE from NFSE where NUMRPS = ?", 501L);
		colocarNaFila("<Envio><CANCELAMENTO><Cnpj>" + InstalacaoDeTeste.CNPJ_EMITENTE + "</Cnpj><NumeroNFSE>" + numeroNFSe
				+ "</NumeroNFSE><Motivo>Erro na emissao</Motivo></CANCELAMENTO></Envio>", 2);
		assertEquals("CANCELADO", aguardar("select STATUS from NFSE where NUMRPS = ?", 501L, "CANCELADO"));
		assertEquals("CANCELAMENTO_AUTORIZADO", consultar("select c.STATUS from CANCELAMENTONFSE c join NFSE n on n.CHAVE = c.CHAVE where n.NUMRPS = ?", 501L));
		// The reception's messages are stored under two distinct FLOWTYPE values.
		assertEquals("2", consultar("select count(distinct FLOWTYPE) from SEFAZMESSAGE where MESSAGETYPE = ?", "RECEPCAO"));

		// A number the city never issued: its cancellation ends in error.
		String numero502 = consultar("select NUMNFSE from NFSE where NUMRPS = ?", 502L);
		// numero502 was saved first, so the sync below can be checked against it.
		executar("update NFSE set NUMNFSE = 9999 where NUMRPS = 502");
		colocarNaFila("<Envio><CANCELAMENTO><Cnpj>" + InstalacaoDeTeste.CNPJ_EMITENTE
				+ "</Cnpj><NumeroNFSE>9999</NumeroNFSE><Motivo>Erro</Motivo></CANCELAMENTO></Envio>", 2);
		String cancelamento502 = "select c.STATUS from CANCELAMENTONFSE c join NFSE n on n.CHAVE = c.CHAVE where n.NUMRPS = ?";
		assertEquals("CANCELAMENTO_COM_ERRO", aguardar(cancelamento502, 502L, "CANCELAMENTO_COM_ERRO"));

		// Synchronising the RPS brings its NFS-e back from the city.
		executar("insert into WORKFLOW (ID, CODEMI, PROCESS, STATUS, TARGET, PROPERTIES, EXECUTIONCOUNT, CREATIONDATE, DUEDATE, LASTUPDATE)"
				+ " select nextval('WORKFLOW_SEQ'), 1, 'DOCUMENT_SYNC', 'CREATED', 'DOCUMENT', CHAVE, 0, now(), now(), now() from NFSE where NUMRPS = 502");
		// Passes only when the sync replaces 9999 with the number the stub holds.
		assertEquals(numero502, aguardar("select NUMNFSE from NFSE where NUMRPS = ?", 502L, numero502));
	}

	@Test
	public void semPrefeituraReagendaEReprocessamentoSincroniza() throws Exception {
		// Kept so the restarted stub listens where the PREFEITURA URLs point.
		int porta = prefeitura.getPorta();
		// With the stub stopped, the lot reception fails.
		prefeitura.parar();
		colocarNaFila(rps(503), 1);
		String recepcao = "select w.STATUS || '/' || w.EXECUTIONCOUNT from WORKFLOW w join LOTENFSE_DOC d on d.NUMLOTE = w.TARGETID"
				+ " join NFSE n on n.CHAVE = d.CHAVE where w.PROCESS = 'LOT_RECEPTION' and n.NUMRPS = ?";
		// CREATED with one execution means the worker ran once and left the workflow to run again.
		assertEquals("CREATED/1", aguardar(recepcao, 503L, "CREATED/1"));

		prefeitura = new PrefeituraStub(porta);
		prefeitura.iniciar();
		// The retry is due a minute later: bring it forward.
		executar("update WORKFLOW set DUEDATE = now() where STATUS = 'CREATED'");
		assertEquals("AUTORIZADA", aguardar("select STATUS from NFSE where NUMRPS = ?", 503L, "AUTORIZADA"));
		String numero = consultar("select NUMNFSE from NFSE where NUMRPS = ?", 503L);

		// A rejected RPS sent again: the city already issued it, so the answer is a duplicate and the
		// NFS-e is synchronised.
		executar("update NFSE set STATUS = 'REJEITADA', NUMNFSE = null where NUMRPS = 503");
		Emitente emitente = contexto.getBean(EmitenteManager.class).findByCnpj(InstalacaoDeTeste.CNPJ_EMITENTE);
		NFSe nfse = contexto.getBean(NfseManager.class).findByEmitenteAndChave(emitente, consultar("select CHAVE from NFSE where NUMRPS = ?", 503L));
		// reprocess takes the NFSe entity, loaded through the managers by emitter and CHAVE.
		contexto.getBean(ReprocessService.class).reprocess(nfse);
		assertEquals(numero, aguardar("select NUMNFSE from NFSE where NUMRPS = ?", 503L, numero));
		assertEquals("AUTORIZADA", consultar("select STATUS from NFSE where NUMRPS = ?", 503L));
	}

	/**
	 * A TXT RPS of a supplier without the map: the type factories' Rps (InfRps) in the lot.
	 */
	@Test
	public void txtSemMapaAutorizadoERejeitado() throws Exception {
		// Return folder for FILA 1, where the workers write each RPS's result file.
		File retorno = Files.createTempDirectory("retorno").toFile();
		executar("insert into FILA (CODFILA, PASTARETORNO) values (1, '" + retorno + "')");
		// Changes every supplier row; finally sets USEMAP back for the later tests.
		executar("update FORNECEDORXSD set USEMAP = false");
		try {
			String txt = new String(getClass().getResourceAsStream("/txt/dois_rps.txt").readAllBytes(), StandardCharsets.UTF_8);
			colocarNaFila(txt, 1, "txt");
			for (long numero : new long[] { 101, 102 }) {
				assertEquals("AUTORIZADA", aguardar("select STATUS from NFSE where NUMRPS = ?", numero, "AUTORIZADA"));
				// Named after the RPS number, so 101 gives 101_A1.xml.
				String arquivo = Files.readString(new File(retorno, numero + "_A1.xml").toPath());
				String codigo = consultar("select PROTRECEB from NFSE where NUMRPS = ?", numero);
				assertNotNull(codigo);
				assertTrue(arquivo, arquivo.contains("<NumeroNFSe>" + consultar("select NUMNFSE from NFSE where NUMRPS = ?", numero) + "</NumeroNFSe>")
						&& arquivo.contains("<ProtocoloRecebimento>" + codigo + "</ProtocoloRecebimento>") && arquivo.contains("<InscricaoMunicipal>1234567</InscricaoMunicipal>"));
			}
			// A provider CNPJ with a leading zero finds the emitter but differs from the lot's.
			colocarNaFila(txt.substring(0, txt.indexOf("A|", 1)).replace("B|101|", "B|103|").replace("L|", "L|0"), 1, "txt");
			assertEquals("REJEITADA", aguardar("select STATUS from NFSE where NUMRPS = ?", 103L, "REJEITADA"));
			assertEquals("E46 - Prestador do Rps 103 difere do CNPJ do lote", consultar("select MOTIVO from NFSE where NUMRPS = ?", 103L));

			// Their TXT cancellations, through the type factories and then the map. The restarted stand-in
			// numbered them from 1 again, so the earlier tests' NFS-e give up their numbers.
			executar("update NFSE set NUMNFSE = null where NUMRPS > 500");
			cancelarPorTxt(101);
			executar("update FORNECEDORXSD set USEMAP = true");
			cancelarPorTxt(102);
		} finally {
			// Runs even if an assertion fails, since the next test copies supplier 1's USEMAP.
			executar("update FORNECEDORXSD set USEMAP = true");
		}
	}

	private static void cancelarPorTxt(long rps) throws Exception {
		// Fills the template's key and number with the RPS's CHAVE and NUMNFSE.
		String txt = new String(FluxoPrefeituraTest.class.getResourceAsStream("/txt/cancelamento.txt").readAllBytes(), StandardCharsets.UTF_8)
				.replace("CHAVE-RPS-77", consultar("select CHAVE from NFSE where NUMRPS = ?", rps))
				.replace("|77|", "|" + consultar("select NUMNFSE from NFSE where NUMRPS = ?", rps) + "|");
		long entry = colocarNaFila(txt, 2, "txt");
		assertEquals("CANCELADO", aguardar("select STATUS from NFSE where NUMRPS = ?", rps, "CANCELADO"));
		// The cancellation's ENTRY row is expected at status 3.
		assertEquals("3", consultar("select STATUS from ENTRY where ID = ?", entry));
		assertEquals("CANCELAMENTO_AUTORIZADO", consultar("select c.STATUS from CANCELAMENTONFSE c join NFSE n on n.CHAVE = c.CHAVE where n.NUMRPS = ?", rps));
		// The result file goes to FILA 1's return folder as <RPS>_A1_canc.xml.
		File retorno = new File(consultar("select PASTARETORNO from FILA where CODFILA = ?", 1), rps + "_A1_canc.xml");
		assertTrue(retorno.toString(), retorno.exists());
	}

	/**
	 * A supplier whose maps give answers without a return code: the lot reception's map fails on a
	 * value it lacks, the query's does not compile. Each worker reschedules its workflow.
	 */
	@Test
	public void workflowsReagendadosComRespostaSemCodigo() throws Exception {
		// Copies supplier 1 as supplier 2 with its XSLMAP edited as text. The CodigoRetorno
		// element is removed, the protocolo assignment gets the undefined semValor, and the
		// closing brace after ${numero is dropped, so the template no longer compiles.
		try (PreparedStatement ps = banco.prepareStatement("insert into FORNECEDORXSD (CODFORNECEDOR, DESCRICAO, USEMAP, XSD, XSLMAP) select 2, DESCRICAO, USEMAP,"
				+ " XSD, convert_to(replace(replace(replace(convert_from(XSLMAP, 'UTF8'), ?, ''), ?, ?), ?, ?), 'UTF8') from FORNECEDORXSD where CODFORNECEDOR = 1")) {
			ps.setString(1, "<CodigoRetorno>${codigo}</CodigoRetorno>");
			ps.setString(2, "<#assign protocolo = ");
			ps.setString(3, "<#assign protocolo = semValor + ");
			ps.setString(4, "${numero} do RPS");
			ps.setString(5, "${numero do RPS");
			ps.executeUpdate();
		}
		// Every PREFEITURA now uses supplier 2; finally sets it back.
		executar("update PREFEITURA set CODFORNECEDOR = 2");
		try {
			colocarNaFila(rps(505), 1);
			String recepcao = "select w.STATUS || '/' || w.EXECUTIONCOUNT from WORKFLOW w join LOTENFSE_DOC d on d.NUMLOTE = w.TARGETID"
					+ " join NFSE n on n.CHAVE = d.CHAVE where w.PROCESS = 'LOT_RECEPTION' and n.NUMRPS = ?";
			assertEquals("CREATED/1", aguardar(recepcao, 505L, "CREATED/1"));

			// An authorized NFSE numbered 8888 is inserted directly, so the cancel and sync
			// workflows have a target even though reception with supplier 2 fails.
			executar("insert into NFSE (CHAVE, CODEMI, NUMRPS, SERIE, NUMNFSE, STATUS, QTDIMPRESSOES, TENTEMAIL, RETORNOENVIADO, DADOSENVIO) values ('CHAVE-8888',"
					+ " 1, 9001, 'A1', 8888, 'AUTORIZADA', 0, 0, false, convert_to('<Rps><IdentificacaoRps><Numero>9001</Numero><Serie>A1</Serie><Tipo>1</Tipo>"
					+ "</IdentificacaoRps></Rps>', 'UTF8'))");
			colocarNaFila("<Envio><CANCELAMENTO><Cnpj>" + InstalacaoDeTeste.CNPJ_EMITENTE + "</Cnpj><NumeroNFSE>8888</NumeroNFSE><Motivo>Erro</Motivo></CANCELAMENTO></Envio>", 2);
			executar("insert into WORKFLOW (ID, CODEMI, PROCESS, STATUS, TARGET, PROPERTIES, EXECUTIONCOUNT, CREATIONDATE, DUEDATE, LASTUPDATE)"
					+ " values (nextval('WORKFLOW_SEQ'), 1, 'DOCUMENT_SYNC', 'CREATED', 'DOCUMENT', 'CHAVE-8888', 0, now(), now(), now())");
			String workflow = "select STATUS || '/' || EXECUTIONCOUNT from WORKFLOW where PROPERTIES = 'CHAVE-8888' and PROCESS = ?";
			// One execution and still CREATED: the worker rescheduled the workflow rather than
			// ending it.
			assertEquals("CREATED/1", aguardar(workflow, "DOCUMENT_CANCEL", "CREATED/1"));
			assertEquals("CREATED/1", aguardar(workflow, "DOCUMENT_SYNC", "CREATED/1"));
		} finally {
			executar("update PREFEITURA set CODFORNECEDOR = 1");
			// Disables the workflows still pending, so no worker retries them after the test.
			executar("update WORKFLOW set STATUS = 'DISABLED' where STATUS = 'CREATED'");
		}
	}

	private static void executar(String sql) throws Exception {
		// A new statement per call, closed at once; auto-commit makes the change visible to the
		// workers.
		try (Statement st = banco.createStatement()) {
			st.executeUpdate(sql);
		}
	}
}
