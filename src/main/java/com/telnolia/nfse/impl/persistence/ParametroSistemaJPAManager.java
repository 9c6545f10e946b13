/*
 * Spring JPA repository that reads a ParametroSistema row through a named query.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.ParametroSistema;
import com.evbenix.sped.model.to.ParametroSistemaTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.ParametroSistemaManager;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class ParametroSistemaJPAManager extends AbstractEntityJPAManager<ParametroSistema>implements ParametroSistemaManager {

    @Override
    protected Class<ParametroSistemaTO> getDomainType() {
	return ParametroSistemaTO.class;
    }

    @Override
    public ParametroSistema findParametroSistema() {
	// Takes the first row the named query returns; with no rows, get(0) throws
	// IndexOutOfBoundsException to the caller.
	final Query query = entityManager.createNamedQuery("ParametroSistema.findParametroSistema");
	query.setMaxResults(1);

	return (ParametroSistema) query.getResultList().get(0);
    }
}
