/*
 * Spring JPA repository for LoteNFSeTO lots: computes the next lot number for an Emitente and
 * lists lots from the send query or those matching a document key.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.nfse.model.to.LoteNFSeTO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.LoteNfseManager;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class LoteNfseJPAManager extends AbstractEntityJPAManager<LoteNFSeTO>implements LoteNfseManager {

    @Override
    protected Class<LoteNFSeTO> getDomainType() {
        return LoteNFSeTO.class;
    }

    /**
     * Adds one to the number of the first lot the named query returns for the Emitente, e.g. 41
     * becomes 42; with no lots it returns 1. Which lot comes first depends on the query's
     * ordering.
     */
    @Override
    public Integer getNextLotNumber(final Emitente emitente) {
        Integer lotNumber = 1;

        final Query query = entityManager.createNamedQuery("Lote.findByEmitente");
        query.setParameter("_emitente", emitente);
        query.setMaxResults(1);

        final List<LoteNFSeTO> lotes = query.getResultList();
        if (!lotes.isEmpty()) {
            lotNumber = lotes.get(0).getNumber() + 1;
        }

        return lotNumber;
    }

    @Override
    public List<LoteNFSeTO> findLotsToSend() {
        final Query query = entityManager.createNamedQuery("Lote.findLotsToSend");
        // At most 50 rows are returned per call.
        query.setMaxResults(50);

        return query.getResultList();
    }

    @Override
    public List<LoteNFSeTO> findLotsByDocument(final IDocumento nfse) {
        final Query query = entityManager.createNamedQuery("Lote.findLotsByDocument");
        // Matches by the document's chave only.
        query.setParameter("_chave", nfse.getChave());

        return query.getResultList();
    }

}
