package com.telnolia.nfse.api.worker;

/**
 * Interface para atualizar observação de lote na prefeitura
 */
public interface LotVerificationWorkflowWorker extends WorkflowWorker {

}
