package com.telnolia.base.xml;

import com.telnolia.base.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Compiles the stylesheet on every call. Parser errors and warnings are collected and reported
 * only after the parse ends.
 */
public class XSLProcessorLegacy implements ErrorHandler, URIResolver, EntityResolver {

	private StringBuffer errors;
	
	public XSLProcessorLegacy () 
	{
	}
	
	public String XSL(String source, String xslName, Properties properties)
									throws Exception, IOException, TransformerException {		
					
		InputStream xsl = Utilities.getClasspathResourceURLAsStream(xslName);

		if (xsl == null)
			throw new IOException("File \""+xslName+"\" not found.");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		
		// The source is written in the encoding its declaration names (UTF-8 when none), as the
		// parser reads it, and the result is read in the encoding its own declaration names.
		XSL(new ByteArrayInputStream(source.getBytes(XMLUtil.getDeclaredEncoding(source))), xsl, baos, properties);
		
		baos.close ();
		
		return baos.toString (XMLUtil.getDeclaredEncoding(baos.toString("ISO-8859-1")));
	}
	
	public synchronized void XSL(InputStream source, InputStream xsl, OutputStream target, Properties properties) 
							throws Exception, IOException, TransformerException 
	{			
		SAXTransformerFactory tFactory = (SAXTransformerFactory)SAXTransformerFactory.newInstance();		
		
		/* stylesheets referenced by xsl:import/xsl:include are looked up in the classpath */
		tFactory.setURIResolver(this);		
		
		// The resolver is set before compiling, so imports and includes are found in the
		// classpath.
		TransformerHandler th = tFactory.newTransformerHandler(new StreamSource(xsl));
		
		th.getTransformer().setParameter("Properties", properties);
		th.getTransformer().setParameter("Variables", new Properties());
		th.setResult(new StreamResult(target));
		
		XMLReader reader;
    	reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");

    	// External DTDs are not loaded and no validation runs. External entities go through
    	// resolveEntity.
    	reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	reader.setFeature("http://xml.org/sax/features/validation", false);

    	reader.setFeature("http://apache.org/xml/features/validation/schema", false);

    	// The Xerces SecurityManager limits entity expansion during the parse.
    	reader.setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
		
    	reader.setErrorHandler(this);
    	
    	reader.setEntityResolver(this);
    	
    	reader.setContentHandler(th);
    	
    	// The error buffer is reset per parse and filled by the handler methods below. XSLProcessor
    	// shares one instance between threads, so the method is synchronized.
    	errors = new StringBuffer();
    	
    	reader.parse(new InputSource(source));
    	
    	// Even warnings make this throw, and by then output has already been written to target.
    	if (errors.length() > 0) throw new TransformerException(errors.toString());
	}
	
	public void error (SAXParseException e) throws SAXException {
		
		errors.append("Error: "+e.getMessage()+"\n");		
	}



	public void fatalError (SAXParseException e) throws SAXException {

		errors.append("FatalError: "+e.getMessage()+"\n");
	}



	public void warning (SAXParseException e) throws SAXException {

		errors.append("Warning: "+e.getMessage()+"\n");
	}



	/* Resolves stylesheets referenced from the XSL against the classpath */
	public Source resolve (String href, String base) throws TransformerException {
		
		// href is used directly as a classpath resource name; base is ignored.
		InputStream is = Utilities.getClasspathResourceURLAsStream(href);
		
		if (is == null)
			throw new TransformerException ("File '"+href+"' not found !");
		
		return new StreamSource(is);
	}
	

	/* Resolves external entities of the parsed source against the classpath */
	public InputSource resolveEntity (String publicId, String systemId)
		throws org.xml.sax.SAXException, java.io.IOException {
	
		// systemId is used as a classpath resource name and publicId is ignored. A missing
		// resource aborts the parse.
		InputStream is = Utilities.getClasspathResourceURLAsStream(systemId);
		
		if (is == null)
			throw new SAXException ("XSL Entity '"+systemId+"' not found !");
		
		return new InputSource(is);
	}

}
