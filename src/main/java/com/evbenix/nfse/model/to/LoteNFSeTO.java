/*
 * JPA entity for a lot of NFS-e in table LOTENFSE. It extends LoteTO with the list of NFSeTO it
 * groups, linked through join table LOTENFSE_DOC. It adds named queries that find lots by emitter,
 * lots ready to send, and lots that contain a given document key.
 */
package com.evbenix.nfse.model.to;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.to.LoteTO;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A lot of NFS-e.
 */
@Entity
@Table(name = "LOTENFSE")
@NamedQueries({
		// The queries rely on LoteTO exposing pk.emitente, pk.number, status and dataGeracao.
		// findLotsToSend returns READY_TO_SEND lots oldest first, and findLotsByDocument returns
		// the lots holding a key newest first.
		@NamedQuery(name = "Lote.findByEmitente", query = "select l from LoteNFSeTO l where l.pk.emitente = :_emitente order by l.pk.number desc"),
		@NamedQuery(name = "Lote.findLotsToSend", query = "select l from LoteNFSeTO l where l.status = com.evbenix.sped.model.status.LoteStatus.READY_TO_SEND order by l.dataGeracao"),
		@NamedQuery(name = "Lote.findLotsByDocument", query = "select l from LoteNFSeTO l join l.documentos d where d.chave = :_chave order by l.dataGeracao desc") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class LoteNFSeTO extends LoteTO<NFSe> {

	private static final long serialVersionUID = 1L;

	private List<NFSeTO> documentos;

	// The join table identifies a lot by NUMLOTE and CODEMI and a document by CHAVE. EAGER
	// fetching loads every document whenever a lot is loaded.
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "LOTENFSE_DOC", joinColumns = { @JoinColumn(name = "NUMLOTE", referencedColumnName = "NUMLOTE"), @JoinColumn(name = "CODEMI", referencedColumnName = "CODEMI") }, inverseJoinColumns = @JoinColumn(name = "CHAVE"))
	public List<NFSeTO> getDocumentos() {
		return documentos;
	}

	public void setDocumentos(List<NFSeTO> documentos) {
		this.documentos = documentos;
	}

	@Transient
	public List<NFSe> retornarDocumentos() {
		// Copies into a new list because a List<NFSeTO> cannot be returned as a List<NFSe>;
		// documentos must be set, since the copy throws NullPointerException on null. @Transient
		// keeps JPA from mapping the method.
		return new ArrayList<NFSe>(documentos);
	}
}
