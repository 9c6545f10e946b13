package com.telnolia.nfse.api.worker;

/**
 * Interface para atualizar status de lote na prefeitura
 */
public interface LotSituationWorkflowWorker extends WorkflowWorker {

}
