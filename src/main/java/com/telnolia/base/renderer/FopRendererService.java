/*
 * Implements RendererService with both methods returning null in every case.
 */
package com.telnolia.base.renderer;

import java.io.OutputStream;

public class FopRendererService implements RendererService
{

	public OutputStream renderXMLAsPDF(String xmlMessage, String xslTransformer)
	{
		return null;
	}

	public OutputStream renderXMLAsFO(String endPoint)
	{
		return null;
	}

}
