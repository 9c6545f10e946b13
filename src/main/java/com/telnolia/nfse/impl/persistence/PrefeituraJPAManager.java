/*
 * Spring JPA repository that finds a Prefeitura by its IBGE city code through a named query.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.to.PrefeituraTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.PrefeituraManager;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class PrefeituraJPAManager extends AbstractEntityJPAManager<Prefeitura>implements PrefeituraManager {

    private static final Logger LOG = Logger.getLogger(PrefeituraJPAManager.class);

    @Override
    protected Class<PrefeituraTO> getDomainType() {
        return PrefeituraTO.class;
    }

    @Override
    public Prefeitura findByIBGECode(final Integer cityCode) {
        // Returns null and logs a warning when no row matches; only NoResultException is caught,
        // so other getSingleResult failures, such as several matches, reach the caller.
        final Query query = entityManager.createNamedQuery("Prefeitura.findByIBGECode");
        query.setParameter("_cityCode", cityCode);

        PrefeituraTO prefeitura = null;

        try {
            prefeitura = (PrefeituraTO) query.getSingleResult();
        }
        catch (final NoResultException e) {
            LOG.warn(e.getMessage(), e);
        }

        return prefeitura;
    }
}
