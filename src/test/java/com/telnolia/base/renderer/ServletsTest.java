package com.telnolia.base.renderer;

import static org.junit.Assert.assertEquals;

import com.telnolia.base.BaseConfig;
import com.telnolia.base.util.MediaTracker;
import com.telnolia.base.xml.XMLParser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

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
		// at DEBUG, FopServlet logs the document it has read and then renders an empty one
		Logger.getRootLogger().setLevel(Level.INFO);
		servidor = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler contexto = new ServletContextHandler();
		contexto.addServlet(FopServlet.class, FopServlet.RELATIVE_PATH);
		contexto.addServlet(FileServlet.class, "/servlet/" + FileServlet.class.getName());
		servidor.setHandler(contexto);
		servidor.start();
		site = "http://127.0.0.1:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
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
		String xsl = new File(getClass().getResource("/" + PASTA + "nota.xsl").toURI()).getPath();
		AbstractDocumentRenderer renderer = new AbstractDocumentRenderer() {
			protected String getPdfTransformer() {
				return xsl;
			}

			protected String getPdfFileName() {
				return "nota.pdf";
			}
		};

		assertPDF(renderer.getPDF(XMLParser.parse(getClass().getResourceAsStream("/" + PASTA + "nota.xml"))));
	}

	@Test
	public void arquivoEntregueUmaSoVez() throws Exception {
		String uid = MediaTracker.getInstance().add("conteudo".getBytes("UTF-8"));
		URL url = new URL(site + MediaTracker.getURL(uid, "conteudo.txt", "text/plain"));

		HttpURLConnection primeira = (HttpURLConnection) url.openConnection();
		assertEquals(200, primeira.getResponseCode());
		assertEquals("conteudo", new String(primeira.getInputStream().readAllBytes(), "UTF-8"));
		assertEquals(400, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}

	private static void assertPDF(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, con.getResponseCode());
		assertEquals("application/pdf", con.getContentType());
		assertEquals("%PDF", new String(con.getInputStream().readNBytes(4), "ISO-8859-1"));
	}
}
