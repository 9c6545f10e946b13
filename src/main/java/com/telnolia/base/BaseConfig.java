package com.telnolia.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

/**
 * Initialize the properties found in the telnolia.properties file and return
 * their values.
 * <p>
 * If no telnolia.home system property is defined, the file
 * will be taken from the classpath.
 */
public final class BaseConfig {

    public static String SITE_HOST_PROPERTY  = "site.host";
    public static String DSN              = "DSN";	
    public static String CONTEXT_FACTORY  = "context.factory";
    public static String PROVIDER_URL     = "provider.url";
    public static String CONTEXT          = "Context";

    static {
        try {
            // Runs once, when the class is first used. Any failure here, including a missing
            // context.factory or provider.url, is swallowed, so the class always loads.
            loadProperties();
        } 
        catch (Exception e){
            // missing properties are reported when they are read
		} 
    }
	
	private BaseConfig(){
	}
	
    private static void loadProperties() throws IOException, URISyntaxException {
        String path = System.getProperty ("telnolia.home", "");
        String filename = "telnolia.properties";

        // Without telnolia.home the file is looked up on the system classpath. If it is not there,
        // nothing is loaded at all.
        if (path.equals("")) {
            URL url = ClassLoader.getSystemResource(filename);
            if (url == null) {
                return;
			}
            // decoded, as the file system names it (a space is %20 in the URL)
            path = url.toURI().getSchemeSpecificPart();
		} else {
            path += System.getProperty ("file.separator") + filename;
		}
    
        File f = new File(path);
        // Loaded values go into the JVM-wide system properties. They override earlier values with
        // the same key and are what every getter here reads.
        Properties p = System.getProperties();
    
        if (f.exists()) {
			p.load(new FileInputStream(f));
		}
        // These run even when no file was found. If either property is unset, the getter throws
        // and the static block swallows it, leaving the JNDI keys unset.
        p.put("java.naming.factory.initial", getContextFactory()); 
        p.put("java.naming.provider.url", getProviderUrl());	
    }
    
    /**
     * <p>
     *     This method obtains the Host domain from a property file. 
     * </p>
     *     
     * @return The host domain
     */
    public static String getSiteHost() {
        return getProperty(SITE_HOST_PROPERTY);
    }
	
    /**
	 * <p>
	 *     This method obtains the data souce name from a property file.
	 * </p>
	 * 
	 * @return The DSN from property file. 
	 */
    public static String getDSN() {
        return  getProperty(DSN);
    }
    /**
     * <p>
     *     This method obtains the Context Factory from a property file     
     * </p>
     * 
     * @return The context factory Name 
     */
	public static String getContextFactory(){
		return getProperty(CONTEXT_FACTORY);
	}
	/**
	 * <p>
	 *     This method obtains the provider url from a property file.
	 * </p>
	 * 
	 * @return The provided URL. 
	 */
    public static String getProviderUrl(){
		return getProperty(PROVIDER_URL);
    }
    /**
     * <p>
     *     This method obtains the Context Name from a property file     
     * </p>
     * 
     * @return The context of the application
     */
    public static String getContext() {
        return getProperty(CONTEXT);
    }
    
    /**
     * An unset property throws IllegalArgumentException instead of returning null, so every getter
     * either fails or returns a non-null value.
     */
    private static String getProperty(String property){
        if (System.getProperty(property) == null) {
        	throw new IllegalArgumentException("Property " + property + " is not set." +
					                           " Unable to get it.");
	    }
        return System.getProperty(property);
    }
}
