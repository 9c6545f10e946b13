/*
 * Maps one row of WORKFLOW: a piece of work of some process for one emitter, aimed at a lot or a
 * document through target and targetid, and moved through WorkflowStatus as it runs. The named
 * queries show its two uses. The worker side picks CREATED rows whose due date has passed,
 * earliest first. The scheduling side switches still-open rows of a target to DISABLED, finding
 * them either by target id or by the properties string.
 */
package com.telnolia.sped.model.to;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.to.EmitenteTO;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;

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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A step of a document's or a lot's flow, run by its worker when due.
 */
@Entity
@Table(name = "WORKFLOW")
@NamedQueries({
		// Rows due exactly at _dueDate are included; PROCESSING, PROCESSED, ERROR and DISABLED
		// rows are never returned. The two disable queries below are bulk updates: they change
		// only CREATED and PROCESSING rows, and entities already loaded in a persistence context
		// keep their old status until reloaded.
		@NamedQuery(name = "Workflow.findForExecution", query = "select w from WorkflowTO w where w.status = com.telnolia.sped.model.WorkflowStatus.CREATED and w.dueDate <= :_dueDate order by w.dueDate"),
		@NamedQuery(name = "Workflow.disableNotFinalizedByEmitenteAndTargetAndTargetId", query = "update WorkflowTO w set w.status = com.telnolia.sped.model.WorkflowStatus.DISABLED where w.emitente = :_emitente and w.target = :_target and w.targetid = :_targetId and w.status in (com.telnolia.sped.model.WorkflowStatus.CREATED, com.telnolia.sped.model.WorkflowStatus.PROCESSING)"),
		@NamedQuery(name = "Workflow.disableNotFinalizedByEmitenteAndTargetAndProperties", query = "update WorkflowTO w set w.status = com.telnolia.sped.model.WorkflowStatus.DISABLED where w.emitente = :_emitente and w.target = :_target and w.properties = :_properties and w.status in (com.telnolia.sped.model.WorkflowStatus.CREATED, com.telnolia.sped.model.WorkflowStatus.PROCESSING)") })
public class WorkflowTO implements Serializable {

	private static final long serialVersionUID = 1L;

	// The mapping annotations sit on the getters, so JPA uses property access and reads and writes
	// these fields through the getter and setter pairs; new mappings belong on getters too.
	private Integer id;
	private Emitente emitente;
	private WorkflowProcess process;
	private WorkflowStatus status;
	private WorkflowTarget target;
	// Identifies the lot or document that target names; the disable-by-target-id query needs
	// emitente, target and this value all to match.
	private Integer targetid;
	// Compared as a whole string by the disable-by-properties query; the tests store an NFS-e key
	// here and look the cancellation workflow up by it.
	private String properties;
	private String description;
	private Integer executionCount;
	private Date creationDate;
	private Date dueDate;
	private Date lastUpdate;

	// allocationSize 1 makes each insert draw its id with one call to the WORKFLOW_SEQ sequence,
	// with no block of ids reserved in memory.
	@Id
	@SequenceGenerator(name = "WORKFLOW_SEQ", sequenceName = "WORKFLOW_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "WORKFLOW_SEQ")
	@Column(name = "ID")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// Declared as Emitente but loaded as EmitenteTO through the CODEMI column; the disable queries
	// compare this association with their _emitente parameter.
	@ManyToOne(targetEntity = EmitenteTO.class)
	@JoinColumn(name = "CODEMI")
	public Emitente getEmitente() {
		return emitente;
	}

	public void setEmitente(Emitente emitente) {
		this.emitente = emitente;
	}

	// Stored by constant name, so renaming a WorkflowProcess constant leaves existing rows with a
	// value that no longer maps.
	@Enumerated(EnumType.STRING)
	@Column(name = "PROCESS")
	public WorkflowProcess getProcess() {
		return process;
	}

	public void setProcess(WorkflowProcess process) {
		this.process = process;
	}

	// Stored by name, and the named queries spell out CREATED, PROCESSING and DISABLED, so
	// renaming those constants breaks both stored rows and the queries; reordering them is
	// harmless.
	@Enumerated(EnumType.STRING)
	@Column(name = "STATUS")
	public WorkflowStatus getStatus() {
		return status;
	}

	public void setStatus(WorkflowStatus status) {
		this.status = status;
	}

	// Stored by name, like status and process.
	@Enumerated(EnumType.STRING)
	@Column(name = "TARGET")
	public WorkflowTarget getTarget() {
		return target;
	}

	public void setTarget(WorkflowTarget target) {
		this.target = target;
	}

	@Column(name = "TARGETID")
	public Integer getTargetid() {
		return targetid;
	}

	public void setTargetid(Integer targetid) {
		this.targetid = targetid;
	}

	@Column(name = "PROPERTIES")
	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	@Column(name = "DESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "EXECUTIONCOUNT")
	public Integer getExecutionCount() {
		return executionCount;
	}

	public void setExecutionCount(Integer executionCount) {
		this.executionCount = executionCount;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATIONDATE")
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	// TIMESTAMP keeps the time of day, which findForExecution needs, because it compares this
	// value with a moment rather than a calendar day.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DUEDATE")
	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LASTUPDATE")
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
