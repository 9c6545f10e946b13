package com.telnolia.base.xml;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This is the simplified XMLBean element class.
 * To use it, create a class that inherits from XMLBeanElement
 * and in this class use only public inner classes. Then all
 * getter and setter methods will be found by reflection and all fields
 * will be converted.
 * To create a colletion of inner elements, define this
 * element as XMLBeanCollection.
 */

public class XMLBeanElement implements Serializable {
    
    public static final String jvmReflection = "Reflection Field";

    private static final Log log = LogFactory.getLog(XMLBeanElement.class);

    /** True when the JVM returns declared fields in declaration order. */
    private static final boolean fieldsInDeclarationOrder =
        (XMLBeanElement.class.getDeclaredFields())[0].getName().equals("jvmReflection");

    private static SimpleDateFormat dateFmt;

    public static final int DATETIME = 1;

    public static final int DATE = 2;

    public static final int TIME = 3;
    
    private static final String DATE_MASK = "yyyy-MM-dd";
    
    private static final String Y2_MASK = "yy-MM-dd";
    
    private static final String TIME_MASK = "HH:mm:ss";
    
    private static final String DATETIME_MASK = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats with no grouping and up to 10 fraction digits. ENGLISH symbols make the decimal
     * separator '.' whatever the default locale is, e.g. 1234.5 gives "1234.5" and 2.0 gives "2".
     * Each instance has its own formatter, and uses of it are synchronized because DecimalFormat
     * is not thread-safe.
     */
    private final DecimalFormat df =
        new DecimalFormat(
            "########################.##########",
            new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Created lazily; every method that reads or writes it calls initProperties first.
     */
    private Properties attributes;

    private String value = "";

    /**
     * Creates a new XMLBeanElement object.
     */
    public XMLBeanElement() { }

    /**
     * Initializes the attributes Properties for this object.
     */
    private void initProperties() {
        if (attributes == null) attributes = new Properties();
    }

    /**
     * Creates a new XMLBeanElement object with the
     * value set by the informed boolean.
     * The boolean is internally cast to a String.
     * @param value Boolean value.
     */
    public XMLBeanElement(boolean value) {
        setBoolean(value);
    }

    /**
     * Creates a new XMLBeanElement object with the
     * value set by the informed date.
     * @param value Date value.
     */
    public XMLBeanElement(Date value) {
        setDate(value);
    }

    /**
     * Creates a new XMLBeanElement object with the
     * value set by the informed double.
     * The double is internally cast to a String.
     * @param value Double value.
     */
    public XMLBeanElement(double value) {
        setDouble(value);
    }

    /**
     * Creates a new XMLBeanElement object with the
     * value set by the informed integer.
     * The integer is internally cast to a String.
     * @param value Integer value.
     */
    public XMLBeanElement(int value) {
        setInteger(value);
    }

    /**
     * Creates a new XMLBeanElement object with the
     * value set by the informed String.
     * @param value String value.
     */
    public XMLBeanElement(String value) {
        this.value = XMLUtil.toValidXML(value);
    }

    /**
     * Gets the <code>String</code> value of the attribute.
     * @param attribute Name of the attribute.
     * @return The value of the attribute.
     */
    public String getAttribute(String attribute) {
        initProperties();
        // A missing attribute gives an empty string, not null.
        return attributes.getProperty(attribute, "");
    }

    /**
     * Gets the <code>String</code> value of the attribute cast to a boolean.
     * @param attribute Name of the attribute.
     * @return Attribute value cast to a boolean.
     */
    public boolean getAttributeAsBoolean(String attribute) {
        initProperties();
        // A missing attribute, or any text other than "true" in any letter case, gives false.
        return Boolean.valueOf(attributes.getProperty(attribute, "false")).
            booleanValue();
    }

    /**
     * Gets the String value of the attribute cast to a int.
     * @param attribute Name of the attribute.
     * @return Attribute value cast to an integer.
     */
    public int getAttributeAsInteger(String attribute) {
        initProperties();
        String att = null;

        try {
            // A missing attribute defaults to "0". Unparsable text is logged and gives 0.
            att = attributes.getProperty(attribute, "0");
            return Integer.parseInt(att);
        }
        catch (Exception e) {
            log.error(
                "Unable to parse integer attribute: " + attribute + " value: "
                + att,
                e);
            return 0;
        }
    }

    /**
     * Gets the String value of the attribute cast to a double.
     * @param attribute Name of the attribute.
     * @return Attribute value cast to a double.
     */
    public double getAttributeAsDouble(String attribute) {
        initProperties();
        String att = null;

        try {
            // A missing attribute defaults to "0". Unparsable text is logged and gives 0.
            att = attributes.getProperty(attribute, "0");
            return Double.parseDouble(att);
        }
        catch (Exception e) {
            log.error(
                "Unable to parse double attribute: " + attribute + " value: "
                + att,
                e);
            return 0;
        }
    }

    /**
     * Gets the <code>String</code> value of the attribute cast to a <code>Date</code>.
     * @param attribute Name of the attribute.
     * @return Attribute cast to a Date.
     */
    public Date getAttributeAsDate(String attribute) {
        initProperties();
        initDateFormat();
        // A missing attribute is read as an empty string, which matches no length branch and
        // returns null without logging.
        String dateVal = attributes.getProperty(attribute, "");

        try {
            synchronized (dateFmt) {
                // The length chooses the pattern as in getDate. The whole selection runs under the
                // shared formatter's lock, so no other thread can change the pattern between
                // applyPattern and parse.
                if (dateVal.length() == 19) { /* yyyy-MM-dd HH:mm:ss */
                    dateFmt.applyPattern(DATETIME_MASK);
        
                    return dateFmt.parse(dateVal);
                }
                else if (dateVal.length() == 10) { /* yyyy-MM-dd */
                    dateFmt.applyPattern(DATE_MASK);
                    Date tmp = dateFmt.parse(dateVal);
        
                    // Dates before this cutoff are thrown as invalid; the exception is logged
                    // below and null is returned.
                    if (tmp.getTime() >= -2200942800000L) {
                        return tmp;
                    }
                    else {
                        throw new ParseException("Invalid date", 0);
                    }
                }
                else if (dateVal.length() == 8) { /* yy-MM-dd */
                    if (dateVal.indexOf(':') < 0) {
                        dateFmt.applyPattern(Y2_MASK);
        
                        return dateFmt.parse(dateVal);
                    }
                    else { /* HH:mm:ss */
                        dateFmt.applyPattern(TIME_MASK);
        
                        return dateFmt.parse(dateVal);
                    }
                }
            }
        }
        catch (Exception e) {
            log.error("Unable to parse date value: " + dateVal, e);
        }

        return null;
    }

    /**
     * Similar to the getString method. Just cast to a boolean value.
     * @return Inner value cast to a boolean.
     */
    public boolean getBoolean() {
        // True only for "true" in any letter case.
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Converts the inner <code>String</code> value to a <code>Date</code> object.
     * The String should have format <code>"yyyy-MM-dd HH:mm:ss"</code>
     * @return Inner value cast to a Date object.
     */
    public Date getDate() {
        initDateFormat();

        try {
            synchronized (dateFmt) {
                // The length chooses the pattern: 19 for date and time, 10 for date, 8 for
                // yy-MM-dd, or for HH:mm:ss when a colon is present. Any other length, including
                // an empty value, returns null.
                if (value.length() == 19) { /* yyyy-MM-dd HH:mm:ss */
                    dateFmt.applyPattern(DATETIME_MASK);
        
                    return dateFmt.parse(value);
                }
                else if (value.length() == 10) { /* yyyy-MM-dd */
                    dateFmt.applyPattern(DATE_MASK);
                    Date tmp = dateFmt.parse(value);
        
                    if (tmp.getTime() >= -2200942800000L) {
                        return tmp;
                    }
                    else {
                        throw new ParseException("Invalid date", 0);
                    }
                }
                else if (value.length() == 8) { /* yy-MM-dd */
                    if (value.indexOf(':') < 0) {
                        dateFmt.applyPattern(Y2_MASK);
        
                        return dateFmt.parse(value);
                    }
                    else { /* HH:mm:ss */
                        dateFmt.applyPattern(TIME_MASK);
        
                        return dateFmt.parse(value);
                    }
                }
            }
        }
        catch (Exception e) {
            log.error("Unable to parse date value: " + value, e);
        }

        return null;
    }

    /**
     * Similar to the <code>getString()</code> method. Just cast to a double value.
     * @return Inner value cast to a double.
     */
    public double getDouble() {
        try {
            // An empty or non-numeric value is logged and gives 0.
            return Double.parseDouble(this.value);
        }
        catch (Exception e) {
            log.error("Unable to parse double value: " + value, e);
        }

        return 0D;
    }

    /**
     * Similar to the <code>getString()</code> method. Just cast the inner 
     * value to an integer.
     * @return Inner value cast to a int.
     */
    public int getInteger() {
        // Not guarded: the default empty value, or any non-integer text, throws
        // NumberFormatException.
        return Integer.parseInt(value);
    }

    /**
     * Returns the inner value of the element as a String.
     * @return Inner value.
     */
    public String getString() {
        // The value is held in the form produced by XMLUtil.toValidXML and is converted back only
        // here.
        return XMLUtil.toValidJava(value);
    }

    /**
     * Sets the value of the attribute.
     * @param attribute Name of the  attribute.
     * @param value Value of the attribute.
     */
    public void setAttribute(String attribute, String value) {
        initProperties();
        // Properties rejects null, so a null value throws NullPointerException. Attribute values
        // are held as plain text and escaped by toString when it writes them.
        attributes.setProperty(attribute, value);
    }

    /**
     * Sets the attribute and value set by the informed boolean.
     * The boolean is internally cast to a <code>String</code>.
     * @param attribute Name of the attribute.
     * @param value boolean value.
     */
    public void setAttribute(String attribute, boolean value) {
        initProperties();
        attributes.setProperty(attribute, String.valueOf(value));
    }

    /**
     * Sets the attribute and value set by the informed int.
     * The int value is internally cast to a <code>String</code>.
     * @param attribute Name of the attribute.
     * @param value int value.
     */
    public void setAttribute(String attribute, int value) {
        initProperties();
        attributes.setProperty(attribute, String.valueOf(value));
    }

    /**
     * Sets the attribute and value set by the informed double.
     * The double value is internally cast to a <code>String</code>.
     * @param attribute Name of the attribute.
     * @param value double value.
     */
    public void setAttribute(String attribute, double value) {
        initProperties();
        
        synchronized (df) {
            attributes.setProperty(attribute, df.format(value));
        }
    }

    /**
     * Sets the attribute and value set by the informed date.
     * The date value is internally cast to a <code>String</code>.
     * @param attribute Name of the attribute.
     * @param value Date value.
     */
    public void setAttribute(String attribute, Date value) {
        initProperties();
        initDateFormat();
        synchronized (dateFmt) {
            dateFmt.applyPattern(DATETIME_MASK);
            attributes.setProperty(attribute, dateFmt.format(value));
        }
    }

    /**
     * Sets the value of the element to a boolean.
     * The boolean is internally cast to a <code>String</code>.
     * @param value Boolean value.
     */
    public void setBoolean(boolean value) {
        this.value = String.valueOf(value);
    }

    /**
     * Sets the value of the element to a Date.
     * The Date is internally cast to a <code>String</code>
     * with the formar "yyyy-MM-dd HH:mm:ss"<br><br>
     * If the informed value is null it sets the value to empty and exits.<br>
     * @param value Date value.
     */
    public void setDate(Date value) {
        // A null date clears the value to empty, which toString renders as an element with no
        // text.
        if (value == null) {
            this.value = "";
        }
        else {
            initDateFormat();
            synchronized (dateFmt) {
                dateFmt.applyPattern(DATETIME_MASK);
                this.value = dateFmt.format(value);
            }
        }
    }

    /**
     * Sets the value of the element to a date, with a given format.<br>
     * The date is internally cast to a <code>String</code>
     * with the format "yyyy-MM-dd HH:mm:ss" in case the format isn't DATE neither TIME<br><br>
     * If the informed value is null it sets the value to empty and exits.<br>
     * @param value Date value.
     * @param format DATE or TIME.
     */
    public void setDate(Date value, int format) {
        if (value == null) {
            this.value = "";
        }
        else {
            initDateFormat();
            synchronized (dateFmt) {
                // DATE and TIME choose the short patterns. Any other code, DATETIME included,
                // falls through to setDate(value), which re-enters the same monitor; Java monitors
                // are reentrant, so this does not deadlock.
                if (format == DATE) {
                    dateFmt.applyPattern(DATE_MASK);
                    this.value = dateFmt.format(value);
                }
                else if (format == TIME) {
                    dateFmt.applyPattern(TIME_MASK);
                    this.value = dateFmt.format(value);
                }
                else {
                    setDate(value);
                }
            }
        }
    }

    /**
     * Sets the value of the element to a double.<br><br>
     * The double is internally cast to a <code>String</code>
     * with up to 10 decimal digits.<br>
     * @param value Double value.
     */
    public void setDouble(double value) {
        synchronized (df) {
            this.value = df.format(value);
        }
    }

    /**
     * Sets the value of the element to an integer.<br>
     * The is internally cast to a <code>String</code>.<br>
     * @param value Integer value.
     */
    public void setInteger(int value) {
        this.value = String.valueOf(value);
    }

    /**
     * Sets the value of the element to a string.
     * @param value String value.
     */
    public void setString(String value) {
        this.value = XMLUtil.toValidXML(value);
    }

    /**
     * Similar to the java toString method, but here
     * the name of the class is used as root of the XML doc.
     * @return XML and Attributes populated.
     */
    public String toString() {
        Class cls = this.getClass();
        // The check is on the name suffix, so a plain XMLBeanElement and any subclass whose name
        // ends the same way are both rendered with the root name "Unknown".
        if(cls.getName().endsWith("XMLBeanElement")){
            return toString("Unknown");
        }
        else {
            StringBuffer ret = new StringBuffer();
            String name = cls.getName();
            // Keeps only the part after the last '.' and the last '$', e.g. "a.b.Order$Line"
            // becomes "Line".
            name = name.substring( name.lastIndexOf(".")+1 );
            name = name.substring( name.lastIndexOf("$")+1 );
            // Only a top-level class gets the XML declaration, so nested element classes do not
            // emit it when rendered on their own.
            if( cls.getName().indexOf("$") == -1 ){
                ret.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            }
            ret.append( this.toString( name ) );
            return ret.toString();
        }
    }

    /**
     * Similar to the java toString method, but here
     * the name is used to decorate the XML now named name.
     * @param name Name of the element.
     * @return XML and Attributes populated.
     */
    public String toString(String name) {
        initProperties();
        StringBuffer att = new StringBuffer();
        // Properties is a hash table, so attributes come out in hash order and not in the order
        // they were set.
        Enumeration keys = attributes.keys();
        String attribute;

        while (keys.hasMoreElements()) {
            attribute = (String) keys.nextElement();
            att.append(" ");
            att.append(attribute);
            att.append("=\"");
            att.append(XMLUtil.toValidXML(attributes.getProperty(attribute, "")));
            att.append("\"");
        }

        StringBuffer ele = new StringBuffer();
        Class cls = this.getClass();
        // getDeclaredFields returns only the runtime class's own fields, so fields inherited from
        // a superclass are not written.
        Field[] fields = cls.getDeclaredFields();
        int modifiers;
        String fieldName;
        Method met;
        Object obj;

        // Fields are visited from first to last when fieldsInDeclarationOrder is true, otherwise
        // from last to first; this sets the order of child elements.
        for (
            int i = fieldsInDeclarationOrder ?0:fields.length - 1;
            fieldsInDeclarationOrder ?i < fields.length:i > -1;
            i = fieldsInDeclarationOrder ?i + 1:i - 1) {
            fieldName = fields[i].getName();
            modifiers = fields[i].getModifiers();

            try {
                // Only private, non-static, non-final fields become child elements. The value,
                // attributes and df names are excluded so they are not written as children.
                if (
                    Modifier.isPrivate(modifiers)
                    && !Modifier.isStatic(modifiers)
                    && !Modifier.isFinal(modifiers)
                    && !fieldName.equals("value")
                    && !fieldName.equals("attributes")
                    && !fieldName.equals("df")) {

                    // The getter must be public and named "get" plus the field name with its first
                    // letter capitalized, e.g. field line needs getLine(). If it is missing, the
                    // field is logged and skipped.
                    met = cls.getMethod("get" + Capitalize(fieldName));
                    obj = met.invoke(this);

                    if (obj != null) {
                        // Each item of a Vector becomes one sibling element named after the field.
                        // Any item that is not an XMLBeanElement throws ClassCastException, which
                        // is logged, and items appended before it stay in the output.
                        if (obj instanceof Vector) {
                            Vector v = (Vector) obj;
                            for (int j = 0; j < v.size(); j++) {
                                ele.append(
                                    ((XMLBeanElement) v.elementAt(j)).toString(
                                        fieldName));
                            }
                        }
                        else {
                            ele.append(((XMLBeanElement) obj).toString(fieldName));
                        }
                    }
                }
            }
            catch (Exception e) {
                log.error(
                    "Getter method for field name '" + fieldName
                    + "' not found.",
                    e);
            }
        }

        StringBuffer ret = new StringBuffer();

        // With no text and no children the element is self-closing, e.g. `<name a="1"/>`. With
        // text, the text comes first, then the children, then the closing tag on the same line.
        if (value.equals("")) {
            if (ele.toString().equals("")) {
                ret.append("\n<");
                ret.append(name);
                ret.append(att.toString());
                ret.append("/>");
            }
            else {
                ret.append("\n<");
                ret.append(name);
                ret.append(att.toString());
                ret.append(">");
                ret.append(ele.toString());
                ret.append("\n</");
                ret.append(name);
                ret.append(">");
            }
        }
        else {
            ret.append("\n<");
            ret.append(name);
            ret.append(att.toString());
            ret.append(">");
            ret.append(value);
            ret.append(ele.toString());
            ret.append("</");
            ret.append(name);
            ret.append(">");
        }

        return ret.toString();
    }

    /**
     * Loads this instance with the values of the informed XML.<br>
     * @param message XML message to be parsed.
     */
    public void parse(String message) {
        try {
            // Rewrites the encoding spelling "ISO8859-1" as "ISO-8859-1" anywhere in the message
            // before parsing.
            message = XMLUtil.replace(message, "ISO8859-1", "ISO-8859-1");
            // Removes the DOCTYPE declaration up to its first '>' before the parser sees it.
            int iniType = message.indexOf("<!DOCTYPE");

            if (iniType > -1) {
                int endType = message.indexOf(">", iniType);
                message =
                    message.substring(0, iniType)
                    + message.substring(endType + 1);
            }

            InputSource is = new InputSource(new StringReader(message));
            DOMParser dp = new DOMParser();
            // Never resolve external entities or DTDs
            dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dp.parse(is);
            // Parsing adds to the current state: attributes are merged and text is appended to
            // value. Parsing twice into the same instance therefore concatenates the text. Any
            // failure is logged, and the instance may be partly filled.
            fromXMLNode(this, dp.getDocument().getDocumentElement());
        }
        catch (Exception e) {
            log.error("Unable to parse message: " + message, e);
        }
    }

    /**
     * The input must not be empty. Only the first character is upper-cased, e.g. "line" becomes
     * "Line".
     */
    private String Capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    private void fromXMLNode(Object docObject, Node node) {
        initProperties();
        // Getters and setters are looked up on this object's class, while collection item classes
        // are looked up on docObject's class.
        Class cls = this.getClass();
        //Attributes
        NamedNodeMap map = node.getAttributes();
        Node att;

        for (int i = 0; i < map.getLength(); i++) {
            att = map.item(i);
            // Attributes are copied as raw node values and overwrite any earlier value stored
            // under the same name.
            attributes.setProperty(att.getNodeName(), att.getNodeValue());
        }

        // Elements
        NodeList list = node.getChildNodes();
        Node nod;

        for (int i = 0; i < list.getLength(); i++) {
            nod = list.item(i);

            if (nod != null) {
                if (nod.getNodeType() == Node.ELEMENT_NODE) {
                    try {
                        // A child tag must have a public getter named "get" plus the tag name with
                        // its first letter capitalized, e.g. <line> needs getLine(). If it is
                        // missing, the child is logged and skipped, and its siblings are still
                        // read.
                        Method met =
                            cls.getMethod("get" + Capitalize(nod.getNodeName()));
                        Object obj = met.invoke(this);

                        // If the getter returns null, a new object is created: an
                        // XMLBeanCollection for that return type, or otherwise through the return
                        // type's public no-argument constructor. It is stored through a setter
                        // whose parameter type is exactly the runtime class of the new object.
                        if (obj == null) {
                            if (
                                met.getReturnType().getName().equals(
                                    "com.telnolia.base.xml.XMLBeanCollection")) {
                                obj = new XMLBeanCollection();
                            }
                            else {
                                Constructor con =
                                    met.getReturnType().getConstructor();
                                obj = con.newInstance();
                            }

                            Method setter =
                                cls.getMethod(
                                    "set" + Capitalize(nod.getNodeName()),
                                    obj.getClass());
                            setter.invoke(this, obj);
                        }

                        if (
                            met.getReturnType().getName().equals(
                                "com.telnolia.base.xml.XMLBeanCollection")) {
                            // The item class name uses the tag name unchanged: inside document
                            // class Root, a tag named line loads class Root$line. The class must
                            // be an inner class of the document class, with a public constructor
                            // that takes the document object.
                            Class innerCls =
                                Class.forName(
                                    new StringBuffer(
                                        docObject.getClass().getName())
                                    .append("$")
                                    .append(nod.getNodeName())
                                    .toString());
                            Constructor con =
                                innerCls.getConstructor(docObject.getClass());
                            Object aux = con.newInstance(docObject);
                            ((XMLBeanElement) aux).fromXMLNode(docObject, nod);
                            ((XMLBeanCollection) obj).addElement(aux);
                        }
                        else {
                            ((XMLBeanElement) obj).fromXMLNode(docObject, nod);
                        }
                    }
                    catch (Exception e) {
                        log.error("Exception on parsing", e);
                    }
                }
                else if (nod.getNodeType() == Node.TEXT_NODE) {
                    // Text nodes are trimmed and appended, so text split around child elements is
                    // joined without separators. The parser gives plain text, stored escaped as
                    // setString stores it.
                    value += XMLUtil.toValidXML(nod.getNodeValue().trim());
                }
            }
        }
    }

    /**
     * Initializes the date format in memory.
     */
    private void initDateFormat() {
        // Lazily creates the formatter shared by all instances; each caller applies its own
        // pattern.
        if (dateFmt == null) dateFmt = new SimpleDateFormat();
    }
}
