/*
 * Renders PDF for HTTP GET requests with Apache FOP. doGet takes either an 'fo' parameter naming a
 * ready formatting-objects document, or 'xml' plus 'xsl', in which case XSLProcessor first
 * transforms the XML into FO in memory. getContents resolves 'fo' and 'xml' from MediaTracker when
 * they end in '.id' and from the class path otherwise. renderFO runs the one static Driver under
 * its lock into a buffer, then sends the PDF with its length. showString and getString dump inputs
 * to the debug log without consuming them.
 */
package com.telnolia.base.renderer;

import com.telnolia.base.util.MediaTracker;
import com.telnolia.base.xml.XSLProcessor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.FOPException;
import org.apache.fop.configuration.Configuration;
import org.xml.sax.InputSource;

public class FopServlet extends HttpServlet
{
	/**
	 * Shared by every request and thread; renderFO only touches it while synchronized on it, since
	 * one run's input, output and renderer are set on the object itself.
	 */
	protected static final Driver driver = new Driver();
	public static final String RELATIVE_PATH = "/servlet/com.telnolia.base.renderer.FopServlet";
    private static Log log = LogFactory.getLog(FopServlet.class);

	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
		//Set Base Dir for configuration
		Configuration.put("baseDir", java.lang.System.getProperty("fop.basedir"));
	 }

	/**
	 * 'fo' wins when both forms are given; with only one of 'xml' and 'xsl' the request falls
	 * through to the error page.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException {

	    try {
		    String foParam =  request.getParameter(FopConstants.FO_REQUEST_PARAM);
		    String xmlParam = request.getParameter(FopConstants.XML_REQUEST_PARAM);
		    String xslParam = request.getParameter(FopConstants.XSL_REQUEST_PARAM);

		    // On client request, render the sent or generated XML as PDF.
		    if (foParam != null) {
		    	InputStream isFO = getContents(foParam);
				showString("isFO", isFO);
				renderFO(new InputSource(isFO), response);
		    }
		    else if (xmlParam != null && xslParam != null) {

				InputStream isXML = getContents(xmlParam);
				showString("isXML", isXML);
				XSLProcessor proc = new XSLProcessor();
				ByteArrayOutputStream osFO = new ByteArrayOutputStream();
				// XSLProcessor gets the stylesheet as a file system path from getXSLPath, not as a
				// stream.
				proc.XSL(isXML, getXSLPath(xslParam), osFO, new Properties());

				ByteArrayInputStream isFO = new ByteArrayInputStream(osFO.toByteArray());

				if(log.isDebugEnabled()) log.debug("Output: " + osFO);

		    	renderFO(new InputSource(isFO), response);
		    }
		    else {
				// display error info to sender
				PrintWriter out = response.getWriter();
				// No status is set, so this page goes out with the default status.
				out.println("<html><head><title>Error</title></head>\n"
					+ "<body><h1>FopServlet Error</h1>"
					+ "<h3>No 'fo' request param given.</body></html>");
			}
	    }
	    catch (ServletException ex) {
	    	// Rethrown as is so a ServletException is not wrapped twice; any other failure,
	    	// including IOException, is wrapped once.
	    	throw ex;
		}
		catch (Exception ex) {
			throw new ServletException(ex);
		}
    }

    /**
     * The PDF is built fully in memory so Content-Length can be set before any byte is written;
     * the response stream is closed here, so nothing can follow it.
     */
    public void renderFO(InputSource foFile, HttpServletResponse response)
            throws ServletException {
    	try {
		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    response.setContentType("application/pdf");

		    synchronized (driver) {
		    	// clears what the last rendering left in the shared driver
		    	driver.reset();
		    	driver.setInputSource(foFile);
		        driver.setOutputStream(out);
		        // PDF renderer
		        driver.setRenderer(Driver.RENDER_PDF);

			    // run FOP (synchronized on driver)
			    driver.run();
			    driver.notifyAll();
		    }

		    // The lock is released before sending, so a slow client does not hold up other
		    // renderings.
		    response.setContentLength(out.size());

			// Send Pdf out
		    OutputStream os = response.getOutputStream();
		    out.writeTo(os);
		    os.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
    }

	/**
	 * Does the same two steps as doGet's xml/xsl branch but with its own Driver, so it needs no
	 * lock and does not call showString.
	 */
	protected void renderXMLWithXSL(String xmlParam, String xslParam, HttpServletResponse response) throws ServletException, IOException	{

		response.setContentType("application/pdf");

		ByteArrayOutputStream osFO = new ByteArrayOutputStream();
		ByteArrayOutputStream osPDF = new ByteArrayOutputStream();


		InputStream inXML = getContents(xmlParam);

		//Step 1: transform xml to fo
		try {
			XSLProcessor proc = new XSLProcessor();
			proc.XSL(inXML, getXSLPath(xslParam), osFO, new Properties());
		} catch (Exception e) {
			throw new ServletException(e);
		}

		//Step 2: render fo as PDF
		Driver drv = new Driver(new InputSource(new ByteArrayInputStream(osFO.toByteArray())), osPDF);
		// PDF renderer
		drv.setRenderer(Driver.RENDER_PDF);

		try {
			drv.run();
		} catch (FOPException fe) {
			fe.printStackTrace();
			throw new ServletException(fe);
		}

		// Send Pdf out
		response.setContentLength(osPDF.size());
		OutputStream out = response.getOutputStream();
		osPDF.writeTo(out);
		out.close();
	}

	/**
	 * For example "abc.id" looks up MediaTracker entry "abc"; since endsWith checked the suffix,
	 * lastIndexOf finds exactly it. A missing id raises ServletException, while a missing class
	 * path resource yields null.
	 */
	protected InputStream getContents(String param) throws FileNotFoundException, ServletException {
		InputStream is = null;

		if (param.endsWith(".id")) {
			MediaTracker tracker = MediaTracker.getInstance();
			String id = param.substring(0, param.lastIndexOf(".id"));
			byte [] cBytes = tracker.getBytes(id);
			if(cBytes == null) {
				throw new ServletException("ID '" + id + "' not found or already disposed.");
			}
			is = new ByteArrayInputStream(cBytes);
			if(log.isDebugEnabled()) {
				log.debug("param: " + param);
				log.debug("id: " + id);
		    }
        }
        else {
			is = getClass().getClassLoader().getResourceAsStream(param);
			// buffered, so showString can give back what it reads
			if (is != null) is = new BufferedInputStream(is);
			if(log.isDebugEnabled()) {
				log.debug("param: " + param);
				log.debug("url: " + getClass().getClassLoader().getResource(param));
		    }
		}
        return is;
	}

	/**
	 * The stylesheet's file: it is named in the class path, as fo and xml are, and read from its folder.
	 */
	private String getXSLPath(String xslParam) throws URISyntaxException {
		// getResource returns null for a missing name, which ends in NullPointerException, and
		// File(URI) accepts only file: URIs, so the stylesheet must be an unpacked file rather
		// than a jar entry; callers wrap the URISyntaxException.
		return new File(getClass().getClassLoader().getResource(xslParam).toURI()).getPath();
	}

	protected void showString(String _id, InputStream _in) throws IOException
	{
	    // Needs a stream that supports mark, as both branches of getContents supply; outside debug
	    // level the stream is left untouched.
	    if(log.isDebugEnabled()) {
	    	// marks the stream and resets it after the dump, so its reader still gets it whole
	    	_in.mark(Integer.MAX_VALUE);
	    	log.debug(_id + ": " + getString(_in));
	    	_in.reset();
	    }
	}

	protected String getString(InputStream _in)
	{
	    try {
	    	// The reader is never closed, because closing it would close _in and the reset in
	    	// showString would fail; bytes are decoded with the platform default charset.
	    	BufferedReader in = new BufferedReader(new InputStreamReader(_in));
	 	   	StringBuffer sb = new StringBuffer();
	    	String line="";
	    	// Line breaks are dropped, so "a\nb" logs as "ab"; the loop starts with an empty line
	    	// and stops when readLine returns null.
	    	while ( line != null) {
	       		sb.append(line);
			    line = in.readLine();
	    	}
	    	return sb.toString();
	    } catch (IOException e) {
	        // A read error inside getString is logged and yields an empty string rather than
	        // propagating.
	        log.debug(e); return "";
	    }
	}
}
