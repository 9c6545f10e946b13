package com.telnolia.nfse.api.persistence;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.Emitente;
import com.telnolia.fw.api.persistence.GenericEntityManager;

import java.util.List;

/**
 * Lookups by key or by number return a single NFSeTO. Lookups by number and series return a list,
 * so callers must handle an empty result or several matches.
 */
public interface NfseManager extends GenericEntityManager<NFSe> {

    /**
     * Recupera as notas recebidas e ativas ( nao cancelada / denegada)
     *
     * @return Lista de NFSeTO
     */
    List<NFSeTO> findReceivedAndActive();

    /**
     * Busca uma nota baseado por emitente e chave única de acesso
     *
     * @param emitente
     * @param chaveAcesso
     * @return
     */
    NFSeTO findByEmitenteAndChave(Emitente emitente, String chaveAcesso);

    /**
     * Busca uma nota baseado por emitente e numero
     *
     * @param emitente
     * @param numero
     * @return
     */
    NFSeTO findByEmitenteAndNumero(Emitente emitente, Long numero);

    /**
     * Busca notas baseado por emitente, numero e serie
     *
     * @param emitente
     * @param numero
     * @param serie
     * @return
     */
    List<NFSeTO> findByEmitenteAndNumeroAndSerie(Emitente emitente, Long numero, String serie);
}
