package com.telnolia.nfse.api.worker;

/**
 * Interface para atualizar status de documento na prefeitura
 */
public interface SynchronizeInvoiceWorkflowWorker extends WorkflowWorker {

}
