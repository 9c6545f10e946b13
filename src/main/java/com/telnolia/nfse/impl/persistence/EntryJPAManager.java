/*
 * Spring JPA repository for Entry entities; its only own logic is naming EntryTO as the entity
 * class the inherited operations use.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.to.EntryTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.EntryManager;

import org.springframework.stereotype.Repository;

@Repository
public class EntryJPAManager extends AbstractEntityJPAManager<Entry>implements EntryManager {

    @Override
    protected Class<EntryTO> getDomainType() {
        return EntryTO.class;
    }
}
