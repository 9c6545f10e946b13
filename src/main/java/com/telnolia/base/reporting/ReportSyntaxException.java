/*
 * Reports a syntax error in a report definition, keeping the triggering exception as its cause.
 */
package com.telnolia.base.reporting;

public class ReportSyntaxException extends ReportException {

    public ReportSyntaxException(Exception cause) {
        super("Syntax error in report definition", cause);
    }

}
