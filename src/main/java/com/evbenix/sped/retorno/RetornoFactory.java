/*
 * Static switch from an emitter's configured return type to a concrete NFSe return object. Each
 * call reads the parameter from the emitter of the given document or cancellation and builds a new
 * return object. Any constant without its own case falls to the XML return, the same as an unset
 * parameter.
 */
package com.evbenix.sped.retorno;

import com.evbenix.nfse.retorno.RetornoCancelamentoScriptNFSe;
import com.evbenix.nfse.retorno.RetornoCancelamentoTextoDBNFSe;
import com.evbenix.nfse.retorno.RetornoCancelamentoTextoNFSe;
import com.evbenix.nfse.retorno.RetornoCancelamentoURLNFSe;
import com.evbenix.nfse.retorno.RetornoCancelamentoXMLNFSe;
import com.evbenix.nfse.retorno.RetornoDocumentoScriptNFSe;
import com.evbenix.nfse.retorno.RetornoDocumentoURLNFSe;
import com.evbenix.nfse.retorno.RetornoDocumentoXMLNFSe;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.TipoRetornoCancelamento;
import com.evbenix.sped.model.status.TipoRetornoDocumento;

/**
 * The return that the emitter of a document or cancellation is set up for: its parameters
 * tipoRetornoDocumento (EMITENTE.TPRETDOC) and tipoRetornoCancelamento (EMITENTE.TPRETCANC); none
 * set is an XML file.
 */
public final class RetornoFactory {

	private RetornoFactory() {
	}

	public static RetornoDocumento getRetornoDocumento(IDocumento documento, boolean sendEmail) {
		// The emitter and its parameter object must be non-null; only the type itself may be null.
		TipoRetornoDocumento tipo = documento.getEmitente().getParametro().getTipoRetornoDocumento();
		// The null check is needed because switching on a null enum throws NullPointerException.
		// For example, SCRIPT gives the script return, while XML, null or any constant without a
		// case gives the XML file return.
		switch (tipo == null ? TipoRetornoDocumento.XML : tipo) {
		case SCRIPT:
			return new RetornoDocumentoScriptNFSe(documento, sendEmail);
		case URL:
			return new RetornoDocumentoURLNFSe(documento, sendEmail);
		default:
			return new RetornoDocumentoXMLNFSe(documento, sendEmail);
		}
	}

	@SuppressWarnings("unchecked")
	public static RetornoCancelamento<IDocumento> getRetornoCancelamento(Cancelamento<? extends IDocumento> cancelamento) {
		// The cast only changes the generic view of the same object. Whatever document subtype the
		// cancellation had, the return sees its document as an IDocumento.
		Cancelamento<IDocumento> canc = (Cancelamento<IDocumento>) cancelamento;
		TipoRetornoCancelamento tipo = cancelamento.getEmitente().getParametro().getTipoRetornoCancelamento();
		// Cancellations have two text forms that documents lack: TEXTO, a text file, and TEXTO_DB,
		// a RETDOC row.
		switch (tipo == null ? TipoRetornoCancelamento.XML : tipo) {
		case TEXTO:
			return new RetornoCancelamentoTextoNFSe(canc);
		case TEXTO_DB:
			return new RetornoCancelamentoTextoDBNFSe(canc);
		case SCRIPT:
			return new RetornoCancelamentoScriptNFSe(canc);
		case URL:
			return new RetornoCancelamentoURLNFSe(canc);
		default:
			return new RetornoCancelamentoXMLNFSe(canc);
		}
	}
}
