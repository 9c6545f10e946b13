/*
 * Chooses the WorkflowWorker that will run the workflow it is given.
 */
package com.telnolia.nfse.api.worker;

import com.telnolia.sped.model.to.WorkflowTO;

public interface WorkflowWorkerFactory {

	WorkflowWorker getWorkflowWorker(WorkflowTO workflow);

}
