/*
 * Spring JPA repository for LoteNumberTO entities; it adds no queries and names LoteNumberTO as
 * the entity class used by the inherited operations.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.nfse.model.to.LoteNumberTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.LoteNumberManager;

import org.springframework.stereotype.Repository;

@Repository
public class LoteNumberJPAManager extends AbstractEntityJPAManager<LoteNumberTO>implements LoteNumberManager {

    @Override
    protected Class<LoteNumberTO> getDomainType() {
        return LoteNumberTO.class;
    }
}
