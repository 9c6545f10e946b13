package com.telnolia.nfse.api.persistence;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Historico;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.telnolia.fw.api.persistence.GenericEntityManager;

/**
 * Two generic overloads differ only by the optional reference argument. The NFSe variants take an
 * origin on success and an error text on failure.
 */
public interface HistoricoManager extends GenericEntityManager<Historico> {

    /**
     * Cria um historico
     *
     * @param operation
     * @param emitente
     * @param reference
     * @param description
     */
    void createHistorico(String operation, Emitente emitente, String reference, String description, HistoricoStatus status);

    /**
     * Cria um historico
     *
     * @param operation
     * @param emitente
     * @param description
     */
    void createHistorico(String operation, Emitente emitente, String description, HistoricoStatus status);

    /**
     * Cria um historico baseado nas informacoes do documento
     *
     * @param doc
     */
    void createHistoricoSucesso(NFSe doc, String origin);

    /**
     * Cria um historico baseado nas informacoes do documento
     *
     * @param doc
     */
    void createHistoricoErro(NFSe doc, String error);
}
