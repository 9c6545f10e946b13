/*
 * Common serializable base type for the results of running a report.
 */
package com.telnolia.base.reporting;

import java.io.Serializable;

public abstract class ReportOutput implements Serializable{

}
