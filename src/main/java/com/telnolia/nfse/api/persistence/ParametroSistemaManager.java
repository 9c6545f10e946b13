package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.ParametroSistema;
import com.telnolia.fw.api.persistence.GenericEntityManager;

/**
 * Access to the single system parameters record.
 */
public interface ParametroSistemaManager extends GenericEntityManager<ParametroSistema> {

    /**
     * Pesquisa o Registro unico de parametros do sistema
     *
     * @return Registro unico de parametros do sistema
     */
    ParametroSistema findParametroSistema();
}
