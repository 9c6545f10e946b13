/*
 * A lot groups documents of type T under one number and one emitter and lists them on request.
 */
package com.evbenix.sped.model;

import java.util.List;

/**
 * A lot of documents sent together to the city hall.
 */
public interface Lote<T extends IDocumento> {

	Integer getNumber();

	Emitente getEmitente();

	List<T> retornarDocumentos();
}
