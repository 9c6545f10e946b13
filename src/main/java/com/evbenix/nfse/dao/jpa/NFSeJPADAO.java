/*
 * Implements NFSeDAO with JPQL run through JPAUtil. Every lookup matches the emitter by its
 * codigo, and writes are delegated to JPAUtil's insert, update and execute helpers.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.Emitente;

import java.util.List;

public class NFSeJPADAO implements NFSeDAO {

	@Override
	public NFSe getDocumento(String chave, Emitente emitente) {
		return (NFSe) JPAUtil.retornarObjeto("select n from NFSeTO n where n.chave = :chave and n.emitente.codigo = :emitente",
				new JPAUtil.Parametro("chave", chave), new JPAUtil.Parametro("emitente", emitente.getCodigo()));
	}

	@Override
	public NFSe getDocumento(Long numeroNFSe, Emitente emitente) {
		return (NFSe) JPAUtil.retornarObjeto("select n from NFSeTO n where n.numeroNFSe = :numero and n.emitente.codigo = :emitente",
				new JPAUtil.Parametro("numero", numeroNFSe), new JPAUtil.Parametro("emitente", emitente.getCodigo()));
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NFSe> getDocumento(Integer codigoEmitente, Long numeroDocumento, String serie) {
		// All three are equality tests, so a null serie matches no row under JPQL comparison
		// rules.
		return JPAUtil.retornarObjetos("select n from NFSeTO n where n.emitente.codigo = :emitente and n.numeroDocumento = :numero"
				+ " and n.serie = :serie", new JPAUtil.Parametro("emitente", codigoEmitente),
				new JPAUtil.Parametro("numero", numeroDocumento), new JPAUtil.Parametro("serie", serie));
	}

	@Override
	public void persist(NFSe nfse) {
		JPAUtil.inserir(nfse);
	}

	@Override
	public void update(NFSe nfse) {
		JPAUtil.atualizar(nfse);
	}

	@Override
	public void setDocumentoRetornado(String chave, boolean retornado) {
		// A bulk update by key alone, not limited to one emitter: every NFSeTO row with that key
		// changes.
		JPAUtil.executar("update NFSeTO n set n.retornoEnviado = :retornado where n.chave = :chave",
				new JPAUtil.Parametro("retornado", retornado), new JPAUtil.Parametro("chave", chave));
	}
}
