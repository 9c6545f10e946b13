/*
 * Binds one cancellation to its return and exposes the return as a Runnable, so it can be handed
 * to a thread or an executor. run only delegates to retornar, so anything retornar throws reaches
 * whoever runs it.
 */
package com.evbenix.sped.retorno;

import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;

import org.apache.commons.lang3.StringUtils;

/**
 * Return of a cancellation's result to its ERP, made by run(). Each form of return (XML or text
 * file, RETDOC row, script, URL) is a subclass; RetornoFactory picks the one the emitter is set up
 * for.
 */
public abstract class RetornoCancelamento<T extends IDocumento> implements Runnable {

	private final Cancelamento<T> cancelamento;

	public RetornoCancelamento(Cancelamento<T> cancelamento) {
		this.cancelamento = cancelamento;
	}

	public Cancelamento<T> getCancelamento() {
		return cancelamento;
	}

	/**
	 * The document's series as the ERP reads it: without leading zeros ("001" gives "1"), empty
	 * when there is none.
	 */
	protected String getSerie(IDocumento documento) {
		// stripStart leaves null as null and defaultString turns null into "". So null gives "",
		// and "000" or "0" also gives "", because every leading zero is stripped.
		return StringUtils.defaultString(StringUtils.stripStart(documento.getSerie(), "0"));
	}

	/**
	 * Sends the cancellation's result to the ERP.
	 */
	public abstract void retornar();

	@Override
	public void run() {
		retornar();
	}
}
