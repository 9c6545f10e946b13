/*
 * Signals a missing or invalid engine property; ReportManager.getInstance uses the second form to
 * wrap class loading and instantiation failures with their cause.
 */
package com.telnolia.base.reporting;

public class InvalidConfigurationException extends ReportException
{
	public InvalidConfigurationException(String property) {
		super("ReportEngine is not configured. Property " + property + " not found or is invalid");	
	}

	public InvalidConfigurationException(String property, Exception cause) {
		super("ReportEngine is not configured. Property " + property + " not found or is invalid", cause);	
	}
}
