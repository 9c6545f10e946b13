/*
 * JPA entity in table NFSE, read-write cached, that follows one RPS from its receipt to the NFS-e
 * the city hall issues for it and to a possible cancellation. The receiving constructor stores the
 * RPS in each layout, with reception and last-change times set to now. Later steps fill in the
 * protocols, the city hall's status and message, and the NFS-e key, number, XML and print URL. The
 * entity joins to its emitter, queue and CancelamentoNFSeTO by foreign key and owns its boletos,
 * cascading every operation to them. @Id on getChave makes JPA use property access.
 */
package com.evbenix.nfse.model.to;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumentoAuxiliar;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.TipoIntegracao;
import com.evbenix.sped.model.to.BoletoTO;
import com.evbenix.sped.model.to.EmitenteTO;
import com.evbenix.sped.model.to.FilaTO;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * An RPS received from the ERP and the NFS-e that the city hall issues for it.
 */
@Entity
@Table(name = "NFSE")
@NamedQueries({
		// findReceivedAndActive takes RECEIVED documents of active emitters, least recently
		// changed first. findByEmitenteAndNumero matches numeroNFSe, while
		// findByEmitenteAndNumeroAndSerie matches numeroDocumento (the RPS number) together with
		// the emitter's code.
		@NamedQuery(name = "NFSe.findReceivedAndActive", query = "select n from NFSeTO n where n.status = com.evbenix.sped.model.status.DocumentoStatus.RECEIVED and n.emitente.ativo = true order by n.dataUltimaAlteracao"),
		@NamedQuery(name = "NFSe.findByEmitenteAndChave", query = "select n from NFSeTO n where n.emitente = :_emitente and n.chave = :_chave"),
		@NamedQuery(name = "NFSe.findByEmitenteAndNumero", query = "select n from NFSeTO n where n.emitente = :_emitente and n.numeroNFSe = :_numero"),
		@NamedQuery(name = "NFSe.findByEmitenteAndNumeroAndSerie", query = "select n from NFSeTO n where n.emitente.codigo = :_codigo and n.numeroDocumento = :_numero and n.serie = :_serie") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class NFSeTO implements NFSe, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	// Primary key CHAVE; no generator is declared, so it comes from the constructor or a setter.
	private String chave;
	private Emitente emitente;
	private Fila fila;
	// RPS number in column NUMRPS; kept apart from numeroNFSe, the number of the issued NFS-e in
	// NUMNFSE.
	private Long numeroDocumento;
	private String serie;
	// Persisted by constant name (EnumType.STRING), so renaming a DocumentoStatus constant leaves
	// existing rows with a value that no longer matches any constant.
	private DocumentoStatus status;
	private String statusSefaz;
	private String motivo;
	// The city hall's message text and its code are kept apart from motivo and statusSefaz.
	private String mensagemSefaz;
	private String codigoMensagemSefaz;
	// Exposed through setAmbiente of NFSe and mapped to column TPAMB; null until set.
	private Integer ambiente;
	private Date dataEmissao;
	private Date dataRecebimento;
	private Date dataUltimaAlteracao;
	private String protocoloEnvio;
	private String protocoloRecebimento;
	// Single-character codes in TPENVIO and TPIMP; as Character they may be null.
	private Character tipoEnvio;
	private Character tipoImpressao;
	private TipoIntegracao tipoIntegracao;
	private String schemaXsd;
	private String appMessageId;
	// The receiving constructor fills dadosEnvio from data, dadosOriginais from xmlRps and the
	// Telnolia and Totvs fields from their layouts. It does not set dadosExtendidos or
	// dadosRetorno.
	private byte[] dadosEnvio;
	private byte[] dadosExtendidos;
	private byte[] dadosOriginais;
	private byte[] dadosTelnoliaOriginais;
	private byte[] dadosTotvsOriginais;
	private byte[] dadosRetorno;
	private String chaveNFSe;
	private Long numeroNFSe;
	// XML of the issued NFS-e, distinct from the RPS data above.
	private byte[] xmlDadosNFSe;
	private String urlImp;
	private String emails;
	private String municipioPrestacao;
	private String municipioTomador;
	// Primitive counters and flag: a new instance starts at 0 and false.
	private int quantidadeImpressoes;
	private int tentativasEmail;
	private boolean retornoEnviado;
	// Points to the cancellation through CHAVECANC in this row; CancelamentoNFSeTO separately
	// points back through its CHAVENFSE.
	private Cancelamento<NFSe> cancelamento;
	private Set<IDocumentoAuxiliar> documentosAuxiliares;

	@Id
	@Column(name = "CHAVE")
	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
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

	@Column(name = "NUMRPS")
	public Long getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(Long numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	@Column(name = "SERIE")
	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	// Kept in column STATUS as the constant's name.
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public DocumentoStatus getStatus() {
		return status;
	}

	public void setStatus(DocumentoStatus status) {
		this.status = status;
	}

	// The city hall's status text, column STATUSPREF.
	@Column(name = "STATUSPREF")
	public String getStatusSefaz() {
		return statusSefaz;
	}

	public void setStatusSefaz(String statusSefaz) {
		this.statusSefaz = statusSefaz;
	}

	@Column(name = "MOTIVO", length = LOB_LENGTH)
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	@Column(name = "MSGPREF", length = LOB_LENGTH)
	public String getMensagemSefaz() {
		return mensagemSefaz;
	}

	public void setMensagemSefaz(String mensagemSefaz) {
		this.mensagemSefaz = mensagemSefaz;
	}

	@Column(name = "CODMSGPREF")
	public String getCodigoMensagemSefaz() {
		return codigoMensagemSefaz;
	}

	public void setCodigoMensagemSefaz(String codigoMensagemSefaz) {
		this.codigoMensagemSefaz = codigoMensagemSefaz;
	}

	@Column(name = "TPAMB")
	public Integer getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(Integer ambiente) {
		this.ambiente = ambiente;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATAEMISSAO")
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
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

	@Column(name = "PROTENVIO")
	public String getProtocoloEnvio() {
		return protocoloEnvio;
	}

	public void setProtocoloEnvio(String protocoloEnvio) {
		this.protocoloEnvio = protocoloEnvio;
	}

	@Column(name = "PROTRECEB")
	public String getProtocoloRecebimento() {
		return protocoloRecebimento;
	}

	public void setProtocoloRecebimento(String protocoloRecebimento) {
		this.protocoloRecebimento = protocoloRecebimento;
	}

	@Column(name = "TPENVIO")
	public Character getTipoEnvio() {
		return tipoEnvio;
	}

	public void setTipoEnvio(Character tipoEnvio) {
		this.tipoEnvio = tipoEnvio;
	}

	@Column(name = "TPIMP")
	public Character getTipoImpressao() {
		return tipoImpressao;
	}

	public void setTipoImpressao(Character tipoImpressao) {
		this.tipoImpressao = tipoImpressao;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "TPINTEGRACAO")
	public TipoIntegracao getTipoIntegracao() {
		return tipoIntegracao;
	}

	public void setTipoIntegracao(TipoIntegracao tipoIntegracao) {
		this.tipoIntegracao = tipoIntegracao;
	}

	@Column(name = "SCHEMAXSD")
	public String getSchemaXsd() {
		return schemaXsd;
	}

	public void setSchemaXsd(String schemaXsd) {
		this.schemaXsd = schemaXsd;
	}

	@Column(name = "APPMSGID")
	public String getAppMessageId() {
		return appMessageId;
	}

	public void setAppMessageId(String appMessageId) {
		this.appMessageId = appMessageId;
	}

	@Column(name = "DADOSENVIO", length = LOB_LENGTH)
	public byte[] getDadosEnvio() {
		return dadosEnvio;
	}

	public void setDadosEnvio(byte[] dadosEnvio) {
		this.dadosEnvio = dadosEnvio;
	}

	@Column(name = "DADOSEXT", length = LOB_LENGTH)
	public byte[] getDadosExtendidos() {
		return dadosExtendidos;
	}

	public void setDadosExtendidos(byte[] dadosExtendidos) {
		this.dadosExtendidos = dadosExtendidos;
	}

	@Column(name = "DADOSORIG", length = LOB_LENGTH)
	public byte[] getDadosOriginais() {
		return dadosOriginais;
	}

	public void setDadosOriginais(byte[] dadosOriginais) {
		this.dadosOriginais = dadosOriginais;
	}

	@Column(name = "DADOSTELNOLIA", length = LOB_LENGTH)
	public byte[] getDadosTelnoliaOriginais() {
		return dadosTelnoliaOriginais;
	}

	public void setDadosTelnoliaOriginais(byte[] dadosTelnoliaOriginais) {
		this.dadosTelnoliaOriginais = dadosTelnoliaOriginais;
	}

	@Column(name = "DADOSTOTVS", length = LOB_LENGTH)
	public byte[] getDadosTotvsOriginais() {
		return dadosTotvsOriginais;
	}

	public void setDadosTotvsOriginais(byte[] dadosTotvsOriginais) {
		this.dadosTotvsOriginais = dadosTotvsOriginais;
	}

	@Column(name = "DADOSRETORNO", length = LOB_LENGTH)
	public byte[] getDadosRetorno() {
		return dadosRetorno;
	}

	public void setDadosRetorno(byte[] dadosRetorno) {
		this.dadosRetorno = dadosRetorno;
	}

	@Column(name = "CHAVENFSE")
	public String getChaveNFSe() {
		return chaveNFSe;
	}

	public void setChaveNFSe(String chaveNFSe) {
		this.chaveNFSe = chaveNFSe;
	}

	@Column(name = "NUMNFSE")
	public Long getNumeroNFSe() {
		return numeroNFSe;
	}

	public void setNumeroNFSe(Long numeroNFSe) {
		this.numeroNFSe = numeroNFSe;
	}

	@Column(name = "XMLNFSE", length = LOB_LENGTH)
	public byte[] getXmlDadosNFSe() {
		return xmlDadosNFSe;
	}

	public void setXmlDadosNFSe(byte[] xmlDadosNFSe) {
		this.xmlDadosNFSe = xmlDadosNFSe;
	}

	// The print URL and the e-mail list are single strings of up to LOB_LENGTH characters.
	@Column(name = "URLIMP", length = LOB_LENGTH)
	public String getUrlImp() {
		return urlImp;
	}

	public void setUrlImp(String urlImp) {
		this.urlImp = urlImp;
	}

	// All addresses travel in this one string.
	@Column(name = "EMAILS", length = LOB_LENGTH)
	public String getEmails() {
		return emails;
	}

	public void setEmails(String emails) {
		this.emails = emails;
	}

	@Column(name = "MUNPRESTACAO")
	public String getMunicipioPrestacao() {
		return municipioPrestacao;
	}

	public void setMunicipioPrestacao(String municipioPrestacao) {
		this.municipioPrestacao = municipioPrestacao;
	}

	@Column(name = "MUNTOMADOR")
	public String getMunicipioTomador() {
		return municipioTomador;
	}

	public void setMunicipioTomador(String municipioTomador) {
		this.municipioTomador = municipioTomador;
	}

	@Column(name = "QTDIMPRESSOES")
	public int getQuantidadeImpressoes() {
		return quantidadeImpressoes;
	}

	public void setQuantidadeImpressoes(int quantidadeImpressoes) {
		this.quantidadeImpressoes = quantidadeImpressoes;
	}

	@Column(name = "TENTEMAIL")
	public int getTentativasEmail() {
		return tentativasEmail;
	}

	public void setTentativasEmail(int tentativasEmail) {
		this.tentativasEmail = tentativasEmail;
	}

	// Flags whether the return was already delivered.
	@Column(name = "RETORNOENVIADO")
	public boolean isRetornoEnviado() {
		return retornoEnviado;
	}

	public void setRetornoEnviado(boolean retornoEnviado) {
		this.retornoEnviado = retornoEnviado;
	}

	// targetEntity is needed because the property is typed by the Cancelamento interface.
	@ManyToOne(targetEntity = CancelamentoNFSeTO.class)
	@JoinColumn(name = "CHAVECANC")
	public Cancelamento<NFSe> getCancelamento() {
		return cancelamento;
	}

	public void setCancelamento(Cancelamento<NFSe> cancelamento) {
		this.cancelamento = cancelamento;
	}

	// Inverse side: BoletoTO's documentoFiscal holds the foreign key, so each boleto must point to
	// this document to be linked. CascadeType.ALL persists, merges and removes boletos together
	// with this NFS-e.
	@OneToMany(targetEntity = BoletoTO.class, mappedBy = "documentoFiscal", cascade = CascadeType.ALL)
	public Set<IDocumentoAuxiliar> getDocumentosAuxiliares() {
		return documentosAuxiliares;
	}

	public void setDocumentosAuxiliares(Set<IDocumentoAuxiliar> documentosAuxiliares) {
		this.documentosAuxiliares = documentosAuxiliares;
	}

	/**
	 * Adds a boleto to this document; the set given by setDocumentosAuxiliares may be immutable.
	 */
	public void adicionarDocumentoAuxiliar(BoletoTO documentoAuxiliar) {
		// Copies into a fresh HashSet before adding, so an immutable set given to the setter still
		// works. A null set makes the copy throw NullPointerException, and a boleto equal to one
		// already present is not added twice.
		Set<IDocumentoAuxiliar> documentos = new HashSet<IDocumentoAuxiliar>(documentosAuxiliares);
		documentos.add(documentoAuxiliar);
		// The field now refers to the new set, so a set obtained earlier from
		// getDocumentosAuxiliares does not see this addition.
		documentosAuxiliares = documentos;
	}

	// No-argument constructor through which JPA creates instances for loaded rows.
	public NFSeTO() {
	}

	/**
	 * An RPS received now: data is the RPS as sent on, xmlRps the XML the entry was converted to,
	 * xmlTelnolia and xmlTotvs the entry in those layouts.
	 */
	public NFSeTO(String chave, Emitente emitente, byte[] data, byte[] xmlRps, byte[] xmlTelnolia, byte[] xmlTotvs, DocumentoStatus status) {
		// The key and the emitter come from the caller; everything not set here stays null, 0 or
		// false.
		this.chave = chave;
		this.emitente = emitente;
		this.dadosEnvio = data;
		this.dadosOriginais = xmlRps;
		this.dadosTelnoliaOriginais = xmlTelnolia;
		this.dadosTotvsOriginais = xmlTotvs;
		this.status = status;
		// Reception time is taken once and reused, so both timestamps start equal until a later
		// change updates dataUltimaAlteracao.
		this.dataRecebimento = new Date();
		this.dataUltimaAlteracao = this.dataRecebimento;
	}
}
