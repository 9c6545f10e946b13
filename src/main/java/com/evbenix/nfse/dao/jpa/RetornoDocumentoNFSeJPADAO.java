/*
 * Reads and writes RetornoDocumentoDB rows through JPAUtil: one lookup by key and integration
 * type, plus insert and update.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.sped.dao.intf.RetornoDocumentoDAO;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.RetornoDocumentoDB;
import com.evbenix.sped.model.TipoDocumentoIntegracao;

/**
 * Returns written for the ERP into its return table, RETDOC.
 */
public class RetornoDocumentoNFSeJPADAO implements RetornoDocumentoDAO {

	@Override
	public RetornoDocumentoDB getRetornoByChave(String chave, TipoDocumentoIntegracao tipo) {
		// The key is compared with the chNFe field, and both key and type must match for a row to
		// return.
		return (RetornoDocumentoDB) JPAUtil.retornarObjeto("select r from RetornoDocumentoNFSeDBTO r where r.chNFe = :chave"
				+ " and r.tipoDocumentoIntegracao = :tipo", new JPAUtil.Parametro("chave", chave), new JPAUtil.Parametro("tipo", tipo));
	}

	@Override
	public void persistir(RetornoDocumentoDB retorno) {
		JPAUtil.inserir(retorno);
	}

	@Override
	public void atualizar(RetornoDocumentoDB retorno) {
		JPAUtil.atualizar(retorno);
	}
}
