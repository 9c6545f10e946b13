/*
 * Raised when a field name is not defined in a data source; the message names both.
 */
package com.telnolia.base.reporting;

public class UndefinedFieldException extends ReportException{

    public UndefinedFieldException(String field, String datasource) {
        super("Field " + field + " not defined in datasource " + datasource);
    }
}
