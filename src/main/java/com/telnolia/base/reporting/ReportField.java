/*
 * Serializable description of one report field: its name, a description and its Java type.
 */
package com.telnolia.base.reporting;

import java.io.Serializable;

public class ReportField implements Serializable
{
	private String name;
	private String description;
	private Class type;

	public ReportField(String name, String description, Class type) {
		this.name = name;
		this.description = description;
		this.type = type;
	}
}
