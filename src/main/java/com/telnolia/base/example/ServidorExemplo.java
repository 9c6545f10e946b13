/*
 * Jetty starts first, and only then is the report rendered. System.setProperty points the report
 * repository at a temporary folder before ReportEngine.getInstance, and the PDF is then built
 * fully in memory and stored in MediaTracker. The printed addresses exercise FopServlet twice and
 * FileServlet once.
 */
package com.telnolia.base.example;

import com.telnolia.base.renderer.FileServlet;
import com.telnolia.base.renderer.FopServlet;
import com.telnolia.base.reporting.ReportEngine;
import com.telnolia.base.util.MediaTracker;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The com.telnolia.base library's example: the host's part. Serves FopServlet and FileServlet at
 * their /servlet/<class name> paths on 127.0.0.1 (port: first argument, 8080 by default), puts the
 * PDF of the notas report in MediaTracker for FileServlet, and prints the addresses to open.
 */
public class ServidorExemplo {

	public static void main(String[] args) throws Exception {
		// A first argument that is not a number throws NumberFormatException before anything
		// starts.
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;

		// INFO keeps the log short; at DEBUG, FopServlet logs each document it reads
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);

		Server servidor = new Server(new InetSocketAddress("127.0.0.1", porta));
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.addServlet(FopServlet.class, FopServlet.RELATIVE_PATH);
		// getName gives the fully qualified class name, so the path is
		// /servlet/com.telnolia.base.renderer.FileServlet.
		contexto.addServlet(FileServlet.class, "/servlet/" + FileServlet.class.getName());
		servidor.setHandler(contexto);
		servidor.start();

		// the report repository: a folder holding the compiled reports
		Path repositorio = Files.createTempDirectory("relatorios");
		// The compiled report comes from the classpath next to this class. When the resource is
		// missing, getResourceAsStream gives null and Files.copy throws.
		Files.copy(ServidorExemplo.class.getResourceAsStream("notas_pt.jasper"), repositorio.resolve("notas_pt.jasper"));
		System.setProperty("report.engine.repository", repositorio.toString());
		ReportEngine engine = ReportEngine.getInstance(new Locale("pt", "BR"));
		// The two rows, with amounts 1500.00 and 320.50, are the report's data source under the
		// name notas.
		byte[] pdf = engine.runReportToPDFByteArray(engine.createDataSource("notas",
				Arrays.asList(new Nota(1, "Consultoria", "1500.00"), new Nota(2, "Manutencao", "320.50"))));
		// The returned uid is the only handle to the stored bytes, and it is built into the URL
		// printed below.
		String uid = MediaTracker.getInstance().add(pdf);

		String site = "http://127.0.0.1:" + porta;
		String pasta = "com/telnolia/base/example/";
		String xsl = pasta + "nota.xsl";
		// The fo, xml and xsl parameters are paths under com/telnolia/base/example/, given to
		// FopServlet to load.
		System.out.println("FO:        " + site + FopServlet.RELATIVE_PATH + "?fo=" + pasta + "exemplo.fo");
		System.out.println("XML + XSL: " + site + FopServlet.RELATIVE_PATH + "?xml=" + pasta + "nota.xml&xsl=" + xsl);
		System.out.println("Relatorio: " + site + MediaTracker.getURL(uid, "notas.pdf", "application/pdf"));
		// join blocks the main thread, keeping the JVM alive while Jetty serves.
		servidor.join();
	}

	/** A row of the notas report: ReportEngine reads its getters. */
	public static class Nota {
		private Integer numero;
		private String descricao;
		private BigDecimal valor;

		public Nota(int numero, String descricao, String valor) {
			this.numero = numero;
			this.descricao = descricao;
			// Building the BigDecimal from a string keeps the exact scale, so 320.50 keeps two
			// decimals. A malformed amount throws NumberFormatException.
			this.valor = new BigDecimal(valor);
		}

		public Integer getNumero() {
			return numero;
		}

		public String getDescricao() {
			return descricao;
		}

		public BigDecimal getValor() {
			return valor;
		}
	}
}
