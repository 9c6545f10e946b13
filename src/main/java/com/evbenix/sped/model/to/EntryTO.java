/*
 * Maps one input queue record to the ENTRY table: the sending application, its message id, login,
 * type, status, dates, error text and identifiers, with the message bytes in an EntryDocTO row
 * joined by DOCID. Mapping annotations sit on the getters, so the persistence provider reads and
 * writes every property through these accessors. Three properties are transient: a parsed DOM and
 * two XML byte arrays live only in memory and are null again after the entry is reloaded.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Entry;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.w3c.dom.Document;

/**
 * A record of the input queue. Its message is kept apart, in ENTRYDOC.
 */
@Entity
@Table(name = "ENTRY")
public class EntryTO implements Entry, Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String appMsgId;
	private String appName;
	private String extension;
	/**
	 * Type and status are plain Integer columns, and nothing here limits their values, so any
	 * code, or null, is stored as given.
	 */
	private Integer type;
	private String login;
	private Integer status;
	private Date creationDate;
	private Date processingDate;
	private String errorDescription;
	private String docIdentifier;
	private String ownerIdentifier;
	/**
	 * Saved, merged and deleted together with this entry because the association cascades all
	 * operations, so a new EntryDocTO set here needs no separate persist.
	 */
	private EntryDocTO entryDoc;
	/**
	 * Kept only in memory, and nothing here fills it from entryDoc, so a caller that needs the
	 * parsed message has to set it.
	 */
	private Document entryAsDocument;
	private byte[] xmlTelnolia;
	private byte[] xmlTotvs;

	/**
	 * With allocationSize 1, each insert takes exactly one value from ENTRY_SEQ instead of
	 * reserving a block.
	 */
	@Id
	@SequenceGenerator(name = "ENTRY_SEQ", sequenceName = "ENTRY_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ENTRY_SEQ")
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "APPMSGID")
	public String getAppMsgId() {
		return appMsgId;
	}

	public void setAppMsgId(String appMsgId) {
		this.appMsgId = appMsgId;
	}

	@Column(name = "APPNAME")
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Column(name = "EXTENSION")
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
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
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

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

	@Column(name = "ERRORDESCRIPTION")
	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	@Column(name = "DOCIDENTIFIER")
	public String getDocIdentifier() {
		return docIdentifier;
	}

	public void setDocIdentifier(String docIdentifier) {
		this.docIdentifier = docIdentifier;
	}

	@Column(name = "OWNERIDENTIFIER")
	public String getOwnerIdentifier() {
		return ownerIdentifier;
	}

	public void setOwnerIdentifier(String ownerIdentifier) {
		this.ownerIdentifier = ownerIdentifier;
	}

	/**
	 * The foreign key DOCID lives in ENTRY, so this side owns the link, and removing the entry
	 * also removes its EntryDocTO through the cascade.
	 */
	@OneToOne(targetEntity = EntryDocTO.class, cascade = CascadeType.ALL)
	@JoinColumn(name = "DOCID")
	public EntryDocTO getEntryDoc() {
		return entryDoc;
	}

	public void setEntryDoc(EntryDocTO entryDoc) {
		this.entryDoc = entryDoc;
	}

	@Transient
	public Document getEntryAsDocument() {
		return entryAsDocument;
	}

	public void setEntryAsDocument(Document entryAsDocument) {
		this.entryAsDocument = entryAsDocument;
	}

	/**
	 * Like the DOM above, these two arrays are never written to ENTRY or ENTRYDOC and last only as
	 * long as this object.
	 */
	@Transient
	public byte[] getXmlTelnolia() {
		return xmlTelnolia;
	}

	public void setXmlTelnolia(byte[] xmlTelnolia) {
		this.xmlTelnolia = xmlTelnolia;
	}

	@Transient
	public byte[] getXmlTotvs() {
		return xmlTotvs;
	}

	public void setXmlTotvs(byte[] xmlTotvs) {
		this.xmlTotvs = xmlTotvs;
	}
}
