/*
 * Chooses a worker for a workflow by its process type and asks Spring for an instance built with
 * that workflow as constructor argument. DOCUMENT_SYNC and AUTOMATIC_DOCUMENT_SYNC share the
 * synchronisation worker, and ERP_RETURN and LOT_SITUATION share the lot-situation worker. Process
 * types with no case get null, so callers must check the result.
 */
package com.telnolia.nfse.impl.worker;

import com.telnolia.nfse.api.worker.CancelInvoiceWorkflowWorker;
import com.telnolia.nfse.api.worker.LotReceptionWorkflowWorker;
import com.telnolia.nfse.api.worker.LotSituationWorkflowWorker;
import com.telnolia.nfse.api.worker.LotVerificationWorkflowWorker;
import com.telnolia.nfse.api.worker.SendToEdiWorkflowWorker;
import com.telnolia.nfse.api.worker.SynchronizeInvoiceWorkflowWorker;
import com.telnolia.nfse.api.worker.WorkflowWorker;
import com.telnolia.nfse.api.worker.WorkflowWorkerFactory;
import com.telnolia.sped.model.to.WorkflowTO;

import javax.inject.Inject;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.stereotype.Component;

@Component
public class WorkflowWorkerFactoryImpl implements WorkflowWorkerFactory {

    @Inject
    private BeanFactory beanFactory;

    @Override
    public WorkflowWorker getWorkflowWorker(final WorkflowTO workflow) {
        // Checked first because the switch below reads getProcess from the workflow.
        if (workflow == null) {
            throw new IllegalArgumentException("Workflow nao pode ser nulo!");
        }

        WorkflowWorker worker;

        // Switching on a null process throws NullPointerException, so a workflow must carry a
        // process type.
        switch (workflow.getProcess()) {
            case LOT_RECEPTION:
                // The workflow is passed as a bean argument, so Spring hands it to the worker's
                // constructor instead of using a shared singleton.
                worker = beanFactory.getBean(LotReceptionWorkflowWorker.class, workflow);
                break;
            case DOCUMENT_CANCEL:
                worker = beanFactory.getBean(CancelInvoiceWorkflowWorker.class, workflow);
                break;
            case DOCUMENT_SYNC:
            case AUTOMATIC_DOCUMENT_SYNC:
                worker = beanFactory.getBean(SynchronizeInvoiceWorkflowWorker.class, workflow);
                break;
            case ERP_RETURN:
            case LOT_SITUATION:
                worker = beanFactory.getBean(LotSituationWorkflowWorker.class, workflow);
                break;
            case LOT_VERIFICATION:
                worker = beanFactory.getBean(LotVerificationWorkflowWorker.class, workflow);
                break;
            case SEND_TO_EDI:
                worker = beanFactory.getBean(SendToEdiWorkflowWorker.class, workflow);
                break;

            // Any process type not listed above yields no worker at all instead of an exception.
            default:
                worker = null;
                break;
        }

        return worker;
    }

}
