/*
 * Wraps an exception from reading or writing the report repository as its cause.
 */
package com.telnolia.base.reporting;

public class RepositoryException extends ReportException{

    public RepositoryException(Exception cause) {
        super("Error accessing report repository", cause);
    }
}
