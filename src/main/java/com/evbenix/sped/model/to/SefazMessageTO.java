/*
 * JPA entity for one message exchanged with a municipal web service, stored as a row of
 * SEFAZMESSAGE. The row holds the raw message bytes, when it passed, its flow and message type,
 * and the XSD and URL that were used. It also links to the emitter and municipality rows through
 * foreign keys. The mapping annotations sit on the getters, so the provider reads and writes state
 * through these getter/setter pairs (property access). Both enums are stored by constant name, so
 * a row written under an old constant name no longer maps back after that constant is renamed.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Municipio;
import com.evbenix.sped.model.SefazMessage;
import com.evbenix.sped.model.status.FlowType;
import com.evbenix.sped.model.status.MessageType;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A message sent to (IN) or received from (OUT) the city hall's web service.
 */
@Entity
@Table(name = "SEFAZMESSAGE")
public class SefazMessageTO implements SefazMessage, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	private Long codigo;
	private Date communicationDate;
	private byte[] content;
	private Emitente emitente;
	private FlowType flowType;
	private String messageId;
	private String xsd;
	private MessageType messageType;
	private Municipio municipio;
	private String url;

	/**
	 * The id stays null until the entity is persisted and is then taken from SEFAZMESSAGE_SEQ.
	 * With allocationSize 1 the provider asks the sequence once for every new row, so the database
	 * sequence has to step by 1 for the ids to agree.
	 */
	@Id
	@SequenceGenerator(name = "SEFAZMESSAGE_SEQ", sequenceName = "SEFAZMESSAGE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEFAZMESSAGE_SEQ")
	@Column(name = "CODMSG")
	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COMMDATE")
	public Date getCommunicationDate() {
		return communicationDate;
	}

	public void setCommunicationDate(Date communicationDate) {
		this.communicationDate = communicationDate;
	}

	@Column(name = "CONTENT", length = LOB_LENGTH)
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * The property is typed by the Emitente interface, which the provider cannot map by itself.
	 * targetEntity names EmitenteTO, and CODEMI holds that row's key.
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
	 * Stored as the constant's name, not its ordinal, so reordering FlowType's constants does not
	 * change stored rows.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "FLOWTYPE")
	public FlowType getFlowType() {
		return flowType;
	}

	public void setFlowType(FlowType flowType) {
		this.flowType = flowType;
	}

	@Column(name = "MESSAGEID")
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Column(name = "XSD")
	public String getXsd() {
		return xsd;
	}

	public void setXsd(String xsd) {
		this.xsd = xsd;
	}

	@Enumerated(EnumType.STRING)
	@Column(name = "MESSAGETYPE")
	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	/**
	 * Same as the emitter: the interface type needs MunicipioTO named as the target, and CODMUN is
	 * the foreign key.
	 */
	@ManyToOne(targetEntity = MunicipioTO.class)
	@JoinColumn(name = "CODMUN")
	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	@Column(name = "URL", length = LOB_LENGTH)
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
