/*
 * Holds the message bytes of one input queue record in a table of its own, so the ENTRY row that
 * points to it through DOCID can be read without loading them.
 */
package com.evbenix.sped.model.to;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The message of an input queue record.
 */
@Entity
@Table(name = "ENTRYDOC")
public class EntryDocTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	private Long id;
	private byte[] message;

	/**
	 * Ids come from ENTRYDOC_SEQ with an allocation size of 1, so every insert takes the next
	 * sequence value and no block of ids is held in memory.
	 */
	@Id
	@SequenceGenerator(name = "ENTRYDOC_SEQ", sequenceName = "ENTRYDOC_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ENTRYDOC_SEQ")
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "MESSAGE", length = LOB_LENGTH)
	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}
}
