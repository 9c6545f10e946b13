/*
 * Implements Xalan extension elements that a stylesheet calls while it runs. The handlers read and
 * write named values, keep a persisted counter, parse, shift and format dates, convert files to
 * and from Base64, and change the case of text. Most handlers first turn the element's body into
 * text through transformToString, which calls whichever transformToString signature the running
 * TransformerImpl declares. Property and variable handlers use the Properties objects passed as
 * the transformer parameters "Properties" and "Variables". When those parameters are absent, they
 * fall back to this instance's own maps.
 */
package com.telnolia.base.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.xalan.extensions.XSLProcessorContext;
import org.apache.xalan.templates.ElemExtensionCall;
import org.apache.xalan.templates.ElemTemplateElement;
import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xml.utils.QName;
import org.w3c.dom.Node;

import java.util.Base64;

public class XSLFunctions
{
    public static final String NG_VERSION = "$PRODUCTVERSION$2.00$COMPONENTVERSION$0021$";

    /**
     * Fallback store for setProperty/getProperty when the transformer has no "Properties"
     * parameter.
     */
    private Properties localProperties = new Properties();
    /**
     * Fallback store for setVariable/getVariable when the transformer has no "Variables"
     * parameter.
     */
    private Properties varProperties = new Properties();
    /**
     * A single formatter serves every formatdate call, which reapplies a pattern before each parse
     * and format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat();

    public String setProperty (XSLProcessorContext context,
                               ElemExtensionCall extElem)
                        throws Exception
    {
        return setProperty (context, extElem, "Properties", this.localProperties);
    }


    public String getProperty (XSLProcessorContext context,
                               ElemExtensionCall extElem)
                        throws Exception
    {
        return getProperty (context, extElem, "Properties", this.localProperties);
    }


    public String setVariable (XSLProcessorContext context,
                               ElemExtensionCall extElem)
                        throws Exception
    {
        return setProperty (context, extElem, "Variables", this.varProperties);
    }


    public String getVariable (XSLProcessorContext context,
                               ElemExtensionCall extElem)
                        throws Exception
    {
        return getProperty (context, extElem, "Variables", this.varProperties);
    }


    /**
     * Looks up the "name" attribute and returns the "default" attribute when it is unset. With no
     * default it returns "", so a missing name with no default gives "" rather than null.
     */
    private String getProperty (XSLProcessorContext context,
                                ElemExtensionCall extElem,
                                String paramName,
                                Properties defaultProps)
                        throws Exception
    {
        String name = extElem.getAttribute ("name");
        String defaultValue = extElem.getAttribute ("default");
        // A parameter of any type other than Properties makes this cast throw ClassCastException.
        Properties properties = (Properties) context.getTransformer().getParameter (paramName);
        
        if (properties == null)
        	properties = defaultProps;
        
        return properties.getProperty (name, (defaultValue != null) ? defaultValue : "");
    }


    private String setProperty (XSLProcessorContext context,
                                ElemExtensionCall extElem,
                                String paramName,
                                Properties defaultProps)
                        throws Exception
    {
        String name = extElem.getAttribute ("name");
        // The body text is rendered and trimmed, so a body of " 42 " stores "42".
        String value = transformToString (context, extElem).trim();
        
        Properties properties = (Properties) context.getTransformer().getParameter (paramName);
        
        if (properties == null)
        	properties = defaultProps;
        
        // Writes into the same Properties the getters read, so a value set earlier in a
        // transformation is visible to later get calls.
        properties.setProperty (name, value);
        
        // The empty result makes the set element add no text to the output.
        return "";
    }

    /**
     * Incrementa contador, persistindo o valor em counter.properties,
     * conforme parâmetros passados. Retorna o valor atual do contador.
     * 
     */
    public String counter (XSLProcessorContext context, ElemExtensionCall extElem)
    				throws Exception {
    	
    	String name = extElem.getAttribute ("name");
        String format = extElem.getAttribute ("format");
        String resetOnChange = extElem.getAttribute ("resetonchange");

        Properties p = new Properties();
        // The file is found through the system class loader, and each call reloads it, so the
        // stored count is read fresh every time.
        URL url = ClassLoader.getSystemResource ("counter.properties");

        if (url == null) throw new Exception ("counter.properties not found in classpath");

        InputStream is = url.openStream();

        p.load (is);

        is.close();

        // Entries have the form "count|millis". An unknown name reads as "0", so its first call
        // returns 0 and stores 1.
        String val = p.getProperty (name, "0");
        StringTokenizer st = new StringTokenizer (val, "|");
        val = st.nextToken();
        int value = Integer.parseInt(val);
        Date todayDate = new Date();

        // Only "day", "month" and "year" can reset the count, and any other attribute value keeps
        // counting.
        if (resetOnChange != null) {

	        long time;
	        
	        // An entry with no stored time uses the current time, so that call never resets.
	        if (st.hasMoreTokens()) time = Long.parseLong(st.nextToken());
	        else time = System.currentTimeMillis();
	        
	       	Date lastDate = new Date(time);

	       	// Comparing the year as well catches a change that keeps the same day or month number.
	       	// For example, 5 Mar 2023 against 5 Mar 2024 has an equal DAY_OF_YEAR but a different
	       	// YEAR, so the count resets.
	       	if ((resetOnChange.equals("day") && (diff (todayDate, lastDate, Calendar.DAY_OF_YEAR) != 0 || diff (todayDate, lastDate, Calendar.YEAR) != 0)) ||
	       		 (resetOnChange.equals("month") && (diff (todayDate, lastDate, Calendar.MONTH) != 0 || diff (todayDate, lastDate, Calendar.YEAR) != 0)) ||
	       		 (resetOnChange.equals("year") && diff (todayDate, lastDate, Calendar.YEAR) != 0))
	       		value = 0;
        }

        // The stored count is one above the returned value. A stored "4|t" from the same day
        // returns 4 and stores "5|now".
        p.setProperty (name, String.valueOf(value + 1) + "|" + todayDate.getTime());

        // The file is written back to the file the resource's URL names, so this only works when
        // counter.properties is a plain file on disk.
        FileOutputStream fos = new FileOutputStream (new File (url.toURI()));

        p.store (fos, "TelnoLia Counters");

        fos.flush();
        fos.close();

        if (format == null) return String.valueOf(value);

        // The count is formatted with a DecimalFormat pattern, so format "000" turns 4 into "004".
        return new DecimalFormat(format).format(value);
	}


	/**
	 * Returns the calendar-field difference in the default time zone, not an elapsed interval. For
	 * example, 1 Feb against 31 Jan gives 1 for MONTH even though only a day has passed, which is
	 * why the callers only test for a nonzero result.
	 */
	private int diff (Date pDate1, Date pDate2, int field) {

		Calendar c = new GregorianCalendar();
		
		c.setTime(pDate1);

		int firstField = c.get(field);
		
		c.setTime(pDate2);
		
		int secondField = c.get(field);
		
	    return firstField - secondField;
	}

	public String formatdate(XSLProcessorContext context,ElemExtensionCall extElem)
				throws Exception
	{
		String outformat = extElem.getAttribute("outformat");
        // An empty body means the current time is used, and then informat is not read.
        String indate = transformToString(context, extElem);
        String adddatestr = extElem.getAttribute("adddate");
        String addmonthstr = extElem.getAttribute("addmonth");
        String addyearstr = extElem.getAttribute("addyear");
        String addhourstr = extElem.getAttribute("addhour");
        String addminutestr = extElem.getAttribute("addminute");
        String addsecondstr = extElem.getAttribute("addsecond");

        Date d;
		if (indate != null && !indate.equals("")) {
			String informat = extElem.getAttribute("informat");

	        sdf.applyPattern(informat);

	        d = sdf.parse(indate.trim());
		}
		else {
			d = new Date();
		}

        Calendar c = new GregorianCalendar();

        c.setTime(d);
        // Offsets apply in the order day, month, year, hour, minute, second, and the order changes
        // the result. For example, 30 Jan with adddate=1 and addmonth=1 becomes 31 Jan and then 28
        // Feb, whereas adding the month first gives 28 Feb and then 1 Mar. An absent or empty
        // attribute adds 0, and non-numeric text throws NumberFormatException.
        c.add(Calendar.DATE, (adddatestr != null && !adddatestr.equals(""))? Integer.parseInt(adddatestr): 0);
        c.add(Calendar.MONTH, (addmonthstr != null && !addmonthstr.equals(""))? Integer.parseInt(addmonthstr): 0);
        c.add(Calendar.YEAR, (addyearstr != null && !addyearstr.equals(""))? Integer.parseInt(addyearstr): 0);
        c.add(Calendar.HOUR, (addhourstr != null && !addhourstr.equals(""))? Integer.parseInt(addhourstr): 0);
        c.add(Calendar.MINUTE, (addminutestr != null && !addminutestr.equals(""))? Integer.parseInt(addminutestr): 0);
        c.add(Calendar.SECOND, (addsecondstr != null && !addsecondstr.equals(""))? Integer.parseInt(addsecondstr): 0);

        d = c.getTime();

        sdf.applyPattern(outformat);

		return sdf.format (d);
	}


	public void decodeFromBase64 (XSLProcessorContext context,
	                              ElemExtensionCall extElem)
	                       throws Exception
	{
		// The element decodes its body and writes the bytes to the path given by the "file"
		// attribute.
		String filename = extElem.getAttribute("file");
		String base64Contents = transformToString (context, extElem);

		decodeFromBase64 (filename, base64Contents);
	}


	public void decodeFromBase64 (String fileName,
	                              String contents)
	                       throws Exception
	{
		// The MIME decoder ignores line separators and other characters outside the Base64
		// alphabet, so wrapped text decodes. The FileOutputStream replaces any existing file at
		// that path.
		byte[] b = Base64.getMimeDecoder().decode (contents);

		FileOutputStream fos = new FileOutputStream (fileName);

		fos.write (b);

		fos.flush();
		fos.close();
	}


	public String encodeToBase64 (XSLProcessorContext context,
	                              ElemExtensionCall extElem)
                           throws Exception
	{
		String filename = extElem.getAttribute ("file");

		return encodeToBase64 (filename);
	}


	/**
	 * Reads the whole file into memory in 4096-byte chunks. The MIME encoder then splits the
	 * output into lines of 76 characters separated by CRLF.
	 */
	public String encodeToBase64 (String filename)
	                       throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream (filename);
		byte buf[] = new byte[4096];
		int len;

		try {
			while ((len = fis.read (buf)) != -1)
				baos.write (buf, 0, len);
		}
		finally {
			// Closing in finally releases the file even when a read fails.
			fis.close();
		}

		return Base64.getMimeEncoder().encodeToString (baos.toByteArray());
	}

	public String toupper (XSLProcessorContext context,
			ElemExtensionCall extElem)
                           throws Exception
	{
		String val = transformToString (context, extElem);
		// Converts the rendered body to upper case using the default locale.
		return val.toUpperCase ();
	}
	
	public String tolower (XSLProcessorContext context,
			ElemExtensionCall extElem)
                           throws Exception
	{
		String val = transformToString (context, extElem);
		return val.toLowerCase ();
	}
	
	
	/**
	 * Renders the extension element's child content to a String. It first tries
	 * transformToString(ElemTemplateElement, Node, QName) with the current context node and a null
	 * QName. If the transformer class lacks that method, it uses the single-argument form instead.
	 */
	private String transformToString (XSLProcessorContext context, ElemExtensionCall extElem) 
										throws Exception {

		TransformerImpl transformer = context.getTransformer ();

		/* three-argument signature, where available */
		try {
			Method m = transformer.getClass ().getMethod ("transformToString", 
			new Class[]{ElemTemplateElement.class, Node.class, QName.class});
			Object [] os = new Object[3];
			os[0] = extElem;
			os[1] = context.getContextNode ();

			return (String) m.invoke (transformer, os);
		}
		catch (NoSuchMethodException nme) {
			// fall back to the single-argument signature below
		}

		/* single-argument signature */
		Method m = transformer.getClass ().getMethod ("transformToString", 
		new Class[]{ElemTemplateElement.class});

		return (String)m.invoke (transformer, extElem);
	}
	
}
