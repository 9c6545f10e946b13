package com.telnolia.fw.api.persistence;

import com.telnolia.fw.impl.exception.PersistenceException;

/**
 * Reads and writes one kind of entity.
 */
public interface GenericEntityManager<T> {

	/**
	 * The entity with the given id, or null.
	 */
	T findOne(Object id);

	/**
	 * Saves the entity and gives back its managed copy.
	 */
	T save(T entity) throws PersistenceException;
}
