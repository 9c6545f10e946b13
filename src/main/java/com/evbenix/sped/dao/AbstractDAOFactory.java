/*
 * Holds one lazily created DAO factory for the whole process. getFactory is synchronized, so
 * concurrent first calls build only one factory.
 */
package com.evbenix.sped.dao;

import com.evbenix.nfse.dao.jpa.NFSeJPADAOFactory;
import com.evbenix.sped.model.IDocumento;

/**
 * Base of the products' DAO factories; getFactory gives the factory of the product this server
 * runs (NFS-e).
 */
public abstract class AbstractDAOFactory<T extends IDocumento> implements DAOFactory<T> {

	private static DAOFactory factory;

	@SuppressWarnings("rawtypes")
	public static synchronized DAOFactory getFactory() {
		if (factory == null) {
			factory = new NFSeJPADAOFactory();
		}
		return factory;
	}
}
