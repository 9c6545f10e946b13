/*
 * A single product constant whose module name equals its own name; getActiveProduct always returns
 * NFSe, whatever else is configured.
 */
package com.evbenix.sped.model;

/**
 * The products of the server; this installation runs NFS-e.
 */
public enum Produto {

	NFSe("NFSe");

	private final String moduleName;

	private Produto(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public static Produto getActiveProduct() {
		return NFSe;
	}
}
