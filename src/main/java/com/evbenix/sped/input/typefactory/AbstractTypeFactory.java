/*
 * Entry point to the type factories. getFactory returns a new NFSeModuleTypeFactory whatever the
 * context holds, and the three abstract getters give its documento, cancelamento and impressao
 * factories.
 */
package com.evbenix.sped.input.typefactory;

import com.evbenix.nfse.input.text.NFSeModuleTypeFactory;

import java.util.Map;

/**
 * Gives the type factories of the product this server runs (NFS-e), for an entry's context.
 */
public abstract class AbstractTypeFactory {

	/**
	 * The factories for the context of an entry ("linhaIdentificador": its first line).
	 */
	public static AbstractTypeFactory getFactory(Map<String, ?> contexto) {
		return new NFSeModuleTypeFactory();
	}

	public abstract DocumentoTypeFactory getDocumentoFactory();

	public abstract CancelamentoTypeFactory<?> getCancelamentoFactory();

	public abstract TypeFactory getImpressaoTypeFactory();
}
