/*
 * Two processing kinds, each with a one-letter code: C for create, U for update.
 */
package com.evbenix.sped.model;

public enum ProcessingType {

	CREATE("C"), UPDATE("U");

	private final String code;

	private ProcessingType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
