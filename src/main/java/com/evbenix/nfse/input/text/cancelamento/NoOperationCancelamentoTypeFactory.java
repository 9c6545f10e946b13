/*
 * A cancellation factory whose every method does nothing: no record code maps to a type, the
 * emitter and the key come back null, and persist stores nothing.
 */
package com.evbenix.nfse.input.text.cancelamento;

import com.evbenix.sped.input.text.types.intf.Type;
import com.evbenix.sped.input.typefactory.CancelamentoTypeFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;

import org.w3c.dom.Document;

/**
 * Factory of a cancellation that needs no work here: it knows no record, finds no emitter or key
 * and persists nothing.
 */
public class NoOperationCancelamentoTypeFactory<T extends IDocumento> extends CancelamentoTypeFactory<T> {

	@Override
	public Type getTypeFor(String type) {
		// Every record code yields null, so no input line gets a node builder.
		return null;
	}

	@Override
	public Emitente getEmitente(Document documento, Document documentoExtendido) {
		return null;
	}

	@Override
	public String getChave(Document documento, Document documentoExtendido) {
		return null;
	}

	@Override
	public void persist(Emitente emitente, Document doc, Document documentoExtendido, Fila fila, boolean erroXSD, String motivo) {
	}
}
