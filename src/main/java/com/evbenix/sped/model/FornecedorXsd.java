package com.evbenix.sped.model;

/**
 * A supplier of city web services: its schema folder and its configuration (xslmap).
 */
public interface FornecedorXsd {

	Integer getId();

	String getDescricao();

	String getXsd();

	Boolean getUsemap();

	byte[] getXslmap();
}
