/*
 * JPA entity with one TRACKING row per document the server took in. It records who owns and sent
 * the document (owner identifier, login), which document it is (identifier, serial, number,
 * numeric type), its status and processing kind as free text, and three dates. The mapping
 * annotations are on the getters, so the provider uses property access through these pairs. Every
 * field is a nullable wrapper with no rule tying them together, so a row can be saved with any
 * subset of fields filled.
 */
package com.evbenix.sped.model.to;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A document that the server took in, for billing.
 */
@Entity
@Table(name = "TRACKING")
public class TrackingTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long codigo;
	private String docIdentifier;
	private Long ownerIdentifier;
	private String serialNumber;
	private Long documentNumber;
	/**
	 * A bare Integer code. The meaning of each value is not defined in this class.
	 */
	private Integer type;
	private String login;
	/**
	 * Status and processing type are plain Strings, not enums, so any text is stored exactly as
	 * given.
	 */
	private String status;
	private String processingType;
	private Date creationDate;
	private Date processingDate;
	private Date registerDate;

	/**
	 * The id stays null until persist and is then drawn from TRACKING_SEQ, one sequence call per
	 * insert because allocationSize is 1.
	 */
	@Id
	@SequenceGenerator(name = "TRACKING_SEQ", sequenceName = "TRACKING_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "TRACKING_SEQ")
	@Column(name = "CODTRACK")
	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	@Column(name = "DOCIDENTIFIER")
	public String getDocIdentifier() {
		return docIdentifier;
	}

	public void setDocIdentifier(String docIdentifier) {
		this.docIdentifier = docIdentifier;
	}

	@Column(name = "OWNERIDENTIFIER")
	public Long getOwnerIdentifier() {
		return ownerIdentifier;
	}

	public void setOwnerIdentifier(Long ownerIdentifier) {
		this.ownerIdentifier = ownerIdentifier;
	}

	@Column(name = "SERIALNUMBER")
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Column(name = "DOCUMENTNUMBER")
	public Long getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(Long documentNumber) {
		this.documentNumber = documentNumber;
	}

	@Column(name = "TYPE")
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Column(name = "LOGIN")
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	@Column(name = "STATUS")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Column(name = "PROCESSINGTYPE")
	public String getProcessingType() {
		return processingType;
	}

	public void setProcessingType(String processingType) {
		this.processingType = processingType;
	}

	/**
	 * TIMESTAMP: creation and processing dates keep the time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATIONDATE")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "PROCESSINGDATE")
	public Date getProcessingDate() {
		return processingDate;
	}

	public void setProcessingDate(Date processingDate) {
		this.processingDate = processingDate;
	}

	/**
	 * DATE only: the time of day is dropped when the row is written, so a value read back falls at
	 * midnight.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "REGISTERDATE")
	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}
}
