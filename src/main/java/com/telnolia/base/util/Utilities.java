package com.telnolia.base.util;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import javax.rmi.PortableRemoteObject;

/**
 * Collection of utilities that have no place to go.
 * 
 */
public class Utilities {

  private Utilities() {
    // empty
  }

  /** Empty URL array for the fallback URLClassLoader. */
  private static final URL[] URL_IGNORED = new URL[] {};

  /**
   * Gets a classpath resource.
   * 
   * @param resource
   *          the name of the resource.
   * @return the URL of the resource, or <code>null</code> if not found.
   */
  public static URL getClasspathResourceURL(String resource) {
    // Tries the thread context class loader first. The fallback loader has no URLs of its own and
    // delegates to the system class loader, so it searches the application class path.
    URL url = Thread.currentThread().getContextClassLoader().getResource(
        resource);
    if (url == null) {
      // lets try with a new URLClassLoader.
      ClassLoader loader = URLClassLoader.newInstance(URL_IGNORED);
      url = loader.getResource(resource);
    }
    return url;
  }

  /**
   * Gets a classpath resource.
   * 
   * @param resource
   *          the name of the resource.
   * @return the InputStream corresponding to the resource.
   */
  public static InputStream getClasspathResourceURLAsStream(String resource) {
    InputStream is = Thread.currentThread().getContextClassLoader()
        .getResourceAsStream(resource);
    if (is == null) {
      // lets try with a new URLClassLoader.
      ClassLoader loader = URLClassLoader.newInstance(URL_IGNORED);
      is = loader.getResourceAsStream(resource);
    }
    return is;
  }

  /**
   * Builds a list from an enumeration.
   * 
   * @param en
   *          the enumeration.
   * @return the List.
   */
  public static ArrayList list(Enumeration en) {
    ArrayList result = new ArrayList();
    while (en.hasMoreElements()) {
      result.add(en.nextElement());
    }
    return result;
  }

  /**
   * Builds a list from an enumeration with narrowing.
   * 
   * @param en
   *          the enumeration.
   * @return the List.
   */
  public static ArrayList list(Enumeration en, Class narrowTo) {
    ArrayList result = new ArrayList();
    while (en.hasMoreElements()) {
      // Each element is narrowed through PortableRemoteObject. One that cannot be narrowed to
      // narrowTo throws ClassCastException.
      result.add(PortableRemoteObject.narrow(en.nextElement(), narrowTo));
    }
    return result;
  }

  /**
   * Returns the first object that exists in a map that is of a possible set of
   * keys. If none of those keys are available in the map, the first value is
   * returned.
   * 
   * @param dataMap
   *          the data map
   * @param keyOrArray
   *          a key or an array of keys
   * @return the first object that exists in a map that is of a possible set of
   *         keys. If none of those keys are available in the map, returns the
   *         first available object.
   * @throws IllegalArgumentException
   *           if <code>dataMap</code> is empty.
   */
  public static Object getFirstAvailable(final Map dataMap,
      Object keyOrArray) {
    return getFirstAvailable(dataMap, keyOrArray, false);
  }

  /**
   * Returns the first object that exists in a map that is of a possible set of
   * keys. If none of those keys are available in the map, the first value is
   * returned.
   * 
   * @param dataMap
   *          the data map
   * @param keyOrArray
   *          a key or an array of keys
   * @param acceptNull
   *          return null if there is no key in the map and if the map is empty.
   * @return the first object that exists in a map that is of a possible set of
   *         keys. If none of those keys are available in the map, returns the
   *         first available object.
   * @throws IllegalArgumentException
   *           if <code>dataMap</code> is empty.
   */
  public static Object getFirstAvailable(final Map dataMap, Object keyOrArray,
      boolean acceptNull) {
    // An empty map throws unless acceptNull is set, in which case it returns null.
    if (dataMap.isEmpty()) {
      if (!acceptNull) {
        throw new IllegalArgumentException("Data map cannot be empty or null");
      }
      return null;
    }
    // Array keys are read through reflection, so primitive arrays work too. For example, an int[]
    // probes boxed Integer keys in order.
    if (keyOrArray.getClass().isArray()) {
      Object element = null;
      int len = Array.getLength(keyOrArray);
      for (int i = 0; i < len; i++) {
        Object obj = dataMap.get(Array.get(keyOrArray, i));
        // A key mapped to null counts as absent, and the search moves on to the next key.
        if (obj != null) {
          element = obj;
          break;
        }
      }
      if (element != null) {
        return element;
      }
    } else {
      Object obj = dataMap.get(keyOrArray);
      if (obj != null) {
        return obj;
      }
    }
    
    if (acceptNull) {
      return null;
    } else {
      // Fallback is whichever value the map's iterator yields first. For a HashMap that order is
      // unspecified.
      return dataMap.values().iterator().next();
    }
  }

  public static int dateDiff(Date pDate1, Date pDate2) {
    // Counts whole 24-hour blocks and truncates toward zero. For example, 36 hours apart gives 1,
    // and -36 hours gives -1. A 23-hour daylight-saving day between two midnights gives 0.
    return (int) ((pDate1.getTime() - pDate2.getTime()) / 86400000);
  }

  public static Date relativeDate(Date pDate, int pDays) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(pDate);
    // Calendar arithmetic keeps the wall-clock time across daylight-saving changes in the default
    // time zone.
    cal.add(Calendar.DATE, pDays);
    return cal.getTime();
  }

  public static Date resetTime(Date d) {
    if (d == null) {
      return null;
    } else {
      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      // HOUR is the 12-hour field. Clearing AM_PM as well moves afternoon times to midnight rather
      // than noon.
      cal.set(Calendar.HOUR, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.AM_PM, 0);
      return cal.getTime();
    }
  }
}
