package com.telnolia.nfse.api.scheduler;

import com.telnolia.fw.impl.exception.PersistenceException;

/**
 * Scheduler para executar os workflow de sincronizacao
 *
 */
public interface WorkflowScheduler {
    /**
     * Runs pending workflows; may throw PersistenceException.
     */
    void processWorkflow() throws PersistenceException;
}
