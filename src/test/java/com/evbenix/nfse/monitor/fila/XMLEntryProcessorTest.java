/*
 * Runs XMLEntryProcessor over entries inserted with plain JDBC into ENTRY and ENTRYDOC, then
 * checks the resulting rows with SQL. The checks cover signed NFS-e with history and tracking, and
 * fields left empty by size and mask rules. They also cover errors for a bad CNPJ, an element
 * outside the layout or a missing hash field, supplier lookup through a leading-zero city code,
 * and a cancellation that creates its workflow. One connection and one Spring context serve all
 * tests, and rows added by a test stay for the later ones. processarFila handles every pending
 * entry, not only those of the current test.
 */
package com.evbenix.nfse.monitor.fila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbenix.nfse.InstalacaoDeTeste;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Entry;
import com.telnolia.nfse.impl.config.SpringConfiguration;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * XML RPS and cancellations put in the input queue as the ERP does, taken by the server's
 * processors.
 */
public class XMLEntryProcessorTest {

	/**
	 * Left in JDBC's default auto-commit mode, so each insert is visible at once to the
	 * processors, which work through their own JPA connections.
	 */
	private static Connection banco;
	private static AnnotationConfigApplicationContext contexto;

	@BeforeClass
	public static void iniciar() throws Exception {
		banco = DriverManager.getConnection(InstalacaoDeTeste.preparar("nfse_entrada_xml"), "postgres", "");
		try (Statement st = banco.createStatement()) {
			// Inserted before the context is built; contextoLeConfiguracaoDoBanco relies on the
			// context having read this value at startup.
			st.executeUpdate("insert into CONFIG (CODE, VALUE) values ('WORKFLOW_THREAD_POOL_SIZE', '6')");
		}
		contexto = new AnnotationConfigApplicationContext(SpringConfiguration.class);
	}

	@AfterClass
	public static void parar() throws Exception {
		contexto.close();
		banco.close();
	}

	/**
	 * Package-private for reuse in this package. Every occurrence of the sample's RPS number and
	 * taker CNPJ is replaced; for example, rps(201, c) yields <Numero>201</Numero>.
	 */
	static String rps(long numero, String cnpjTomador) throws Exception {
		String exemplo = new String(XMLEntryProcessorTest.class.getResourceAsStream("/layoutunico/rps_exemplo.xml").readAllBytes(),
				StandardCharsets.UTF_8);
		return exemplo.replace("<Numero>101</Numero>", "<Numero>" + numero + "</Numero>").replace("<Cnpj>11444777000161</Cnpj>",
				"<Cnpj>" + cnpjTomador + "</Cnpj>");
	}

	static long colocarNaFila(Connection banco, String mensagem, int tipo) throws Exception {
		// Both ids come from one query, so the entry can point at its document through DOCID and
		// the caller gets the entry id back for later lookups.
		try (Statement st = banco.createStatement(); ResultSet ids = st.executeQuery("select nextval('ENTRYDOC_SEQ'), nextval('ENTRY_SEQ')")) {
			ids.next();
			try (PreparedStatement doc = banco.prepareStatement("insert into ENTRYDOC (ID, MESSAGE) values (?, ?)");
					PreparedStatement entry = banco.prepareStatement(
							"insert into ENTRY (ID, APPMSGID, APPNAME, EXTENSION, TYPE, LOGIN, STATUS, DOCID) values (?, ?, 'ERP', 'xml', ?, 'erp', 0, ?)")) {
				doc.setLong(1, ids.getLong(1));
				doc.setBytes(2, mensagem.getBytes(StandardCharsets.UTF_8));
				doc.executeUpdate();
				entry.setLong(1, ids.getLong(2));
				// The app message id is built from the entry id, for example 1-57, so each entry
				// gets a distinct one.
				entry.setString(2, "1-" + ids.getLong(2));
				entry.setInt(3, tipo);
				entry.setLong(4, ids.getLong(1));
				entry.executeUpdate();
			}
			return ids.getLong(2);
		}
	}

	private static void processarFila() {
		// Runs each pending entry synchronously on this thread; leftovers from earlier tests in
		// the shared database are included.
		for (Entry entry : AbstractDAOFactory.getFactory().getEntryDAO().findEntriesForProcessing()) {
			new XMLEntryProcessor(entry).run();
		}
	}

	private static String consultar(String sql, Object parametro) throws Exception {
		try (PreparedStatement ps = banco.prepareStatement(sql)) {
			ps.setObject(1, parametro);
			try (ResultSet rs = ps.executeQuery()) {
				// Returns the first column of the first row as text, or null when nothing matches;
				// counts and status numbers come back as strings, hence comparisons such as "1"
				// and "3".
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void contextoLeConfiguracaoDoBanco() {
		assertEquals(6, contexto.getBean(SpringConfiguration.class).getMaxPoolSize());
	}

	@Test
	public void rpsViraNFSeAssinadaComHistoricoERastreio() throws Exception {
		long primeira = colocarNaFila(banco, rps(201, "11444777000161"), 1);
		long segunda = colocarNaFila(banco, rps(202, "11444777000161"), 1);
		processarFila();

		for (long entry : new long[] { primeira, segunda }) {
			assertEquals("3", consultar("select STATUS from ENTRY where ID = ?", entry));
			// DOCIDENTIFIER holds the NFS-e key, which links the entry to its rows in NFSE,
			// HISTORICO and TRACKING.
			String chave = consultar("select DOCIDENTIFIER from ENTRY where ID = ?", entry);
			assertTrue(consultar("select convert_from(DADOSENVIO, 'UTF8') from NFSE where CHAVE = ?", chave).contains("SignatureValue"));
			assertEquals("Sucesso", consultar("select STATUS from HISTORICO where CHAVE = ? order by CODHIST limit 1", chave));
			assertEquals("1", consultar("select count(*) from TRACKING where DOCIDENTIFIER = ?", chave));
		}
	}

	@Test
	public void regrasDeTamanhoEMascaraDeixamVaziosOsCamposCriados() throws Exception {
		try (Statement st = banco.createStatement()) {
			// Rules 21 and 22 are never removed, so tests that run later in this class also run
			// with them.
			st.executeUpdate("insert into REGRAINTEGRACAO (CODREGRA, GRUPO, TAG, TAMANHO, REMOVER, CODEMI) values (21, 'O', 'Telefone', 3, false, 1)");
			st.executeUpdate("insert into REGRAINTEGRACAO (CODREGRA, GRUPO, TAG, MASCARA, REMOVER, CODEMI) values (22, 'N', 'Complemento', '####', false, 1)");
		}
		long entry = colocarNaFila(banco, rps(501, "11444777000161"), 1);
		processarFila();

		assertEquals("3", consultar("select STATUS from ENTRY where ID = ?", entry));
		String chave = consultar("select DOCIDENTIFIER from ENTRY where ID = ?", entry);
		String enviado = consultar("select convert_from(DADOSENVIO, 'UTF8') from NFSE where CHAVE = ?", chave);
		assertTrue(enviado, !enviado.contains("VAZ"));
	}

	@Test
	public void cnpjInvalidoOuForaDoLayoutTerminaEmErro() throws Exception {
		long cnpjInvalido = colocarNaFila(banco, rps(301, "1144477700016199"), 1);
		// The second RPS gains an element the layout does not define, and its error must name that
		// element.
		long foraDoLayout = colocarNaFila(banco, rps(302, "11444777000161").replace("<Serie>A1</Serie>", "<Serie>A1</Serie><Cor>azul</Cor>"), 1);
		processarFila();

		assertEquals("9", consultar("select STATUS from ENTRY where ID = ?", cnpjInvalido));
		assertTrue(consultar("select ERRORDESCRIPTION from ENTRY where ID = ?", cnpjInvalido).contains("1144477700016199"));
		assertEquals("9", consultar("select STATUS from ENTRY where ID = ?", foraDoLayout));
		assertTrue(consultar("select ERRORDESCRIPTION from ENTRY where ID = ?", foraDoLayout).contains("Cor"));
	}

	/**
	 * The city as its SIAFI code with a leading zero (Manaus, 0255) chooses the supplier through its
	 * IBGE code.
	 */
	@Test
	public void codigoSiafiComZeroAEsquerdaEncontraOFornecedor() throws Exception {
		try (Statement st = banco.createStatement()) {
			// City row 2 stays in the database after this test.
			st.executeUpdate("insert into PREFEITURA (CODPREF, CODIBGE, NOME, CODFORNECEDOR) values (2, 1302603, 'Manaus', 1)");
		}
		long entry = colocarNaFila(banco, rps(503, "11444777000161").replace("<Identificador>3106200</Identificador>", "<Identificador>0255</Identificador>"), 1);
		processarFila();
		assertEquals("3", consultar("select STATUS from ENTRY where ID = ?", entry));
	}

	/**
	 * A supplier that signs the RPS by hash: an RPS that lacks the fields of the hash ends in error.
	 */
	@Test
	public void assinaturaPorHashSemOsCamposTerminaEmErro() throws Exception {
		try (Statement st = banco.createStatement()) {
			// Copies supplier 1 as supplier 2, changing only the RSA_SHA1 marker in its XSL map,
			// then points the emitter's city at the copy.
			st.executeUpdate("insert into FORNECEDORXSD (CODFORNECEDOR, DESCRICAO, USEMAP, XSD, XSLMAP) select 2, DESCRICAO, USEMAP, XSD, convert_to(replace("
					+ "convert_from(XSLMAP, 'UTF8'), '>RSA_SHA1<', '>RSA_SHA1_HASH<'), 'UTF8') from FORNECEDORXSD where CODFORNECEDOR = 1");
			st.executeUpdate("update PREFEITURA set CODFORNECEDOR = 2 where CODIBGE = 3106200");
			try {
				long entry = colocarNaFila(banco, rps(502, "11444777000161"), 1);
				processarFila();
				assertEquals("9", consultar("select STATUS from ENTRY where ID = ?", entry));
			} finally {
				// The city is pointed back at supplier 1 even when the assertion fails, so later
				// tests use the usual signing; supplier 2 itself stays.
				st.executeUpdate("update PREFEITURA set CODFORNECEDOR = 1 where CODIBGE = 3106200");
			}
		}
	}

	@Test
	public void cancelamentoDeNFSeExistenteCriaCancelamentoEWorkflow() throws Exception {
		// The RPS is processed first so the NFS-e exists; its note number is then set by hand to
		// 9401, the number the cancellation refers to.
		colocarNaFila(banco, rps(401, "11444777000161"), 1);
		processarFila();
		String chave = consultar("select CHAVE from NFSE where NUMRPS = ?", 401L);
		try (PreparedStatement ps = banco.prepareStatement("update NFSE set NUMNFSE = 9401 where CHAVE = ?")) {
			ps.setString(1, chave);
			ps.executeUpdate();
		}

		// The cancellation names only the emitter's CNPJ and the note number, so the processor
		// must find the NFS-e from those and not from a key.
		long cancelamento = colocarNaFila(banco, "<Envio><CANCELAMENTO><Cnpj>" + InstalacaoDeTeste.CNPJ_EMITENTE
				+ "</Cnpj><NumeroNFSE>9401</NumeroNFSE><Motivo>Servico nao prestado</Motivo></CANCELAMENTO></Envio>", 2);
		processarFila();

		assertEquals("3", consultar("select STATUS from ENTRY where ID = ?", cancelamento));
		assertEquals("RECEIVED", consultar("select STATUS from CANCELAMENTONFSE where CHAVE = ?", chave));
		// The workflow is matched through PROPERTIES holding the NFS-e key, the column
		// WorkflowTO's disable-by-properties query also compares.
		assertEquals("DOCUMENT_CANCEL", consultar("select PROCESS from WORKFLOW where PROPERTIES = ?", chave));
	}
}
