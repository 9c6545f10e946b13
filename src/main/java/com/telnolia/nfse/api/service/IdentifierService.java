package com.telnolia.nfse.api.service;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Entry;

/**
 * Routing can start from an entry or from an emitente. The result is a Boolean wrapper, not a
 * primitive.
 */
public interface IdentifierService {
    /**
     * Identifica e roteia entrada
     *
     * @param entry
     * @return
     */
    Boolean routeToMap(Entry entry);

    /**
     * Identifica e roteia entrada
     *
     * @param emitente
     * @return
     */
    Boolean routeToMap(Emitente emitente);
}
