/*
 * Checked exception with a fixed message, for a document still being processed.
 */
package com.evbenix.sped.exception;

/**
 * The document is already on its way to the city hall: it cannot be received again now.
 */
public class DocumentoEmProcessamentoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentoEmProcessamentoException() {
		super("Documento em processamento");
	}
}
