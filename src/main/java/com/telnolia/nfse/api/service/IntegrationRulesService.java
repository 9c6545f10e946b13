package com.telnolia.nfse.api.service;

import org.w3c.dom.Document;

/**
 * Regras de integração personalizadas a serem aplicadas na RPS XML de uma prefeitura/emitente específico
 */
public interface IntegrationRulesService {

    /**
     * Aplica as regras de integração personalizdas para o Emitente
     *
     * @param xmlDocument DOM NFSe
     */
    void applyIntegrationRules(Document xmlDocument);
}
