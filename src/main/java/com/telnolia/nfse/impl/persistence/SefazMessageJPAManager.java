/*
 * Spring JPA repository for SefazMessage entities; it adds no queries and names SefazMessageTO as
 * the entity class for the inherited operations.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.SefazMessage;
import com.evbenix.sped.model.to.SefazMessageTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.SefazMessageManager;

import org.springframework.stereotype.Repository;

@Repository
public class SefazMessageJPAManager extends AbstractEntityJPAManager<SefazMessage>implements SefazMessageManager {

	@Override
	protected Class<SefazMessageTO> getDomainType() {
		return SefazMessageTO.class;
	}

}
