/*
 * Checked exception for a document that is already authorized or cancelled. The second constructor
 * adds the document's key to the message and so needs a non-null document.
 */
package com.evbenix.sped.exception;

import com.evbenix.sped.model.IDocumento;

/**
 * The document is already authorized or cancelled: it cannot be received again.
 */
public class DocumentoAutorizadoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentoAutorizadoException() {
		super("Documento ja autorizado");
	}

	public DocumentoAutorizadoException(IDocumento documento) {
		super("Documento ja autorizado: " + documento.getChave());
	}
}
