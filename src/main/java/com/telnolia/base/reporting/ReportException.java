/*
 * Report error with a message, optionally wrapping the failure that caused it.
 */
package com.telnolia.base.reporting;

import com.telnolia.base.BaseException;

public class ReportException extends BaseException
{
	public ReportException(String msg) {
		super(msg);
	}

	public ReportException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
