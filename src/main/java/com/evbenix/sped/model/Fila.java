package com.evbenix.sped.model;

/**
 * A queue of an ERP: the code that starts its messages' ids, and where its returns go.
 */
public interface Fila {

	Integer getCodigo();
}
