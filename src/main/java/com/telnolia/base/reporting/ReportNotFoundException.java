/*
 * Signals that a named report has no entry in the report repository.
 */
package com.telnolia.base.reporting;

public class ReportNotFoundException extends ReportException{

    public ReportNotFoundException(String reportname) {
        super("Report " + reportname + " not found in the repository");
    }
}
