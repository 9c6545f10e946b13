package com.telnolia.nfse.api.persistence;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Historico;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.telnolia.fw.api.persistence.GenericEntityManager;

/**
 * Two generic overloads differ only by the optional detail argument. The NFSe variants take a
 * message on success and an error text on failure.
 */
public interface HistoricoManager extends GenericEntityManager<Historico> {

    /**
     * Cria um historico
     *
     * @param chave
     * @param emitente
     * @param message
     * @param detail
     */
    void createHistorico(String chave, Emitente emitente, String message, String detail, HistoricoStatus status);

    /**
     * Cria um historico
     *
     * @param chave
     * @param emitente
     * @param message
     */
    void createHistorico(String chave, Emitente emitente, String message, HistoricoStatus status);

    /**
     * Cria um historico baseado nas informacoes do documento
     *
     * @param doc
     */
    void createHistoricoSucesso(NFSe doc, String message);

    /**
     * Cria um historico baseado nas informacoes do documento
     *
     * @param doc
     */
    void createHistoricoErro(NFSe doc, String error);
}
