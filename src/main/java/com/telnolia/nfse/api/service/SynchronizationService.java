package com.telnolia.nfse.api.service;

import com.evbenix.sped.model.IDocumento;
import com.telnolia.fw.impl.exception.PersistenceException;

/**
 * Serviço responsavel para sincronizar documentos entre sistemas
 * Responsavel por executar sincronizacao de forma assincrona (on the fly)
 */
public interface SynchronizationService {

    /**
     * Canaliza o tipo para o tratamento adequado
     *
     * @param doc
     * @throws PersistenceException
     */
    void synchronize(IDocumento doc) throws PersistenceException;

}
