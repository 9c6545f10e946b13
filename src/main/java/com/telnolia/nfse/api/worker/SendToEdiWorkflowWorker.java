/*
 * Marker type for the workers that run send-to-EDI workflows.
 */
package com.telnolia.nfse.api.worker;

public interface SendToEdiWorkflowWorker extends WorkflowWorker {

}
