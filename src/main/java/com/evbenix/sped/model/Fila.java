/*
 * Read-only view of an ERP queue: its code and the folder that receives its returns.
 */
package com.evbenix.sped.model;

/**
 * A queue of an ERP: the code that starts its messages' ids, and where its returns go.
 */
public interface Fila {

	Integer getCodigo();

	/**
	 * The folder where the returns of the queue's documents are written.
	 */
	String getPastaRetorno();
}
