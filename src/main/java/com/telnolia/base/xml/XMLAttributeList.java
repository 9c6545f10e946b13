package com.telnolia.base.xml;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * XML Attribute List class. Represents a list of typed attributes.
 */
public class XMLAttributeList implements Serializable, Cloneable {
    
    /**
     * Keeps insertion order. A replaced attribute moves to the end, because add removes the old
     * entry and then appends.
     */
    private Vector list = new Vector();
    
    /**
     * Creates an empty XMLAttributeList object.
     */
    public XMLAttributeList() { }
    
    /**
     * Creates an XMLAttributeList containing a list of <code>XMLAttributes</code> parsed from the
     * given <code>String</code>.
     * @param attrpairs attribute pairs.
     */
    public XMLAttributeList(String attrpairs) {
        // Tokens are taken as alternating name and value, e.g. "a,1,b,2" gives a="1" and b="2".
        // Empty tokens are skipped, so "a,,1" also gives a="1". A trailing name with no value is
        // dropped. A repeated name keeps only its last value.
        StringTokenizer st = new StringTokenizer(attrpairs, ",");
        while (st.hasMoreTokens()) {
            String name  = st.nextToken();
            if (st.hasMoreTokens()) {
                String value = st.nextToken();
                add(new XMLAttribute(name, value));
            }
        }
    }
    
    /**
     * Adds an <code>XMLAttribute</code> to the list.
     * @param attr XMLAttribute object
     * @return Added XMLAttribute object
     */
    public XMLAttribute add(XMLAttribute attr) {
        // Removing by exact name first keeps at most one entry per name, provided every insertion
        // goes through an add method.
        remove(attr.getName());
        this.list.add(attr);
        return attr;
    }
    
    /**
     * Adds an attribute with the given name and value, with a type "CDATA".
     * @param name Attribute name
     * @param value Attribute value
     * @return Added XMLAttribute object
     */
    public XMLAttribute add(String name, String value) {
        remove(name);
        XMLAttribute attr = new XMLAttribute(name, value);
        this.list.add(attr);
        return attr;
    }
    
    /**
     * Adds an attribute with the given name, value and type.
     * @param name Attribute name
     * @param type Attribute type
     * @param value Attribute value
     * @return Added XMLAttribute object
     */
    public XMLAttribute add(String name, String type, String value) {
        remove(name);
        XMLAttribute ret = new XMLAttribute(name, type, value);
        this.list.add(ret);
        return ret;
    }
    
    /**
     * Retrieves all attributes.
     * @return List of attributes
     */
    public Enumeration attributes() {
        // The enumeration reads the live Vector, so adding or removing during iteration changes
        // what it returns.
        return this.list.elements();
    }
    
    /**
     * Gets a specific attribute, given its name.
     * @param name Attribute name
     * @return XMLAttribute
     */
    public XMLAttribute getAttribute(String name) {
        XMLAttribute a;
        for (int i = 0; i < this.list.size(); i++) {
            a = (XMLAttribute) this.list.elementAt(i);
            // Matches names ignoring letter case. getType, getValue and remove compare exactly, so
            // "ID" can be found here and yet be missed by those methods. A null name throws
            // NullPointerException.
            if (a.getName().toLowerCase().equals(name.toLowerCase())) return a;
        }
        return null;
    }
    
    /**
     * Retrieves the type of a specific attribute, given its name.
     * @param name Attribute name
     * @return Attribute type
     */
    public String getType(String name) {
        XMLAttribute a;
        for (int i = 0; i < this.list.size(); i++) {
            a = (XMLAttribute) this.list.elementAt(i);
            if (a.getName().equals(name)) return a.getType();
        }
        return null;
    }
    
    /**
     * Retrieves the value of a specific attribute, given its name.
     * @param name Attribute name
     * @return Attribute value
     */
    public String getValue(String name) {
        XMLAttribute a;
        for (int i = 0; i < this.list.size(); i++) {
            a = (XMLAttribute) this.list.elementAt(i);
            if (a.getName().equals(name)) return a.getValue();
        }
        return null;
    }
    
    /**
     * Indicates if this attribute list is empty.
     * @return true if empty, false otherwise
     */
    public boolean isEmpty() {
        if (this.list.size() == 0) return true;
        return false;
    }
    
    /**
     * Removes an attribute of the list, given its name.
     * @param name Attribute name
     */
    public void remove(String name) {
        XMLAttribute a;
        // The size is read once, so the break after the removal is required: without it the loop
        // would run past the shortened list.
        int size = this.list.size();
        for (int i = 0; i < size; i++) {
            a = (XMLAttribute) list.elementAt(i);
            if (a.getName().equals(name)) {
                list.remove(i);
                break;
            }
        }
    }
    
    /**
     * Formats the attribute list as a string to compose a message.
     * @return Formatted list
     */
    public String toString() {
        // Each attribute is preceded by a space, e.g. ` a="1" b="2"`, so the result can be
        // appended straight after an element name.
        StringBuffer ret = new StringBuffer();
        Enumeration en = this.list.elements();
        while (en.hasMoreElements()) {
            ret.append(" ");
            ret.append(((XMLAttribute) en.nextElement()).toString());
        }
        return ret.toString();
    }
    
    /**
     * Used internally to get a clone of an attribute list.
     * @return Cloned object
     */
    public Object clone() {
        // Each attribute is cloned and added through add, so order is preserved and the copy
        // shares no attribute objects with this list.
        XMLAttributeList ret = new XMLAttributeList();
        Enumeration en = list.elements();
        while(en.hasMoreElements()) {
            ret.add((XMLAttribute)((XMLAttribute) en.nextElement()).clone());
        }
        return ret;
    }
}
