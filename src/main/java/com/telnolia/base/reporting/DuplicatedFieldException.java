/*
 * Thrown by ReportDataSource.createField when the upper-cased name already exists.
 */
package com.telnolia.base.reporting;

public class DuplicatedFieldException extends ReportException
{

	public DuplicatedFieldException(String field, String datasource) {
		super("Field " + field + " already exist in datasource " + datasource);	
	}

}
