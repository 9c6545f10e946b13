/*
 * Declares NFS-e lookups by key, by NFS-e number, and by RPS number and series, each within one
 * emitter, plus insert and update, on top of the shared DocumentoDAO.
 */
package com.evbenix.nfse.dao.intf;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.intf.DocumentoDAO;
import com.evbenix.sped.model.Emitente;

import java.util.List;

public interface NFSeDAO extends DocumentoDAO<NFSe> {

	/**
	 * Finds the document by its key within the given emitter.
	 */
	NFSe getDocumento(String chave, Emitente emitente);

	/**
	 * The NFS-e of the emitter with this number.
	 */
	NFSe getDocumento(Long numeroNFSe, Emitente emitente);

	/**
	 * The emitter's documents with this RPS number and series.
	 */
	List<NFSe> getDocumento(Integer codigoEmitente, Long numeroDocumento, String serie);

	void persist(NFSe nfse);

	void update(NFSe nfse);
}
