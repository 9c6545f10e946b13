/*
 * Subclasses name the entity class through getDomainType. findOne and save then run on the
 * container-injected EntityManager.
 */
package com.telnolia.fw.impl.persistence;

import com.telnolia.fw.api.persistence.GenericEntityManager;
import com.telnolia.fw.impl.exception.PersistenceException;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * JPA manager of an entity, in the transaction of the service that calls it.
 */
public abstract class AbstractEntityJPAManager<T> implements GenericEntityManager<T> {

	@PersistenceContext
	protected EntityManager entityManager;

	/**
	 * The entity class behind T.
	 */
	protected abstract Class<? extends T> getDomainType();

	@Override
	public T findOne(Object id) {
		// find returns null for an unknown id.
		return entityManager.find(getDomainType(), id);
	}

	@Override
	public T save(T entity) throws PersistenceException {
		try {
			// merge copies the state onto a managed instance, so callers must keep the returned
			// object, not the one passed in. flush makes constraint errors appear here, inside the
			// try, rather than at commit.
			T saved = entityManager.merge(entity);
			entityManager.flush();
			return saved;
		} catch (RuntimeException e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}
}
