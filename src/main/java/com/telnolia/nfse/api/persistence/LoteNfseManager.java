package com.telnolia.nfse.api.persistence;

import com.evbenix.nfse.model.to.LoteNFSeTO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.telnolia.fw.api.persistence.GenericEntityManager;

import java.util.List;

/**
 * The next lot number is asked per emitente. Unsent lots and the lots containing a given document
 * are returned as lists.
 */
public interface LoteNfseManager extends GenericEntityManager<LoteNFSeTO> {

    /**
     * Recuperar o proximo numero da lote
     *
     * @return
     */
    Integer getNextLotNumber(Emitente emitente);

    /**
     * Recupera os lotes nao enviados
     *
     * @return
     */
    List<LoteNFSeTO> findLotsToSend();

    /**
     * Recupera os lotes que um determinado documento pertence
     *
     * @param doc
     * @return
     */
    List<LoteNFSeTO> findLotsByDocument(IDocumento doc);

}
