/*
 * Maps one output queue record to OUTPUTQUEUE: the application name, a document identifier, a
 * status code, creation, processing and last-update timestamps, an error text, and the document
 * bytes held in an OutputQueueDocTO row. The link cascades every operation, so persisting, merging
 * or removing a record does the same to its document.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.OutputQueue;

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

/**
 * A record of the output queue. Its document is kept apart, in OUTPUTQUEUEDOC.
 */
@Entity
@Table(name = "OUTPUTQUEUE")
public class OutputQueueTO implements OutputQueue, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer here, while EntryTO uses Long, so on the Java side these ids can go no higher than
	 * Integer.MAX_VALUE (2,147,483,647).
	 */
	private Integer id;
	private String appName;
	private String docIdentifier;
	private Integer status;
	private Date creationDate;
	private Date processingDate;
	/**
	 * Mapped as a full timestamp in NGLASTUPDATE, alongside the creation and processing times.
	 */
	private Date ngLastUpdate;
	private String errorDescription;
	private OutputQueueDocTO outputQueueDoc;

	@Id
	@SequenceGenerator(name = "OUTPUTQUEUE_SEQ", sequenceName = "OUTPUTQUEUE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "OUTPUTQUEUE_SEQ")
	@Column(name = "ID")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "APPNAME")
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Column(name = "DOCIDENTIFIER")
	public String getDocIdentifier() {
		return docIdentifier;
	}

	public void setDocIdentifier(String docIdentifier) {
		this.docIdentifier = docIdentifier;
	}

	/**
	 * Status is a plain Integer column, and nothing here limits its values.
	 */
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

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "NGLASTUPDATE")
	public Date getNgLastUpdate() {
		return ngLastUpdate;
	}

	public void setNgLastUpdate(Date ngLastUpdate) {
		this.ngLastUpdate = ngLastUpdate;
	}

	/**
	 * The error text uses the default column length, unlike the LOB-sized document.
	 */
	@Column(name = "ERRORDESCRIPTION")
	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * DOCID sits in OUTPUTQUEUE, so this side owns the foreign key, and a record whose document is
	 * null stores NULL there.
	 */
	@OneToOne(targetEntity = OutputQueueDocTO.class, cascade = CascadeType.ALL)
	@JoinColumn(name = "DOCID")
	public OutputQueueDocTO getOutputQueueDoc() {
		return outputQueueDoc;
	}

	public void setOutputQueueDoc(OutputQueueDocTO outputQueueDoc) {
		this.outputQueueDoc = outputQueueDoc;
	}
}
