/*
 * Base for workflow workers, holding the WorkflowTO given at construction (null is rejected) and
 * the injected managers, with subclasses supplying processWorkflow. reschedule re-reads the
 * workflow from the store and, unless it was disabled there, sets it back to CREATED with a later
 * due date; it does not save. processCommunicationError reschedules or marks the workflow as
 * ERROR, then saves it.
 */
package com.telnolia.nfse.impl.worker;

import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.nfse.api.service.TransformerService;
import com.telnolia.nfse.api.worker.WorkflowWorker;
import com.telnolia.nfse.api.ws.WebServiceSender;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Classe base para processamento dos diversos tipos de Workflow.
 */
public abstract class AbstractWorkflowWorker implements WorkflowWorker {

    private static final Logger LOG = Logger.getLogger(AbstractWorkflowWorker.class);

    protected WorkflowTO workflow;
    protected FornecedorXsdConfig fornecedorXsdConfig;

    /**
     * Execution-count thresholds for retry delays: up to 3 gives 1 minute, 4 to 15 gives 5
     * minutes, 16 to 30 gives 15 minutes, 31 to 100 gives 1 hour, and above 100 the due date stays
     * unchanged.
     */
    protected static final int EXECUTION_RANGE_1 = 3;
    protected static final int EXECUTION_RANGE_2 = 15;
    protected static final int EXECUTION_RANGE_3 = 30;
    protected static final int EXECUTION_RANGE_MAX = 100;

    @Inject
    protected WorkflowManager workflowManager;
    @Inject
    protected TransformerService transformerService;
    @Inject
    protected WebServiceSender webServiceSender;


    /**
     * Construtor padrao.
     * 
     * @param workflow
     *            Objeto representando o {@link WorkflowTO}.
     */
    public AbstractWorkflowWorker(final WorkflowTO workflow) {

        if (workflow == null) {
            throw new IllegalArgumentException("Workflow nao pode ser nulo!");
        }

        this.workflow = workflow;
    }

    @Override
    public abstract void processWorkflow() throws PersistenceException;

    @Override
    public WorkflowTO getWorkflow() {
        return this.workflow;
    }

    @Override
    public final void reschedule() {

        final WorkflowTO freshWorkflow = this.workflowManager.findOne(this.workflow.getId());

        // A workflow disabled in the store replaces the local copy, so a later save keeps DISABLED
        // instead of overwriting it with CREATED.
        if (freshWorkflow.getStatus() == WorkflowStatus.DISABLED) {
            this.workflow = freshWorkflow;
            return;
        }

        // The delay is added to the previous due date, not to the current time, so a count of 10
        // with due date 10:00 becomes 10:05 even if it runs later.
        Date dueDate = this.workflow.getDueDate();

        if (workflow.getExecutionCount().intValue() <= EXECUTION_RANGE_1) {
            dueDate = DateUtils.addMinutes(this.workflow.getDueDate(), 1);
        } else if (workflow.getExecutionCount().intValue() <= EXECUTION_RANGE_2) {
            dueDate = DateUtils.addMinutes(this.workflow.getDueDate(), 5);
        } else if (workflow.getExecutionCount().intValue() <= EXECUTION_RANGE_3) {
            dueDate = DateUtils.addMinutes(this.workflow.getDueDate(), 15);
        } else if (workflow.getExecutionCount().intValue() <= EXECUTION_RANGE_MAX) {
            dueDate = DateUtils.addHours(this.workflow.getDueDate(), 1);
        }

        this.workflow.setStatus(WorkflowStatus.CREATED);
        this.workflow.setDueDate(dueDate);
    }

    /**
     * Processa a resposta de erro de comunicacao gerada por um determinado processo.
     */
    protected void processCommunicationError() {

        final Date now = new Date();

        this.workflow.setLastUpdate(now);

        // A count of exactly 100 is still rescheduled (one hour step), and from 101 the workflow
        // is marked ERROR.
        if (this.workflow.getExecutionCount().intValue() <= EXECUTION_RANGE_MAX) {
            this.reschedule();
        } else {
            this.workflow.setStatus(WorkflowStatus.ERROR);
        }

        // A failed save is only logged, so callers see no exception and the status change may be
        // lost.
        try {
            this.workflowManager.save(this.workflow);
        } catch (final PersistenceException e) {
            LOG.error(e.getMessage(), e);
        }

    }
}
