/*
 * Makes FornecedorXsd a cached entity on table FORNECEDORXSD; it declares no properties, so
 * everything it persists comes from FornecedorXsd.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.FornecedorXsd;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A supplier of city web services.
 */
@Entity
@Table(name = "FORNECEDORXSD")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class FornecedorXsdTO extends FornecedorXsd {

	private static final long serialVersionUID = 1L;

}
