package com.telnolia.base;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>Base exception class</p>
 *  Use indexed arguments in your message keys to substitute parameter in your message.
 * See the MessageFormat javadoc for details of the syntax required.
 * <pre>
 *   MyApp.blackAlert=Watch out for {0} {1} alligator!
 *   ...
 *   BaseException(&quot;MyApp.blackAlert&quot;,&quot;big black&quot;,null);
 * </pre>
 * If the key is not found in the message bundle, the key itself is returned
 * as the message.
 */
public class BaseException extends Exception implements Serializable {
	private String key;
	private Object[] args;
	/**
	 * This is shared by every getMessage call on this instance, and its locale and pattern are
	 * reset on each call.
	 */
	private MessageFormat formatter = new MessageFormat("");
	private Throwable causeException;
	protected String bundleName;
	
	public BaseException(String msg) {
		super(msg);
		// The text given to the constructor is a bundle key. getMessage returns the formatted
		// bundle text, not this raw string.
		key = msg;
		// Subclasses may replace bundleName to resolve keys in their own bundle.
		bundleName = "com/telnolia/base/Messages";
	}
	
	public BaseException(String msg, Throwable e) {
		this(msg);
		this.causeException = e;
	}
      
	public BaseException(String msg, Object arg0, Throwable e) {
		this(msg, e);
		args = new Object[] {arg0};
	}

	public BaseException(String msg, Object arg0, Object arg1, Throwable e) {
		this(msg, e);
		args = new Object[] {arg0, arg1};
	}
	
	public BaseException(String msg, Object[] args, Throwable e) {
		this(msg, e);
		this.args = args;
	}

	public String getMessage() {
		return getMessage(Locale.getDefault());
	  }
  
	public String getMessage(Locale locale) {
		try {
			formatter.setLocale(locale);
			// A missing bundle, a missing key or a bad pattern all fall back to returning the key.
			// The single-argument constructors leave args null.
			formatter.applyPattern(ResourceBundle.getBundle(bundleName, locale).getString(key));
			return formatter.format(args);
		} catch (Exception e) {
			return key;
		}
	}
	
	/**
	 * Returns the cause of this exception or null if no cause was set.
	 *
	 * @return the cause of this error or null if no cause was set
	 */
	public Throwable getCause() {
		// The cause lives in this class's own field rather than in Throwable's, so the
		// printStackTrace overrides print it themselves.
		return causeException;
	}

	/**
	 * Prints the stack trace and the cause of this throwable (if set) to System.err.
	 */
	public void printStackTrace() {
		super.printStackTrace();
		
		// Only the "Caused by" section is printed under the lock. The main trace above it is
		// printed before the lock is taken.
		synchronized (System.err) {
			if (causeException != null) {
				System.err.println("Caused by:");				
				causeException.printStackTrace();
			}
		}
	}

	/**
	 * Prints the stack trace and the cause of this throwable (if set) to
	 * the specified PrintStream.
	 *
	 * @param ps PrintStream to use for output 
	 */
	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);
		synchronized (ps) {
			if (causeException != null) {
				ps.println("Caused by:");				
				causeException.printStackTrace(ps);
			}
		}
	}

	/**
	 * Prints the stack trace and the cause of this throwable (if set) to
	 * the specified PrintWriter.
	 *
	 * @param pw PrintWriter to use for output 
	 */
	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);
		synchronized (pw) {
			if (causeException != null) {
				pw.println("Caused by:");				
				causeException.printStackTrace(pw);
			}
		}
	}
	
}
