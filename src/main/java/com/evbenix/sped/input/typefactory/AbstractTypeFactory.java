package com.evbenix.sped.input.typefactory;

import java.util.Map;

/**
 * The type factories of a product's layouts (RPS and cancellation) for a context, whose key
 * "emitente" holds the emitter of the documents.
 */
public abstract class AbstractTypeFactory {

	/**
	 * The factory of the context's layouts. The NFS-e layouts' factories come with the TXT intake,
	 * still out of the build: until then there is none.
	 */
	public static AbstractTypeFactory getFactory(Map<String, ?> contexto) {
		throw new UnsupportedOperationException("Fabricas de layout (entrada TXT) nao instaladas");
	}

	public abstract DocumentoTypeFactory getDocumentoFactory();

	public abstract CancelamentoTypeFactory getCancelamentoFactory();
}
