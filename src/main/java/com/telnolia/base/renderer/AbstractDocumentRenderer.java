/*
 * Builds a link that makes FopServlet render an XML document as PDF. getPDF checks that the
 * document and the subclass-supplied transformer and filename are non-null. It then stores the
 * document's bytes in MediaTracker under a new id. Finally it puts that id, the class-path XSL
 * name and the PDF filename into the query string after the site host.
 */
package com.telnolia.base.renderer;

import com.telnolia.base.BaseConfig;
import com.telnolia.base.util.MediaTracker;
import com.telnolia.base.xml.XMLDoc;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public abstract class AbstractDocumentRenderer {

	protected String pdfTransformer = null;

	/**
	 * Get transformer XSL name in the class path.
	 */
	protected abstract String getPdfTransformer();

	/**
	 * Get generated PDF filename.
	 */
	protected abstract String getPdfFileName();
	
	/**
	 * Get PDF File URL.
	 * @throws IllegalArgumentException If some internal data is invalid.
	 */
	public String getPDF(XMLDoc xmlDoc) throws IllegalArgumentException
	{
		if(xmlDoc == null) {
			throw new IllegalArgumentException("XML document must not be null");
		}
		String transformerName = getPdfTransformer();
		if(transformerName == null) {
			throw new IllegalArgumentException("Transformer must not be null");
		}
		String filename = getPdfFileName();
		if(filename == null) {
			throw new IllegalArgumentException("PDF filename must not be null");
		}

		String url = BaseConfig.getSiteHost();
		MediaTracker tracker = MediaTracker.getInstance();
		// The id gets the ".id" suffix, which tells FopServlet.getContents to read the bytes back
		// from MediaTracker instead of the class path; getBytes uses the platform default charset.
		String id = tracker.add(xmlDoc.toString().getBytes());
		url += FopServlet.RELATIVE_PATH + '?' + 
		        FopConstants.XML_REQUEST_PARAM + '=' + id + ".id" + '&' +
		        FopConstants.XSL_REQUEST_PARAM + '=' + URLEncoder.encode(transformerName, StandardCharsets.UTF_8) + '&' +
		        FopConstants.PDF_REQUEST_PARAM + '=' + URLEncoder.encode(filename, StandardCharsets.UTF_8);
		return url;
	}	
}
