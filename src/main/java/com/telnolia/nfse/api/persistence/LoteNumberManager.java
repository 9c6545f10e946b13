/*
 * Generic persistence for LoteNumberTO; declares no methods beyond the inherited ones.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.nfse.model.to.LoteNumberTO;
import com.telnolia.fw.api.persistence.GenericEntityManager;

public interface LoteNumberManager extends GenericEntityManager<LoteNumberTO> {

}
