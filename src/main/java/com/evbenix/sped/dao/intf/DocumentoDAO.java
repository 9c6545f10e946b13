/*
 * Access to one product's documents; here only the flag of whether a result went back.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.IDocumento;

public interface DocumentoDAO<T extends IDocumento> {

	/**
	 * Marks whether the document's result was returned to the ERP.
	 */
	void setDocumentoRetornado(String chave, boolean retornado);
}
