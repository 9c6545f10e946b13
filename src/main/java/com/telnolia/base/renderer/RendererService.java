/*
 * Contract for rendering XML as PDF with an XSL transformer, or an endpoint as FO.
 */
package com.telnolia.base.renderer;

import java.io.OutputStream;

public interface RendererService
{
	public OutputStream renderXMLAsPDF(String xmlMessage, String xslTransformer);
	
	public OutputStream renderXMLAsFO(String endPoint);
}
