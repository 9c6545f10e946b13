/*
 * Signals that a report of the given name is already stored in the repository.
 */
package com.telnolia.base.reporting;

public class ReportAlreadyExistsException extends ReportException
{

	public ReportAlreadyExistsException(String reportname) {
		super("Report " + reportname + " already exists in the repository");	
	}

}
