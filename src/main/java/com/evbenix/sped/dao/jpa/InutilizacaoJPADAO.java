/*
 * Abstract base of the DAOs of number ranges given up. It holds only the entity class that its
 * subclass passes in.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.InutilizacaoDAO;
import com.evbenix.sped.model.IDocumento;

/**
 * Base of the products' DAOs of number ranges given up, over their entity.
 */
public abstract class InutilizacaoJPADAO<T extends IDocumento> implements InutilizacaoDAO<T> {

	protected final Class<?> clazz;

	protected InutilizacaoJPADAO(Class<?> clazz) {
		this.clazz = clazz;
	}
}
