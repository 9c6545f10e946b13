/*
 * Copies the compiled notas_pt report into a temporary repository named by
 * report.engine.repository, then runs ReportEngine for pt_BR on lists of beans and on the
 * database, checking PDF bytes and the text of HTML output. The copy under the _postgresql name
 * serves the database-filled run. The HTML output is also checked to come through Java
 * serialization unchanged.
 */
package com.telnolia.base.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnolia.base.BancoDeTeste;
import com.telnolia.base.data.DataEnviron;
import com.telnolia.base.example.ServidorExemplo.Nota;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReportEngineTest {

	private static final Locale PT_BR = new Locale("pt", "BR");

	@BeforeClass
	public static void repositorio() throws Exception {
		// A new directory per run, so the repository holds only the two files copied here.
		Path repositorio = Files.createTempDirectory("relatorios");
		Files.copy(ReportEngineTest.class.getResourceAsStream("/com/telnolia/base/example/notas_pt.jasper"),
				repositorio.resolve("notas_pt.jasper"));
		// filled from the database, the report is looked up under the RDMS's name
		Files.copy(repositorio.resolve("notas_pt.jasper"), repositorio.resolve("notas_pt_postgresql.jasper"));
		// Set once for the class, before any test asks ReportEngine for an instance.
		System.setProperty("report.engine.repository", repositorio.toString());
	}

	@Test
	public void relatorioDeBeansEmPDFeEmHTML() throws Exception {
		ReportEngine engine = ReportEngine.getInstance(PT_BR);
		List<Nota> notas = Arrays.asList(new Nota(1, "Consultoria", "1500.00"));

		byte[] pdf = engine.runReportToPDFByteArray(engine.createDataSource("notas", notas));
		// Only the PDF header is checked, not the content.
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));

		ReportHTMLOutput html = engine.runToHTML(engine.createDataSource("notas", notas));
		assertTrue(html.getWriter().toString().contains("Consultoria"));
	}

	@Test
	public void relatorioDeBeanComGetterPrimitivo() throws Exception {
		ReportEngine engine = ReportEngine.getInstance(PT_BR);

		ReportHTMLOutput html = engine.runToHTML(engine.createDataSource("notas", Arrays.asList(new NotaPrimitiva())));

		// The int getter's value must show as the whole cell text, with no pt_BR grouping
		// separator such as 4.321.
		assertTrue(html.getWriter().toString().contains(">4321<"));
	}

	@Test
	public void relatorioHTMLSerializado() throws Exception {
		ReportEngine engine = ReportEngine.getInstance(PT_BR);
		ReportHTMLOutput html = engine.runToHTML(engine.createDataSource("notas", Arrays.asList(new Nota(1, "Consultoria", "1500.00"))));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(html);
		ReportHTMLOutput lido = (ReportHTMLOutput) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// The writer's text after the round trip must equal the original's, so the HTML travels
		// with the object.
		assertEquals(html.getWriter().toString(), lido.getWriter().toString());
	}

	/** A row of the notas report whose number comes from an int getter. */
	public static class NotaPrimitiva {
		public int getNumero() {
			return 4321;
		}

		public String getDescricao() {
			return "Auditoria";
		}

		public BigDecimal getValor() {
			return BigDecimal.TEN;
		}
	}

	@Test
	public void relatorioPreenchidoPeloSQL() throws Exception {
		BancoDeTeste.preparar();
		// The row goes in through DataEnviron after preparar has emptied nota, so the report sees
		// only this row.
		try (Connection con = DataEnviron.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("insert into nota (numero, descricao, valor) values (7, 'Auditoria', 980.00)");
		}
		ReportEngine engine = ReportEngine.getInstance(PT_BR);

		// No bean list is given, so the data source is filled by the report's SQL.
		ReportHTMLOutput html = engine.runToHTML(engine.createDataSource("notas"));

		assertTrue(html.getWriter().toString().contains("Auditoria"));
	}
}
