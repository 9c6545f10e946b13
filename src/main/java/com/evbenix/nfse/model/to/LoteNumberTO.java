/*
 * Entity keyed by emitter code that stores one batch number per emitter in the second-level cache
 * with read-write concurrency. Because the key sits on the getter, JPA reads and writes both
 * columns through the getters and setters.
 */
package com.evbenix.nfse.model.to;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity(name = "LOTENUMBER")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class LoteNumberTO {

	private Integer numeroLote;
	private Integer codigoEmitente;

	/**
	 * The emitter code alone is the primary key, so a second row for the same emitter cannot be
	 * stored.
	 */
	@Id
	@Column(name = "CODEMI")
	public Integer getCodigoEmitente() {
		return codigoEmitente;
	}

	public void setCodigoEmitente(Integer emitente) {
		this.codigoEmitente = emitente;
	}

	@Column(name = "NUMLOTE")
	public Integer getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(Integer numeroLote) {
		this.numeroLote = numeroLote;
	}

	
}
