/*
 * Defines the key and mapping that print records share without being an entity itself; each
 * subclass becomes the entity for its own table and inherits the composite key. ImpressaoPK joins
 * emitter code, document key and print timestamp, so the same document printed at two moments
 * gives two rows.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Impressao;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A print of a document, keyed by emitter, document key and print date; each product maps it to
 * its own table.
 */
@MappedSuperclass
public abstract class ImpressaoTO implements Impressao, Serializable {

	private static final long serialVersionUID = 1L;

	@Embeddable
	public static class ImpressaoPK implements Serializable {

		private static final long serialVersionUID = 1L;

		private Integer codEmi;
		private String chave;
		private Date datImp;

		@Column(name = "CODEMI")
		public Integer getCodEmi() {
			return codEmi;
		}

		public void setCodEmi(Integer codEmi) {
			this.codEmi = codEmi;
		}

		@Column(name = "CHAVE")
		public String getChave() {
			return chave;
		}

		public void setChave(String chave) {
			this.chave = chave;
		}

		@Temporal(TemporalType.TIMESTAMP)
		@Column(name = "DATIMP")
		public Date getDatImp() {
			return datImp;
		}

		public void setDatImp(Date datImp) {
			this.datImp = datImp;
		}

		/**
		 * Compares all three key fields null-safely, and hashCode hashes the same fields, so equal
		 * keys also hash equally, which the persistence context relies on to find an entity by id.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ImpressaoPK)) {
				return false;
			}
			ImpressaoPK other = (ImpressaoPK) obj;
			return Objects.equals(codEmi, other.codEmi) && Objects.equals(chave, other.chave) && Objects.equals(datImp, other.datImp);
		}

		@Override
		public int hashCode() {
			return Objects.hash(codEmi, chave, datImp);
		}
	}

	/**
	 * Starts as an empty key, so callers can fill it through getPk() without creating one.
	 */
	private ImpressaoPK pk = new ImpressaoPK();

	@EmbeddedId
	public ImpressaoPK getPk() {
		return pk;
	}

	public void setPk(ImpressaoPK pk) {
		this.pk = pk;
	}
}
