/*
 * Reports a field whose value has an incompatible type, naming the field.
 */
package com.telnolia.base.reporting;

public class WrongFieldTypeException extends ReportException{

    public WrongFieldTypeException(String field) {
        super("Incompatible types for field " + field);
    }
}
