/*
 * JPA entity in table CANCELAMENTONFSE, kept in the second-level cache with read-write strategy,
 * that holds one cancellation request of an NFS-e. It joins by foreign key to the NFSeTO it
 * cancels, to its emitter and to its queue. It keeps its own status, the city hall's status, the
 * reason and protocol, retry counters, and the XML sent in each layout plus the return. Access is
 * by property, since @Id sits on getChave, so JPA reads and writes every column through the
 * getters and setters and ignores annotations placed on fields.
 */
package com.evbenix.nfse.model.to;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.to.EmitenteTO;
import com.evbenix.sped.model.to.FilaTO;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Cancellation of an NFS-e.
 */
@Entity
@Table(name = "CANCELAMENTONFSE")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class CancelamentoNFSeTO implements Cancelamento<NFSe>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	/**
	 * Primary key in column CHAVE; no generator is declared, so the creating code must assign it
	 * before persisting.
	 */
	private String chave;
	/**
	 * Key of the cancelled document kept as a plain column (CHAVEDOC), separate from the documento
	 * relation that joins on CHAVENFSE.
	 */
	private String chaveDocumento;
	private NFSe documento;
	private Emitente emitente;
	private Fila fila;
	private String serie;
	private CancelamentoStatus status;
	private String statusSefaz;
	private String motivo;
	private String protocolo;
	private Integer tipoAmbiente;
	private Date dataRecebimento;
	private Date dataUltimaAlteracao;
	/**
	 * Both retry counters are primitives, so a new instance starts them at 0.
	 */
	private int tentativasEmail;
	private int tentativasRetorno;
	private byte[] xmlEnvio;
	private byte[] xmlEnvioExtendido;
	private byte[] xmlEnvioTelnolia;
	private byte[] xmlEnvioTotvs;
	private byte[] xmlRetorno;

	@Id
	@Column(name = "CHAVE")
	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	@Column(name = "CHAVEDOC")
	public String getChaveDocumento() {
		return chaveDocumento;
	}

	public void setChaveDocumento(String chaveDocumento) {
		this.chaveDocumento = chaveDocumento;
	}

	/**
	 * The property is typed by the NFSe interface, so targetEntity tells JPA which entity class
	 * the CHAVENFSE foreign key points to; the same holds for emitente and fila below.
	 */
	@ManyToOne(targetEntity = NFSeTO.class)
	@JoinColumn(name = "CHAVENFSE")
	public NFSe getDocumento() {
		return documento;
	}

	public void setDocumento(NFSe documento) {
		this.documento = documento;
	}

	@ManyToOne(targetEntity = EmitenteTO.class)
	@JoinColumn(name = "CODEMI")
	public Emitente getEmitente() {
		return emitente;
	}

	public void setEmitente(Emitente emitente) {
		this.emitente = emitente;
	}

	@ManyToOne(targetEntity = FilaTO.class)
	@JoinColumn(name = "CODFILA")
	public Fila getFila() {
		return fila;
	}

	public void setFila(Fila fila) {
		this.fila = fila;
	}

	@Column(name = "SERIE")
	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	/**
	 * Stored by constant name, so reordering CancelamentoStatus leaves stored rows valid, but
	 * renaming a constant leaves rows whose value no longer matches any constant.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public CancelamentoStatus getStatus() {
		return status;
	}

	public void setStatus(CancelamentoStatus status) {
		this.status = status;
	}

	/**
	 * The city hall's own status text goes to column STATUSPREF.
	 */
	@Column(name = "STATUSPREF")
	public String getStatusSefaz() {
		return statusSefaz;
	}

	public void setStatusSefaz(String statusSefaz) {
		this.statusSefaz = statusSefaz;
	}

	/**
	 * length LOB_LENGTH (10485760, that is 10 × 1024 × 1024) lets schema generation pick a large
	 * text type for the reason.
	 */
	@Column(name = "MOTIVO", length = LOB_LENGTH)
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	@Column(name = "PROTOCOLO")
	public String getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

	/**
	 * An Integer, so the column may hold NULL when no environment was recorded.
	 */
	@Column(name = "TPAMB")
	public Integer getTipoAmbiente() {
		return tipoAmbiente;
	}

	public void setTipoAmbiente(Integer tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	/**
	 * TIMESTAMP keeps both the date and the time of day of reception.
	 */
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

	@Column(name = "TENTEMAIL")
	public int getTentativasEmail() {
		return tentativasEmail;
	}

	public void setTentativasEmail(int tentativasEmail) {
		this.tentativasEmail = tentativasEmail;
	}

	@Column(name = "TENTRETORNO")
	public int getTentativasRetorno() {
		return tentativasRetorno;
	}

	public void setTentativasRetorno(int tentativasRetorno) {
		this.tentativasRetorno = tentativasRetorno;
	}

	/**
	 * Each XML column below holds up to LOB_LENGTH bytes; the request is kept once per layout
	 * (plain, extended, Telnolia, Totvs), and the city hall's answer goes to XMLRETORNO.
	 */
	@Column(name = "XMLENVIO", length = LOB_LENGTH)
	public byte[] getXmlEnvio() {
		return xmlEnvio;
	}

	public void setXmlEnvio(byte[] xmlEnvio) {
		this.xmlEnvio = xmlEnvio;
	}

	@Column(name = "XMLENVIOEXT", length = LOB_LENGTH)
	public byte[] getXmlEnvioExtendido() {
		return xmlEnvioExtendido;
	}

	public void setXmlEnvioExtendido(byte[] xmlEnvioExtendido) {
		this.xmlEnvioExtendido = xmlEnvioExtendido;
	}

	@Column(name = "XMLENVIOTELNOLIA", length = LOB_LENGTH)
	public byte[] getXmlEnvioTelnolia() {
		return xmlEnvioTelnolia;
	}

	public void setXmlEnvioTelnolia(byte[] xmlEnvioTelnolia) {
		this.xmlEnvioTelnolia = xmlEnvioTelnolia;
	}

	@Column(name = "XMLENVIOTOTVS", length = LOB_LENGTH)
	public byte[] getXmlEnvioTotvs() {
		return xmlEnvioTotvs;
	}

	public void setXmlEnvioTotvs(byte[] xmlEnvioTotvs) {
		this.xmlEnvioTotvs = xmlEnvioTotvs;
	}

	@Column(name = "XMLRETORNO", length = LOB_LENGTH)
	public byte[] getXmlRetorno() {
		return xmlRetorno;
	}

	public void setXmlRetorno(byte[] xmlRetorno) {
		this.xmlRetorno = xmlRetorno;
	}
}
