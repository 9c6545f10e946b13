/*
 * Holds the mapping every product's lot table shares: a composite key of lot number and emitter, a
 * status stored by enum name, the UF, the lot payload and receipt XML as large binaries, the
 * receipt number, a reason text, a send-attempt counter and three timestamps. LoteTO has no table
 * itself; its subclasses are the entities. The lot's number and emitter accessors delegate to its
 * LotePK, so the key fields can be read and set without going through getPk().
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Lote;
import com.evbenix.sped.model.status.LoteStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A lot of documents, keyed by its number and its emitter; each product maps it to its own table.
 */
@MappedSuperclass
public abstract class LoteTO<T extends IDocumento> implements Lote<T>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	/**
	 * The number of a lot is counted per emitter.
	 */
	@Embeddable
	public static class LotePK implements Serializable {

		private static final long serialVersionUID = 1L;

		private Integer number;
		private Emitente emitente;

		public LotePK() {
		}

		/**
		 * Convenience constructor; the int number is boxed into the Integer field.
		 */
		public LotePK(int number, Emitente emitente) {
			this.number = number;
			this.emitente = emitente;
		}

		@Column(name = "NUMLOTE")
		public Integer getNumber() {
			return number;
		}

		public void setNumber(Integer number) {
			this.number = number;
		}

		/**
		 * The emitter is part of the key as a many-to-one reference, so CODEMI is both a key
		 * column and a foreign key to the EmitenteTO table.
		 */
		@ManyToOne(targetEntity = EmitenteTO.class)
		@JoinColumn(name = "CODEMI")
		public Emitente getEmitente() {
			return emitente;
		}

		public void setEmitente(Emitente emitente) {
			this.emitente = emitente;
		}

		/**
		 * Emitters are compared by getCodigo(), not by instance, so a key for lot 5 holding one
		 * Emitente object with code 3 equals a key for lot 5 holding another object with code 3;
		 * two null emitters also match.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof LotePK)) {
				return false;
			}
			LotePK other = (LotePK) obj;
			return Objects.equals(number, other.number)
					&& Objects.equals(emitente == null ? null : emitente.getCodigo(), other.emitente == null ? null : other.emitente.getCodigo());
		}

		/**
		 * Hashes the same number and emitter code that equals compares, so equal keys always hash
		 * alike.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(number, emitente == null ? null : emitente.getCodigo());
		}
	}

	/**
	 * Initialised so getNumber and setNumber work on a fresh lot; a later setPk replaces it and
	 * drops values set earlier through those delegates.
	 */
	private LotePK pk = new LotePK();
	private LoteStatus status;
	private Integer uf;
	private byte[] data;
	private byte[] xmlRecibo;
	private String numeroRecibo;
	private String motivo;
	private int qtdTentativasEnvio;
	private Date dataGeracao;
	private Date dataRecebimento;
	private Date dataUltimaAlteracao;

	@EmbeddedId
	public LotePK getPk() {
		return pk;
	}

	public void setPk(LotePK pk) {
		this.pk = pk;
	}

	/**
	 * Transient because NUMLOTE and CODEMI are already mapped through the embedded key, and
	 * mapping them here as well would map each column twice.
	 */
	@Transient
	public Integer getNumber() {
		return pk.getNumber();
	}

	public void setNumber(Integer number) {
		pk.setNumber(number);
	}

	@Transient
	public Emitente getEmitente() {
		return pk.getEmitente();
	}

	public void setEmitente(Emitente emitente) {
		pk.setEmitente(emitente);
	}

	/**
	 * Stored by constant name, so renaming a LoteStatus constant leaves existing rows unreadable,
	 * while reordering constants changes nothing.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public LoteStatus getStatus() {
		return status;
	}

	public void setStatus(LoteStatus status) {
		this.status = status;
	}

	@Column(name = "UF")
	public Integer getUf() {
		return uf;
	}

	public void setUf(Integer uf) {
		this.uf = uf;
	}

	@Column(name = "DADOS", length = LOB_LENGTH)
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Column(name = "XMLRECIBO", length = LOB_LENGTH)
	public byte[] getXmlRecibo() {
		return xmlRecibo;
	}

	public void setXmlRecibo(byte[] xmlRecibo) {
		this.xmlRecibo = xmlRecibo;
	}

	@Column(name = "NUMRECIBO")
	public String getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	@Column(name = "MOTIVO", length = LOB_LENGTH)
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	/**
	 * A primitive counter, so a new lot starts at 0 attempts.
	 */
	@Column(name = "QTDTENTATIVAS")
	public int getQtdTentativasEnvio() {
		return qtdTentativasEnvio;
	}

	public void setQtdTentativasEnvio(int qtdTentativasEnvio) {
		this.qtdTentativasEnvio = qtdTentativasEnvio;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATAGERACAO")
	public Date getDataGeracao() {
		return dataGeracao;
	}

	public void setDataGeracao(Date dataGeracao) {
		this.dataGeracao = dataGeracao;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATARECEBIMENTO")
	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATAULTALT")
	public Date getDataUltimaAlteracao() {
		return dataUltimaAlteracao;
	}

	public void setDataUltimaAlteracao(Date dataUltimaAlteracao) {
		this.dataUltimaAlteracao = dataUltimaAlteracao;
	}
}
