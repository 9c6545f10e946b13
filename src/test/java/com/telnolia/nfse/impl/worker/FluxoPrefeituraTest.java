package com.telnolia.nfse.impl.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evbenix.nfse.InstalacaoDeTeste;
import com.evbenix.nfse.monitor.fila.XMLEntryProcessor;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Entry;
import com.telnolia.nfse.impl.config.SpringConfiguration;
import com.telnolia.stubs.PrefeituraStub;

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
 * RPS from the input queue through lots and the workflow workers to the city hall's stand-in, and
 * back.
 */
public class FluxoPrefeituraTest {

	private static Connection banco;
	private static PrefeituraStub prefeitura;
	private static AnnotationConfigApplicationContext contexto;

	@BeforeClass
	public static void iniciar() throws Exception {
		banco = DriverManager.getConnection(InstalacaoDeTeste.preparar("nfse_fluxo"), "postgres", "");
		prefeitura = new PrefeituraStub(0);
		prefeitura.iniciar();
		try (Statement st = banco.createStatement()) {
			String url = "'http://127.0.0.1:" + prefeitura.getPorta() + "/nfse'";
			st.executeUpdate("update PREFEITURA set URLPRODRECEPCAO = " + url + ", URLPRODCONSLOTE = " + url + ", URLPRODCONSSITLOTE = " + url
					+ ", URLPRODCANCELAMENTO = " + url + ", URLPRODSINCRONISMO = " + url);
		}
		contexto = new AnnotationConfigApplicationContext(SpringConfiguration.class);
	}

	@AfterClass
	public static void parar() throws Exception {
		contexto.close();
		prefeitura.parar();
		banco.close();
	}

	private static String rps(long numero) throws Exception {
		return new String(FluxoPrefeituraTest.class.getResourceAsStream("/layoutunico/rps_exemplo.xml").readAllBytes(), StandardCharsets.UTF_8)
				.replace("<Numero>101</Numero>", "<Numero>" + numero + "</Numero>");
	}

	private static void colocarNaFila(String mensagem, int tipo) throws Exception {
		try (Statement st = banco.createStatement(); ResultSet ids = st.executeQuery("select nextval('ENTRYDOC_SEQ'), nextval('ENTRY_SEQ')")) {
			ids.next();
			try (PreparedStatement doc = banco.prepareStatement("insert into ENTRYDOC (ID, MESSAGE) values (?, ?)");
					PreparedStatement entry = banco.prepareStatement(
							"insert into ENTRY (ID, APPMSGID, EXTENSION, TYPE, STATUS, DOCID) values (?, ?, 'xml', ?, 0, ?)")) {
				doc.setLong(1, ids.getLong(1));
				doc.setBytes(2, mensagem.getBytes(StandardCharsets.UTF_8));
				doc.executeUpdate();
				entry.setLong(1, ids.getLong(2));
				entry.setString(2, "1-" + ids.getLong(2));
				entry.setInt(3, tipo);
				entry.setLong(4, ids.getLong(1));
				entry.executeUpdate();
			}
		}
		for (Entry entry : AbstractDAOFactory.getFactory().getEntryDAO().findEntriesForProcessing()) {
			new XMLEntryProcessor(entry).run();
		}
	}

	private static String consultar(String sql, Object parametro) throws Exception {
		try (PreparedStatement ps = banco.prepareStatement(sql)) {
			ps.setObject(1, parametro);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Waits (at most a minute) for the query to give the value.
	 */
	private static String aguardar(String sql, Object parametro, String esperado) throws Exception {
		String valor = null;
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
			assertEquals("AUTORIZADA", aguardar("select STATUS from NFSE where NUMRPS = ?", numero, "AUTORIZADA"));
			assertNotNull(consultar("select NUMNFSE from NFSE where NUMRPS = ?", numero));
			assertNotNull(consultar("select PROTRECEB from NFSE where NUMRPS = ?", numero));
		}
		String numeroNFSe = consultar("select NUMNFSE from NFSE where NUMRPS = ?", 501L);
		colocarNaFila("<Envio><CANCELAMENTO><Cnpj>" + InstalacaoDeTeste.CNPJ_EMITENTE + "</Cnpj><NumeroNFSE>" + numeroNFSe
				+ "</NumeroNFSE><Motivo>Erro na emissao</Motivo></CANCELAMENTO></Envio>", 2);
		assertEquals("CANCELADO", aguardar("select STATUS from NFSE where NUMRPS = ?", 501L, "CANCELADO"));
		assertEquals("CANCELAMENTO_AUTORIZADO", consultar("select c.STATUS from CANCELAMENTONFSE c join NFSE n on n.CHAVE = c.CHAVE where n.NUMRPS = ?", 501L));
	}
}
