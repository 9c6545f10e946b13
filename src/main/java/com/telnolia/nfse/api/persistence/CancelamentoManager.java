/*
 * Generic persistence for Cancelamento typed to NFSe; adds no methods of its own.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Cancelamento;
import com.telnolia.fw.api.persistence.GenericEntityManager;

public interface CancelamentoManager extends GenericEntityManager<Cancelamento<NFSe>> {

}
