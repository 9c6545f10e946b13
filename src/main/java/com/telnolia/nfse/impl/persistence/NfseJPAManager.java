/*
 * Spring JPA repository for NFSe documents, running named queries by Emitente with chave, numero,
 * or numero plus serie, and listing rows of the findReceivedAndActive query in batches of at most
 * 50.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.Emitente;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.NfseManager;

import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class NfseJPAManager extends AbstractEntityJPAManager<NFSe>implements NfseManager {

    @Override
    protected Class<NFSeTO> getDomainType() {
	return NFSeTO.class;
    }

    @Override
    public List<NFSeTO> findReceivedAndActive() {
	final Query query = entityManager.createNamedQuery("NFSe.findReceivedAndActive");
	// At most 50 rows come back per call.
	query.setMaxResults(50);
	return query.getResultList();
    }

    @Override
    public NFSeTO findByEmitenteAndChave(final Emitente emitente, final String chave) {
	final Query query = entityManager.createNamedQuery("NFSe.findByEmitenteAndChave");
	query.setParameter("_emitente", emitente);
	query.setParameter("_chave", chave);

	// Returns the first match or null; more than one match is not an error.
	final List<NFSeTO> result = query.getResultList();

	NFSeTO nfse = null;

	if (!result.isEmpty()) {
	    nfse = result.get(0);
	}

	return nfse;
    }

    @Override
    public NFSeTO findByEmitenteAndNumero(final Emitente emitente, final Long numero) {
	// Same first-match-or-null rule as findByEmitenteAndChave, keyed by numero.
	final Query query = entityManager.createNamedQuery("NFSe.findByEmitenteAndNumero");
	query.setParameter("_emitente", emitente);
	query.setParameter("_numero", numero);

	final List<NFSeTO> result = query.getResultList();

	NFSeTO nfse = null;

	if (!result.isEmpty()) {
	    nfse = result.get(0);
	}

	return nfse;
    }

    @Override
    public List<NFSeTO> findByEmitenteAndNumeroAndSerie(final Emitente emitente, final Long numero, final String serie) {
	final Query query = entityManager.createNamedQuery("NFSe.findByEmitenteAndNumeroAndSerie");
	// Unlike the two lookups above, this binds the Emitente's code rather than the entity and
	// returns every match, possibly an empty list.
	query.setParameter("_codigo", emitente.getCodigo());
	query.setParameter("_numero", numero);
	query.setParameter("_serie", serie);

	return query.getResultList();
    }
}
