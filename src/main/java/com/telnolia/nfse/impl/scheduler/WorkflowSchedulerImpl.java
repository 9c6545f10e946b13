/*
 * On a fixed 2-second delay, takes the due workflows from findForExecution and marks each one
 * PROCESSING with a fresh timestamp and an incremented execution count. It then routes each one by
 * target: LOT workflows go to the lot worker pool and all others go to the document pool. Each
 * pool task asks the worker factory for a worker matching its workflow and runs it on a pool
 * thread, outside the dispatching transaction.
 */
package com.telnolia.nfse.impl.scheduler;

import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.nfse.api.scheduler.WorkflowScheduler;
import com.telnolia.nfse.api.worker.WorkflowWorkerFactory;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class WorkflowSchedulerImpl implements WorkflowScheduler {

    private static final Logger LOG = Logger.getLogger(WorkflowSchedulerImpl.class);

    @Inject
    private WorkflowManager workflowManager;

    @Inject
    private WorkflowWorkerFactory workflowWorkerFactory;

    @Inject
    private ThreadPoolTaskExecutor workflowLotWorkerThreadPool;

    @Inject
    private ThreadPoolTaskExecutor workflowDocWorkerThreadPool;

    /**
     * Status changes for the batch commit only when this method returns; the tasks are handed to
     * the pools after that commit, so a worker starts on committed workflows, and a rolled back
     * batch dispatches none.
     */
    @Override
    @Transactional(rollbackFor = PersistenceException.class)
    @Scheduled(fixedDelay=2000)
    public void processWorkflow() throws PersistenceException {
        // Serialises concurrent calls on this bean instance. The lock is released before the
        // surrounding transactional proxy commits.
        synchronized (this) {
            List<WorkflowTO> workflows = workflowManager.findForExecution();
            for (WorkflowTO workflow : workflows) {
                try {
                    workflow.setStatus(WorkflowStatus.PROCESSING);
                    workflow.setLastUpdate(new Date());
                    // Counts each dispatch, so a workflow run for the first time goes from 0 to 1.
                    workflow.setExecutionCount(workflow.getExecutionCount() + 1);
                    workflowManager.save(workflow);
                    if (WorkflowTarget.LOT.equals(workflow.getTarget())) {
                        // equals is called on the constant, so a workflow with a null target falls
                        // to the document pool instead of failing.
                        executeAfterCommit(workflowLotWorkerThreadPool, new WorkflowExecutor(workflow));
                    } else {
                        executeAfterCommit(workflowDocWorkerThreadPool, new WorkflowExecutor(workflow));
                    }
                    LOG.info("Workflow agendado: " + workflow.getDescription());
                } catch (PersistenceException e) {
                    LOG.error(e.getMessage(), e);
                    // Rethrowing aborts the batch. The rollback then means none of the tasks
                    // registered so far reach a pool.
                    throw e;
                }
            }
        }

    }

    /**
     * Hands the executor to the pool once the current transaction has committed.
     */
    private void executeAfterCommit(final ThreadPoolTaskExecutor pool, final WorkflowExecutor executor) {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                pool.execute(executor);
            }
        });
    }

    /**
     * Holds the workflow instance from the dispatching transaction and runs its worker on a pool
     * thread.
     */
    private final class WorkflowExecutor implements Runnable {
        private final WorkflowTO workflow;

        public WorkflowExecutor(WorkflowTO workflow) {
            this.workflow = workflow;
        }

        @Override
        public void run() {
            try {
                // Only PersistenceException is caught and logged here; any other exception from
                // the worker propagates to the pool thread.
                workflowWorkerFactory.getWorkflowWorker(workflow).processWorkflow();
            } catch (PersistenceException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }
}
