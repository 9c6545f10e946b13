/*
 * Query parameter names shared by AbstractDocumentRenderer and FopServlet; an xml or fo value
 * ending in ".id" names a MediaTracker entry, any other a class path resource.
 */
package com.telnolia.base.renderer;

public interface FopConstants
{
	/**
	 * Request parameter used to pass message to server.
	 */
	public static final String XML_REQUEST_PARAM = "xml";

	/**
	 * Request parameter used to pass XSL transform filename to server.
	 */
	public static final String XSL_REQUEST_PARAM = "xsl";

	/**
	 * Request parameter used to pass FO file to server.
	 */
	public static final String FO_REQUEST_PARAM = "fo";

	/**
	 * Request parameter used to get PDF from server.
	 */
	public static final String PDF_REQUEST_PARAM = "pdf";
}
