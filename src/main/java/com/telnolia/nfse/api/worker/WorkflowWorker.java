/*
 * The shared contract for workflow workers: expose the workflow, process it, or reschedule it.
 */
package com.telnolia.nfse.api.worker;

import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.sped.model.to.WorkflowTO;

public interface WorkflowWorker {

	void reschedule();

	WorkflowTO getWorkflow();

	void processWorkflow() throws PersistenceException;

}
