/*
 * Entity row for a boleto tied to one NFS-e through the CHAVE foreign key, with its bank code,
 * layout model, copy count, order, printed flag and raw data bytes. Many boletos can point at the
 * same NFS-e, and the id comes from a database sequence.
 */
package com.evbenix.sped.model.to;

import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.IDocumentoAuxiliar;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A boleto of an NFS-e, kept with its XML data.
 */
@Entity
@Table(name = "BOLETO")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class BoletoTO implements IDocumentoAuxiliar, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	private Long codigo;
	private NFSeTO documentoFiscal;
	/**
	 * Primitive ints start at 0, so an unset bank code, model, copy count or order reads as 0,
	 * while impresso is boxed and stays null until set.
	 */
	private int codigoFebraban;
	private int modelo;
	private int nroVias;
	private int ordem;
	private Boolean impresso;
	private byte[] dadosDocumentoAuxiliar;

	/**
	 * allocationSize 1 makes every insert take the next BOLETO_SEQ value, so ids follow the
	 * sequence one to one and the database sequence must step by 1.
	 */
	@Id
	@SequenceGenerator(name = "BOLETO_SEQ", sequenceName = "BOLETO_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "BOLETO_SEQ")
	@Column(name = "CODBOLETO")
	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	/**
	 * The boleto row stores the NFS-e key in CHAVE; a ManyToOne is fetched eagerly by default in
	 * JPA, so loading a boleto also loads its NFS-e.
	 */
	@ManyToOne(targetEntity = NFSeTO.class)
	@JoinColumn(name = "CHAVE")
	public NFSeTO getDocumentoFiscal() {
		return documentoFiscal;
	}

	public void setDocumentoFiscal(NFSeTO documentoFiscal) {
		this.documentoFiscal = documentoFiscal;
	}

	@Column(name = "FEBRABAN")
	public int getCodigoFebraban() {
		return codigoFebraban;
	}

	public void setCodigoFebraban(int codigoFebraban) {
		this.codigoFebraban = codigoFebraban;
	}

	@Column(name = "MODELO")
	public int getModelo() {
		return modelo;
	}

	public void setModelo(int modelo) {
		this.modelo = modelo;
	}

	@Column(name = "NROVIAS")
	public int getNroVias() {
		return nroVias;
	}

	public void setNroVias(int nroVias) {
		this.nroVias = nroVias;
	}

	@Column(name = "ORDEM")
	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	@Column(name = "IMPRESSO")
	public Boolean getImpresso() {
		return impresso;
	}

	public void setImpresso(Boolean impresso) {
		this.impresso = impresso;
	}

	/**
	 * The data bytes use the same large-object length as the other entities here.
	 */
	@Column(name = "DADOS", length = LOB_LENGTH)
	public byte[] getDadosDocumentoAuxiliar() {
		return dadosDocumentoAuxiliar;
	}

	public void setDadosDocumentoAuxiliar(byte[] dadosDocumentoAuxiliar) {
		this.dadosDocumentoAuxiliar = dadosDocumentoAuxiliar;
	}
}
