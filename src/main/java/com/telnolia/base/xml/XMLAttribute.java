package com.telnolia.base.xml;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML Attribute class. Represents an attribute with a type.
 */
public class XMLAttribute implements Serializable, Cloneable {
    
    private String name = "";
    
    private String type = "";
    
    private String value = "";
    
    private static final String DATE_MASK = "yyyy-MM-dd";
    
    private static final String Y2_MASK = "yy-MM-dd";
    
    private static final String TIME_MASK = "HH:mm:ss";
    
    private static final String DATETIME_MASK = "yyyy-MM-dd HH:mm:ss";
    
    private static final Log log = LogFactory.getLog(XMLAttribute.class);
    
    /**
     * Shared by every instance. Each pattern change and the parse or format that depends on it
     * happen inside one synchronized block, because SimpleDateFormat keeps the pattern as mutable
     * state.
     */
    private static SimpleDateFormat dateFmt;

    /**
     * Creates an XMLAttribute with the given name and value, with a type "CDATA".
     * @param name Attribute name
     * @param value Attribute value
     */
    public XMLAttribute(String name, String value) {
        // The value is stored as returned by XMLUtil.toValidXML; getValue converts it back with
        // XMLUtil.toValidJava.
        this.name = name;
        this.type = "CDATA";
        this.value = XMLUtil.toValidXML(value);
    }
    
    /**
     * Creates an XMLAttribute with the given name, value and type.
     * @param name Attribute name
     * @param type Attribute type
     * @param value Attribute value
     */
    public XMLAttribute(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = XMLUtil.toValidXML(value);
    }
    
    /**
     * Initializes the date format in memory.
     */
    private void initDateFormat() {
        // Lazily creates the shared formatter; the pattern is applied at each use.
        if (dateFmt == null) dateFmt = new SimpleDateFormat();
    }

    /**
     * Sets the attribute value as a date (ISO format).
     * @param value Date/time value
     */
    public void setDate(Date value) {
        // The value must not be null. The formatted text is stored directly, without going through
        // XMLUtil.toValidXML.
        initDateFormat();
        synchronized (dateFmt) {
            dateFmt.applyPattern(DATETIME_MASK);
            this.value = dateFmt.format(value);
            dateFmt.notifyAll();
        }
    }
    
    /**
     * Sets the attribute value as a <code>String</code> containing a <code>double</code>.
     * @param value Double value
     */
    public void setDouble(double value) {
        // Uses Java's own double formatting, so large values come out in exponent form, e.g.
        // 10000000.0 becomes "1.0E7".
        this.value = String.valueOf(value);
    }
    
    /**
     * Sets the attribute value as a <code>String</code> containing an <code>int</code>.
     * @param value Integer value
     */
    public void setInteger(int value) {
        this.value = String.valueOf(value);
    }
    
    /**
     * Sets the attribute value as a <code>String</code> containing a <code>boolean</code>.
     * @param value Boolean value
     */
    public void setBoolean(boolean value) {
        this.value = String.valueOf(value);
    }
    
    /**
     * Retrieves the attribute value as a <code>Date</code>.
     * @return Date value
     */
    public Date getDate() {
        // The stored length chooses the pattern: 19 for date and time, 10 for date, 8 for
        // two-digit-year date or time. Any other length returns null without logging.
        if (this.value == null) return null;
        initDateFormat();
        Date tmp = null;
        try {
            if (this.value.length() == 19) { /* yyyy-MM-dd HH:mm:ss */
                synchronized (dateFmt) {
                    dateFmt.applyPattern(DATETIME_MASK);
                    tmp = dateFmt.parse(this.value);
                }
                return tmp;
            }
            else if (this.value.length() == 10) { /* yyyy-MM-dd */
                synchronized (dateFmt) {
                    dateFmt.applyPattern(DATE_MASK);
                    tmp = dateFmt.parse(this.value);
                    dateFmt.notifyAll();
                }
                // Dates before this cutoff are rejected; the ParseException is caught below,
                // logged, and null is returned.
                if (tmp.getTime() >= -2200942800000L) return tmp;
                else throw new ParseException("Invalid date", 0);
            }
            else if (this.value.length() == 8) { /* yy-MM-dd */
                // Both 8-character layouts share a length, so a colon is what marks the value as a
                // time rather than a yy-MM-dd date.
                if (this.value.indexOf(':') < 0) {
                    synchronized (dateFmt) {
                        dateFmt.applyPattern(Y2_MASK);
                        return dateFmt.parse(this.value);
                    }
                }
                else { /* HH:mm:ss */
                    synchronized (dateFmt) {
                        dateFmt.applyPattern(TIME_MASK);
                        return dateFmt.parse(this.value);
                    }
                }
            }
            else return null;
        }
        catch (Exception e) {
            // Every parse failure ends here, so callers see null and never an exception.
            log.error("Unable to parse date attribute value: " + this.value, e);
            return null;
        }
    }
    
    /**
     * Retrieves the attribute value as a <code>double</code>. Returns <code>0</code> if the attribute value is
     * empty.
     * @return Double value
     */
    public double getDouble() {
        // A null or blank value gives 0. Any other non-numeric text throws NumberFormatException
        // to the caller.
        if ((this.value == null) || (this.value.trim().equals(""))) return 0;
        else return Double.parseDouble(this.value);
    }
    
    /**
     * Retrieves the attribute value as an <code>int</code>. Returns <code>0</code> if the attribute value is
     * empty.
     * @return Integer value
     */
    public int getInteger() {
        // A null or blank value gives 0. Otherwise the untrimmed value is parsed, so surrounding
        // spaces or non-digits throw NumberFormatException.
        if ((this.value == null) || (this.value.trim().equals(""))) return 0;
        else return Integer.parseInt(this.value);
    }
    
    /**
     * Retrieves the attribute value as a <code>boolean</code>.
     * @return Boolean value
     */
    public boolean getBoolean() {
        // True only for "true" in any letter case; null or any other text gives false.
        return Boolean.valueOf(this.value).booleanValue();
    }
    
    /* /---------- Getters / Setters ----------/ */
    
    /**
     * Returns the attribute name.
     * @return Attribute name
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Returns the attribute type.
     * @return Attribute type
     */
    public String getType() {
        return this.type;
    }
    
    /**
     * Returns the attribute value.
     * @return Attribute value
     */
    public String getValue() {
        return XMLUtil.toValidJava(this.value);
    }
    
    /**
     * Sets the attribute name.
     * @param name Attribute name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Sets the attribute type.
     * @param type Attribute type
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Sets the attribute value.
     * @param value Attribute value
     */
    public void setValue(String value) {
        this.value = XMLUtil.toValidXML(value);
    }
    /* /------- End of Getters / Setters ------/ */
    
    /** 
     * Formats the attribute as string to include on a message.
     * @return Formatted attribute
     */
    public String toString() {
        // Writes the stored form of the value, i.e. the result of XMLUtil.toValidXML, and not the
        // result of getValue.
        StringBuffer ret = new StringBuffer(this.name);
        ret.append("=\"");
        ret.append(this.value);
        ret.append("\"");
        return ret.toString();
    }

    /**
     * Used internally to get a clone of an attribute.
     * @return Cloned object
     */
    public Object clone() {
        // Built through the constructor from getValue, so the copy stores the same escaped value.
        return new XMLAttribute(this.name, this.type, getValue());
    }
}
