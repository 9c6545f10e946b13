/*
 * Output-queue record as the writer sees it: its id, application name and document identifier are
 * fixed, while status, processing date, last-update time and error text are set as it is
 * processed; the payload comes from its document object.
 */
package com.evbenix.sped.model;

import com.evbenix.sped.model.to.OutputQueueDocTO;

import java.util.Date;

/**
 * A record of the output queue: a document that the server writes out to the path in its application name.
 */
public interface OutputQueue {

	Integer getId();

	String getAppName();

	String getDocIdentifier();

	Integer getStatus();

	void setStatus(Integer status);

	Date getProcessingDate();

	void setProcessingDate(Date processingDate);

	Date getNgLastUpdate();

	void setNgLastUpdate(Date ngLastUpdate);

	String getErrorDescription();

	void setErrorDescription(String errorDescription);

	OutputQueueDocTO getOutputQueueDoc();
}
