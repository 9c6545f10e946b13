/*
 * Raised when a subreport expression is absent or invalid; it carries only a fixed message.
 */
package com.telnolia.base.reporting.jasperreports;

import com.telnolia.base.reporting.ReportException;

public class InvalidSubReportException extends ReportException {

    public InvalidSubReportException() {
        super("Subreport expression not informed or is invalid");
    }
}
