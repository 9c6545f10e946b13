/*
 * Gives the shared input code its NFS-e factories: documents, cancellations and their Telnolia
 * variants. Each getter builds a new factory per call, and reprint is not offered.
 */
package com.evbenix.nfse.input.text;

import com.evbenix.nfse.input.text.cancelamento.CancelamentoNFSeTelnoliaTypeFactory;
import com.evbenix.nfse.input.text.cancelamento.CancelamentoNFSeTypeFactory;
import com.evbenix.nfse.input.text.nfse.NFSeTypeFactory;
import com.evbenix.sped.input.typefactory.AbstractTypeFactory;
import com.evbenix.sped.input.typefactory.CancelamentoTypeFactory;
import com.evbenix.sped.input.typefactory.DocumentoTypeFactory;
import com.evbenix.sped.input.typefactory.TypeFactory;

/**
 * The type factories of the NFS-e module. Each call gives a new factory, since a factory carries
 * the XML of the entry it serves.
 */
public class NFSeModuleTypeFactory extends AbstractTypeFactory {

	@Override
	public DocumentoTypeFactory getDocumentoFactory() {
		return new NFSeTypeFactory();
	}

	@Override
	public CancelamentoTypeFactory<?> getCancelamentoFactory() {
		return new CancelamentoNFSeTypeFactory();
	}

	/**
	 * This version has no reprint from the input queue.
	 */
	@Override
	public TypeFactory getImpressaoTypeFactory() {
		// Every call throws, so callers must not route reprints to this module.
		throw new UnsupportedOperationException("Recurso nao implementado");
	}

	/**
	 * Telnolia documents use the same factory as the default document path.
	 */
	public TypeFactory getDocumentoTelnoliaFactory() {
		return new NFSeTypeFactory();
	}

	/**
	 * Telnolia cancellations, unlike documents, have a factory of their own.
	 */
	public TypeFactory getCancelamentoTelnoliaFactory() {
		return new CancelamentoNFSeTelnoliaTypeFactory();
	}
}
