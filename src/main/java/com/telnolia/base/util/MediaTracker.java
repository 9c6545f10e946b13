package com.telnolia.base.util;

import java.io.ObjectStreamException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Allows a byte array to be accessible via HTTP. Once it's read, it is removed
 * from the container memory to free memory.
 */
public class MediaTracker {

  /**
   * Query parameter name that getURL uses to carry the access key.
   */
  public static final String FILE_UID = "UID";

  /**
   * 20 characters from a 62-symbol alphabet. This gives 62^20 possible keys.
   */
  private static final int UID_SIZE = 20;

  private static final MediaTracker INSTANCE = new MediaTracker();

  private static final transient Map data = new HashMap();

  /** Source of randomness for the access keys. */
  private static final SecureRandom RANDOM = new SecureRandom();

  private MediaTracker() {
    // empty
  }

  public static MediaTracker getInstance() {
    return INSTANCE;
  }

  private Object readResolve() throws ObjectStreamException {
    return INSTANCE;
  }

  /**
   * Adds <code>contents</code> to this media tracker.
   * 
   * @param contents
   *            the file contents.
   */
  public synchronized String add(byte[] contents) {
    String key = null;
    // Draws again on the rare collision, so an existing entry is never overwritten.
    do {
      key = getRandomString(UID_SIZE);
    } while (data.containsKey(key));
    data.put(key, contents);
    return key;
  }

  /**
   * Generate a random string.
   * 
   * @param length
   *            the length of the string.
   * @return the random string.
   */
  public static String getRandomString(int length) {
    // Builds the alphabet of a-z, A-Z and 0-9 (62 entries) on every call. Each position is drawn
    // independently with SecureRandom.
    Vector chars = new Vector();
    StringBuffer sb = new StringBuffer();
    for (char i = 'a'; i <= 'z'; i++) {
      chars.add(String.valueOf(i));
      chars.add(String.valueOf(i).toUpperCase());
    }
    for (int i = 0; i < 10; i++) {
      chars.add(String.valueOf(i));
    }
    for (int i = 0; i < length; i++) {
      int index = RANDOM.nextInt(chars.size());
      sb.append((String) chars.elementAt(index));
    }
    return sb.toString();
  }

  /**
   * Removes the contents of the file.
   * 
   * @param key
   *            the file access key.
   */
  public synchronized void remove(String key) {
    data.remove(key);
  }

  /**
   * Returns the array of bytes and removes it from the container memory.
   * 
   * @param key
   *            the file access key.
   * @return the byte contents of the file.
   */
  public synchronized byte[] getBytes(String key) {
    // Removes as it reads, so each key yields its bytes once. A second call or an unknown key
    // returns null.
    return (byte[]) data.remove(key);
  }

  /**
   * Returns a string with information about this media tracker.
   * 
   * @return a string containing information about the data in this media
   *         tracker.
   */
  public synchronized String toString() {
    StringBuffer sb = new StringBuffer("TelnoLia\u00ae NGMediaTracker Singleton\n");
    sb.append("Size: ").append(data.size()).append("\n");
    sb.append("Keys: ");
    Iterator keys = data.keySet().iterator();
    while (keys.hasNext()) {
      sb.append(keys.next());
      if (keys.hasNext()) {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * Returns an URL that uses the FileServlet mechanism associated with the
   * <code>key</code> supplied. The key is obtained by invoking the
   * <code>add</code> method.
   * 
   * @param UID
   *            the file key.
   * @param fileName
   *            the file name. If <code>null</code> it is omitted.
   * @param contentType
   *            the file content type. If <code>null</code> it is omitted.
   * @return the URL.
   */
  public static String getURL(String UID, String fileName, String contentType) {
    // fileName and contentType are appended URL-encoded in UTF-8. The key is always the first parameter.
    if (UID == null) {
      throw new IllegalArgumentException("UID cannot be null");
    }
    StringBuffer sb = new StringBuffer();
    sb
        .append("/servlet/com.telnolia.base.renderer.FileServlet?").append(
            FILE_UID).append("=").append(UID);
    if (fileName != null) {
      sb.append("&").append("fileName").append("=").append(
          URLEncoder.encode(fileName, StandardCharsets.UTF_8));
    }
    if (contentType != null) {
      sb.append("&").append("contentType").append("=").append(
          URLEncoder.encode(contentType, StandardCharsets.UTF_8));
    }
    return sb.toString();
  }
}
