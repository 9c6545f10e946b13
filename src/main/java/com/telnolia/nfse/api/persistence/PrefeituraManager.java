package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.Prefeitura;
import com.telnolia.fw.api.persistence.GenericEntityManager;

/**
 * Prefectures are looked up by their IBGE municipality code.
 */
public interface PrefeituraManager extends GenericEntityManager<Prefeitura> {

    /**
     * Busca prefeitura a partir do codigo IBGE
     *
     * @param cityCode
     * @return Prefeitura
     */
    Prefeitura findByIBGECode(Integer cityCode);
}
