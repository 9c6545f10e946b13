/*
 * Runs XSLT transformations on XML streams or strings. Stylesheets given by name get a Transformer
 * from a static TemplateQueue shared by all instances. Stylesheets given as streams go to one
 * shared XSLProcessorLegacy. Each run sets the "Properties" parameter to the caller's object and
 * "Variables" to a new empty one, and XSLFunctions reads and writes both during the run.
 */
package com.telnolia.base.xml;

import com.telnolia.base.xml.xslpool.TemplateQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class XSLProcessor {

	public static final Logger log = Logger.getLogger(TemplateQueue.class);
	/**
	 * Static and shared, so stream-stylesheet runs from every XSLProcessor go through its
	 * synchronized XSL method one at a time.
	 */
	private static final XSLProcessorLegacy xslProcLegacy = new XSLProcessorLegacy();
	private static TemplateQueue queue = new TemplateQueue(16);
	
	public XSLProcessor() {
		
	}
	
	public String XSL(String source, String xslName, Properties properties)
							throws Exception, IOException, TransformerException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		
		try {
			// The source is written in the encoding its declaration names (UTF-8 when none), as the
			// parser reads it, and the result is read in the stylesheet's output encoding.
			XSL(new ByteArrayInputStream(source.getBytes(XMLUtil.getDeclaredEncoding(source))), xslName, baos, properties);
			// The output is decoded in the encoding the named stylesheet declares for output,
			// which a transformer from the queue reports.
			return baos.toString (queue.getTransformer(xslName).getOutputProperty(OutputKeys.ENCODING));
		}
		finally {
			baos.close ();
		}
	}
	
	public void XSL(InputStream source, InputStream xsl, OutputStream target,
			Properties properties) throws Exception, IOException, TransformerException 
	{	
		xslProcLegacy.XSL(source, xsl, target, properties);
	}
	
	public void XSL(InputStream source, String xslName, OutputStream target,
					Properties properties) throws Exception, IOException, TransformerException {
		
		 Transformer xform = queue.getTransformer(xslName);
		 xform.setParameter("Properties", properties);
		 // A fresh Variables map for each run keeps values set by setVariable from reaching the
		 // next transformation.
		 xform.setParameter("Variables", new Properties());
		 
		 Source src = new StreamSource(source);		        		
		 Result tgt = new StreamResult(target);
		 
		 xform.transform(src, tgt);
	}
}
