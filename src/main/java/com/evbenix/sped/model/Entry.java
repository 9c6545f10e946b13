/*
 * Input-queue record as the processors see it: its id, message id, origin, type and login are
 * read-only, while status, processing date, error text, document and owner identifiers, the parsed
 * DOM and two alternate XML payloads are set as the record is worked through.
 */
package com.evbenix.sped.model;

import com.evbenix.sped.model.to.EntryDocTO;

import java.util.Date;

import org.w3c.dom.Document;

/**
 * A record of the input queue: a message that the ERP puts in for the server.
 */
public interface Entry {

	Long getId();

	String getAppMsgId();

	String getAppName();

	String getExtension();

	Integer getType();

	String getLogin();

	Integer getStatus();

	void setStatus(Integer status);

	Date getProcessingDate();

	void setProcessingDate(Date processingDate);

	String getErrorDescription();

	void setErrorDescription(String errorDescription);

	String getDocIdentifier();

	void setDocIdentifier(String docIdentifier);

	String getOwnerIdentifier();

	void setOwnerIdentifier(String ownerIdentifier);

	EntryDocTO getEntryDoc();

	Document getEntryAsDocument();

	void setEntryAsDocument(Document entryAsDocument);

	byte[] getXmlTelnolia();

	void setXmlTelnolia(byte[] xmlTelnolia);

	byte[] getXmlTotvs();

	void setXmlTotvs(byte[] xmlTotvs);
}
