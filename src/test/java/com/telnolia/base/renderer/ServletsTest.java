/*
 * Starts one Jetty server on a free loopback port for the whole class, maps FopServlet and
 * FileServlet into it and publishes its address through BaseConfig.SITE_HOST_PROPERTY. The tests
 * fetch URLs over HTTP and check status codes, headers and the leading bytes of PDFs. They cover
 * FO input, XML rendered by an XSL through AbstractDocumentRenderer, documents stored in
 * MediaTracker, and debug logging.
 */
package com.telnolia.base.renderer;

import static org.junit.Assert.assertEquals;

import com.telnolia.base.BaseConfig;
import com.telnolia.base.util.MediaTracker;
import com.telnolia.base.xml.XMLParser;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** FopServlet and FileServlet in an embedded Jetty, at their /servlet/<class name> paths. */
public class ServletsTest {

	private static final String PASTA = "com/telnolia/base/example/";

	private static Server servidor;
	private static String site;

	@BeforeClass
	public static void iniciar() throws Exception {
		// INFO keeps the log short; at DEBUG, FopServlet logs each document it reads
		Logger.getRootLogger().setLevel(Level.INFO);
		// Port 0 lets the system choose a free port; the chosen one is read from the connector
		// after start.
		servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.addServlet(FopServlet.class, FopServlet.RELATIVE_PATH);
		contexto.addServlet(FileServlet.class, "/servlet/" + FileServlet.class.getName());
		servidor.setHandler(contexto);
		servidor.start();
		site = "http://127.0.0.1:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
		// Set after start, once the real port is known.
		System.setProperty(BaseConfig.SITE_HOST_PROPERTY, site);
	}

	@AfterClass
	public static void parar() throws Exception {
		servidor.stop();
	}

	@Test
	public void pdfDeDocumentoFO() throws Exception {
		assertPDF(site + FopServlet.RELATIVE_PATH + "?fo=" + PASTA + "exemplo.fo");
	}

	@Test
	public void pdfDeXMLPorXSL() throws Exception {
		assertPDF(urlDaNota());
	}

	@Test
	public void pdfComLogEmDebug() throws Exception {
		Logger.getLogger(FopServlet.class).setLevel(Level.DEBUG);
		try {
			assertPDF(site + FopServlet.RELATIVE_PATH + "?fo=" + PASTA + "exemplo.fo");
			assertPDF(urlDaNota());
		} finally {
			// A null level makes the logger inherit the root's INFO again, so later tests run with
			// the short log.
			Logger.getLogger(FopServlet.class).setLevel(null);
		}
	}

	@Test
	public void pdfDepoisDeUmDocumentoIncompleto() throws Exception {
		byte[] fo = getClass().getResourceAsStream("/" + PASTA + "exemplo.fo").readAllBytes();
		// Stores only the first half of the FO bytes, a cut-off document, and asks for it by its
		// MediaTracker id.
		String uid = MediaTracker.getInstance().add(Arrays.copyOf(fo, fo.length / 2));
		URL url = new URL(site + FopServlet.RELATIVE_PATH + "?fo=" + uid + ".id");
		assertEquals(500, ((HttpURLConnection) url.openConnection()).getResponseCode());

		// A full document must still render after the failed one.
		assertPDF(site + FopServlet.RELATIVE_PATH + "?fo=" + PASTA + "exemplo.fo");
	}

	@Test
	public void nomeDoArquivoComEspaco() throws Exception {
		String uid = MediaTracker.getInstance().add("conteudo".getBytes("UTF-8"));
		URL url = new URL(site + MediaTracker.getURL(uid, "nota fiscal.txt", "text/plain"));

		// The file name goes into the header unquoted, with its space included.
		assertEquals("attachment;filename=nota fiscal.txt", url.openConnection().getHeaderField("Content-Disposition"));
	}

	@Test
	public void arquivoEntregueUmaSoVez() throws Exception {
		String uid = MediaTracker.getInstance().add("conteudo".getBytes("UTF-8"));
		URL url = new URL(site + MediaTracker.getURL(uid, "conteudo.txt", "text/plain"));

		HttpURLConnection primeira = (HttpURLConnection) url.openConnection();
		assertEquals(200, primeira.getResponseCode());
		assertEquals("conteudo", new String(primeira.getInputStream().readAllBytes(), "UTF-8"));
		// A second request for the same id is refused with 400, so the content is delivered only
		// once.
		assertEquals(400, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}

	private static String urlDaNota() throws Exception {
		AbstractDocumentRenderer renderer = new AbstractDocumentRenderer() {
			protected String getPdfTransformer() {
				return PASTA + "nota.xsl";
			}

			protected String getPdfFileName() {
				return "nota.pdf";
			}
		};
		// getPDF returns the URL where FopServlet serves the PDF, and assertPDF fetches it as
		// given.
		return renderer.getPDF(XMLParser.parse(ServletsTest.class.getResourceAsStream("/" + PASTA + "nota.xml")));
	}

	private static void assertPDF(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, con.getResponseCode());
		assertEquals("application/pdf", con.getContentType());
		// ISO-8859-1 maps each byte to one char, so the four bytes compare directly with the PDF
		// header %PDF.
		assertEquals("%PDF", new String(con.getInputStream().readNBytes(4), "ISO-8859-1"));
	}
}
