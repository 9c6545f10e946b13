package com.telnolia.nfse.api.service;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Cancelamento;

/**
 * Interface para encapsular métodos que retornam informações para os stores
 */
public interface InvoiceReturnService {

    /**
     * Retorna para o store informações geradas sobre a digitação e integração da NOTA de SERVIÇO via POST para URL
     * configurada para o emitente comunicação síncrona
     *
     * @param invoice
     */
    public void returnInvoice(NFSe invoice);

    /**
     * Retorna para o store informações sobre cancelamento da NFSe via POST para URL configurada para o emitente. Comunicação síncrona
     *
     * @param cancParam NFSe a ser cancelada
     */
    void returnCancel(Cancelamento<NFSe> cancParam);
}
