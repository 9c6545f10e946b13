/*
 * Spring JPA repository for Municipio entities; it adds no queries and names MunicipioTO as the
 * entity class used by the inherited operations.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.Municipio;
import com.evbenix.sped.model.to.MunicipioTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.MunicipioManager;

import org.springframework.stereotype.Repository;

@Repository
public class MunicipioJPAManager extends AbstractEntityJPAManager<Municipio>implements MunicipioManager {

	@Override
	protected Class<MunicipioTO> getDomainType() {
		return MunicipioTO.class;
	}

}
