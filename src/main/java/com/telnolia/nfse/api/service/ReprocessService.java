package com.telnolia.nfse.api.service;

import com.evbenix.sped.model.IDocumento;
import com.telnolia.fw.impl.exception.PersistenceException;

/**
 * Services com negocio para reprocessamento
 */
public interface ReprocessService {

    /**
     * Reprocessa o documento que nao tiveram sincronizados
     *
     * @param doc
     * @throws PersistenceException
     */
    void reprocess(IDocumento doc) throws PersistenceException;
}
