/*
 * Finds a document's return record by its key and integration type, and stores it either as a new
 * row or as an update.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.RetornoDocumentoDB;
import com.evbenix.sped.model.TipoDocumentoIntegracao;

public interface RetornoDocumentoDAO {

	RetornoDocumentoDB getRetornoByChave(String chave, TipoDocumentoIntegracao tipo);

	void persistir(RetornoDocumentoDB retorno);

	void atualizar(RetornoDocumentoDB retorno);
}
