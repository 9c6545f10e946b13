/*
 * Wraps a failure while running or filling a named report, keeping its cause.
 */
package com.telnolia.base.reporting;

public class ReportExecutionException extends ReportException
{
	public ReportExecutionException(String reportname, Exception cause) {
		super("Error executing report " + reportname , cause);	
	}
}
