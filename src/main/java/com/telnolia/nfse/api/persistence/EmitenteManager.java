package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.Emitente;
import com.telnolia.fw.api.persistence.GenericEntityManager;

import java.util.List;

import org.w3c.dom.Document;

/**
 * The CNPJ key is a Long, so leading zeros are not kept. For example, "01234567000189" is looked
 * up as 1234567000189.
 */
public interface EmitenteManager extends GenericEntityManager<Emitente> {

    /**
     * Busca emitente pelo ID (CNPJ)
     *
     * @param cnpj Identificador do emitente
     */
    Emitente findByCnpj(Long cnpj);

    /**
     * Recupera o emitente a partir do RPS XML
     *
     * @param rps DOM que representa o RPS
     */
    Emitente findFromRps(Document rps);

    /**
     * Recupera o emitente a partir do Cancelamento XML
     *
     * @param xmlDocument DOM que representa o cancelamento
     */
    Emitente findFromCancel(Document xmlDocument);

    /**
     * Returns a list, so callers must handle an empty result.
     */
    List<Emitente> findActive();
}
