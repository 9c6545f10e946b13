/*
 * Abstract base of the cancellation DAOs. It keeps the entity class passed in by the subclass and
 * asks the subclass to build new cancellation records.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;

/**
 * Base of the products' cancellation DAOs, over their cancellation entity.
 */
public abstract class CancelamentoJPADAO<T extends IDocumento> {

	protected final Class<?> clazz;

	protected CancelamentoJPADAO(Class<?> clazz) {
		this.clazz = clazz;
	}

	public abstract Cancelamento<T> newInstance();
}
