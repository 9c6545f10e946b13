package com.telnolia.nfse.api.service;

import com.evbenix.sped.model.IDocumento;
import com.telnolia.fw.impl.exception.PersistenceException;

/**
 * Serviço responsavel para sincronizar documentos entre sistemas
 * Responsavel por executar sincronizacao de forma sincrona (on the fly)
 */
public interface AutomaticSynchronizationService {

    /**
     * Executa a sincronizacao baseada no tipo de documento
     *
     * @param doc
     * @throws PersistenceException
     */
    void synchronize(IDocumento doc) throws PersistenceException;
}
