package com.telnolia.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * TypedProperties extends Java's Properties class adding type data 
 * handling. The advantage of using it instead of the original is to
 * be able to work with data values other than Strings (and without
 * defining constants). Data is stored in the same way, and you can 
 * create a property file with TypedProperties and read it using
 * straightforward Properties creating your own conversions.
 */
public class TypedProperties extends Properties {
    /**
     * Shared by all instances. SimpleDateFormat is not thread-safe, so every format and parse
     * locks the formatter it uses. Formatting uses the default time zone.
     */
    private static SimpleDateFormat  DATEFMT;
    private static SimpleDateFormat  TIMEFMT;
    private static SimpleDateFormat  DATETIMEFMT;

    /**
     * Constructs an empty TypedProperties.
     */
    public TypedProperties() {
        super();
    }
    
    /**
     * Constructs a TypedProperties from a given Properties.
     */
    public TypedProperties(Properties oldProps) {
        // keys() lists only entries held directly in oldProps, so keys that exist only in its
        // defaults are not copied. A non-String key fails the cast.
        Enumeration en = oldProps.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            setProperty(key, oldProps.getProperty(key));
        }
    }
    
    
    /**
     * Sets a boolean property.
     */
    public void setBoolean(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }
    
    /**
     * Sets an int property.
     */
    public void setInt(String key, int value) {
        setProperty(key, String.valueOf(value));
    }
    
    /**
     * Sets a double property.
     */
    public void setDouble(String key, double value) {
        setProperty(key, String.valueOf(value));
    }
    
    /**
     * Sets a date property.
     */
    public void setDate(String key, Date value) {
        // The static initializer runs before any instance exists, so the formatter is never null
        // here. Only yyyy-MM-dd is kept, and getDate returns that day at midnight.
        synchronized (DATEFMT) {
            setProperty(key, DATEFMT.format(value));
        }
    }
    
    /**
     * Sets a time property.
     */
    public void setTime(String key, Date value) {
        synchronized (TIMEFMT) {
            setProperty(key, TIMEFMT.format(value));
        }
    }
    
    /**
     * Sets a date/time property.
     */
    public void setDateTime(String key, Date value) {
        synchronized (DATETIMEFMT) {
            setProperty(key, DATETIMEFMT.format(value));
        }
    }
    
    /**
     * Sets a String property. You could also use setProperty instead.
     */
    public void setString(String key, String value) {
        setProperty(key, value);
    }
    
    
    
    /**
     * Gets a boolean property. Use the method just as you use 
     * Property::getProperty.
     */
    public boolean getBoolean(String key) {
        checkName(key);
        // Anything other than "true", in any case, reads as false.
        return Boolean.valueOf(getProperty(key)).booleanValue();
    }
    
    /**
     * Gets an int property. Use the method just as you use 
     * Property::getProperty.
     */
    public int getInt(String key) {
        checkName(key);
        // Throws NumberFormatException if the stored text is not an int, for example "1.5".
        return Integer.parseInt(getProperty(key));
    }
    
    /**
     * Gets a double property. Use the method just as you use 
     * Property::getProperty.
     */
    public double getDouble(String key) {
        checkName(key);
        return Double.parseDouble(getProperty(key));
    }
    
    /**
     * Gets a date property. Use the method just as you use 
     * Property::getProperty.
     */
    public Date getDate(String key) {
        // A missing key throws IllegalArgumentException, while unparseable text returns null.
        checkName(key);
        try {
            synchronized (DATEFMT) {
                // parse reads from the start of the string, so a value stored by setDateTime such
                // as "2000-01-31 10:00:00" parses here as well.
                return DATEFMT.parse(getProperty(key));
            }
        } catch (ParseException pe) {
            return null;
        }
    }
    
    /**
     * Gets a time property. Use the method just as you use 
     * Property::getProperty.
     */
    public Date getTime(String key) {
        checkName(key);
        try {
            synchronized (TIMEFMT) {
                return TIMEFMT.parse(getProperty(key));
            }
        } catch (ParseException pe) {
            return null;
        }
    }
    
    /**
     * Gets a date/time property. Use the method just as you use 
     * Property::getProperty.
     */
    public Date getDateTime(String key) {
        checkName(key);
        try {
            synchronized (DATETIMEFMT) {
                return DATETIMEFMT.parse(getProperty(key));
            }
        } catch (ParseException pe) {
            return null;
        }
    }
    
    /**
     * Gets a String property. This method is just here just use it 
     * as you would use Property::getProperty.
     */    
    public String getString(String key) {
        checkName(key);
        return getProperty(key);
    }
    
    /**
     * Checks if <code>key</code> has already been set.
     */
    private void checkName(String name) {
       // Tests only keys held directly, so a value present only in defaults is rejected.
       if (!containsKey(name)) {
          throw new IllegalArgumentException(new StringBuilder("Property ").append(name).append("not set. Unable to get its value.").toString());
       }
    }
    
    static {        
        DATEFMT = new SimpleDateFormat("yyyy-MM-dd");
        TIMEFMT = new SimpleDateFormat("HH:mm:ss");
        DATETIMEFMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
