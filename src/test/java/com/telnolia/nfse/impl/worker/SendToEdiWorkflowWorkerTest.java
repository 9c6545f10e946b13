/*
 * Runs a SEND_TO_EDI workflow end to end against a real database and an HTTP EDI stub. The test
 * inserts rows for CONFIG, NFSE, OUTPUTQUEUEDOC, OUTPUTQUEUE and WORKFLOW, starts the Spring
 * context, and polls OUTPUTQUEUE.STATUS until it leaves 1. The first delivery, made with the
 * stored password, must end in 3 and leave one file in the stub's folder. After the password row
 * changes and the properties are reloaded, a second delivery must end in 9 and add no file.
 */
package com.telnolia.nfse.impl.worker;

import static org.junit.Assert.assertEquals;

import com.evbenix.nfse.InstalacaoDeTeste;
import com.evbenix.sped.Main;
import com.sun.net.httpserver.HttpServer;
import com.telnolia.nfse.impl.config.SpringConfiguration;
import com.telnolia.stubs.StubEdiWebService;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * SEND_TO_EDI workflows deliver output-queue documents to the EDI stand-in.
 */
public class SendToEdiWorkflowWorkerTest {

	@Test
	public void enviaAoEdiESenhaErradaTerminaEmErro() throws Exception {
		File pasta = Files.createTempDirectory("edi").toFile();
		// Port 0 lets the system pick a free port, and the URL stored in CONFIG is built from the
		// port actually bound.
		HttpServer edi = StubEdiWebService.iniciar(0, "edi", "segredo", pasta);
		try (Connection banco = DriverManager.getConnection(InstalacaoDeTeste.preparar("nfse_edi"), "postgres", "");
				Statement st = banco.createStatement()) {
			st.executeUpdate("insert into CONFIG (CODE, VALUE) values ('EDI_WS_URL', 'http://127.0.0.1:" + edi.getAddress().getPort() + "/edi'),"
					+ " ('EDI_WS_USER', 'edi'), ('EDI_WS_PASSWORD', 'c2VncmVkbw==')");
			st.executeUpdate("insert into NFSE (CHAVE, CODEMI, STATUS, QTDIMPRESSOES, TENTEMAIL, RETORNOENVIADO) values ('CHAVE-EDI', 1, 'AUTORIZADA', 0, 0, false)");
			AnnotationConfigApplicationContext contexto = new AnnotationConfigApplicationContext(SpringConfiguration.class);
			try {
				enviar(st, 1);
				assertEquals("3", aguardar(st, 1));
				assertEquals(1, pasta.list().length);

				// The row is changed before the second workflow is inserted, so only the second
				// delivery sees the new value.
				st.executeUpdate("update CONFIG set VALUE = 'ZXJyYWRh' where CODE = 'EDI_WS_PASSWORD'");
				Main.reloadProperties();
				enviar(st, 2);
				assertEquals("9", aguardar(st, 2));
				// There is still one file, because the refused request left nothing in the folder.
				assertEquals(1, pasta.list().length);
			} finally {
				contexto.close();
			}
		} finally {
			edi.stop(0);
		}
	}

	private static void enviar(Statement st, int id) throws Exception {
		st.executeUpdate("insert into OUTPUTQUEUEDOC (ID, MESSAGE) values (" + id + ", convert_to('<NFSe>" + id + "</NFSe>', 'UTF8'))");
		st.executeUpdate("insert into OUTPUTQUEUE (ID, APPNAME, DOCIDENTIFIER, STATUS, DOCID) values (" + id + ", 'EDI', 'CHAVE-EDI', 1, " + id + ")");
		st.executeUpdate("insert into WORKFLOW (ID, CODEMI, PROCESS, STATUS, TARGET, TARGETID, PROPERTIES, EXECUTIONCOUNT, CREATIONDATE, DUEDATE,"
				+ " LASTUPDATE) values (" + id + ", 1, 'SEND_TO_EDI', 'CREATED', 'DOCUMENT', " + id + ", 'CHAVE-EDI', 0, now(), now(), now())");
	}

	private static String aguardar(Statement st, int id) throws Exception {
		String status = null;
		// Polls every 500 ms for at most 60 tries, about 30 s, while the status is unread or still
		// 1. On timeout it returns "1", and the caller's assertion fails.
		for (int i = 0; i < 60 && (status == null || "1".equals(status)); i++) {
			Thread.sleep(500);
			try (ResultSet rs = st.executeQuery("select STATUS from OUTPUTQUEUE where ID = " + id)) {
				rs.next();
				status = rs.getString(1);
			}
		}
		return status;
	}
}
