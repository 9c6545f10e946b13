/*
 * Fixes the document, its kind and the e-mail flag for one return, and exposes the return as a
 * Runnable. run delegates to retornar, which each subclass implements, so a runtime exception from
 * the return surfaces in the thread that runs it.
 */
package com.evbenix.sped.retorno;

import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.sped.model.IDocumento;

import org.apache.commons.lang3.StringUtils;

/**
 * Return of a document's result to its ERP, made by run(). Each form of return (XML file, script,
 * URL) is a subclass; RetornoFactory picks the one the emitter is set up for.
 */
public abstract class RetornoDocumento implements Runnable {

	private final IDocumento documento;
	private final EnNFSeDocumentType tipoDocumento;
	private final boolean sendEmail;

	/**
	 * @param tipoDocumento the kind of document returned
	 * @param sendEmail whether the document's e-mails go with the return; no caller asks for them
	 *            in this version
	 */
	public RetornoDocumento(IDocumento documento, EnNFSeDocumentType tipoDocumento, boolean sendEmail) {
		this.documento = documento;
		this.tipoDocumento = tipoDocumento;
		this.sendEmail = sendEmail;
	}

	public IDocumento getDocumento() {
		return documento;
	}

	/**
	 * The document's series as the ERP reads it: without leading zeros ("001" gives "1"), empty
	 * when there is none.
	 */
	protected String getSerie(IDocumento documento) {
		// Same rule as for cancellations: null, "0" and "000" all give "", and "010" gives "10",
		// because only leading zeros are removed.
		return StringUtils.defaultString(StringUtils.stripStart(documento.getSerie(), "0"));
	}

	/**
	 * Sends the document's result to the ERP.
	 */
	public abstract void retornar();

	@Override
	public void run() {
		retornar();
	}
}
