package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.OutputQueue;
import com.evbenix.sped.model.status.QueueStatus;
import com.telnolia.fw.api.persistence.GenericEntityManager;

/**
 * Status updates take the queue record, a QueueStatus and a free-text message.
 */
public interface OutputQueueManager extends GenericEntityManager<OutputQueue> {

    /**
     * Atualiza status da nota
     *
     * @param outputQueue
     * @param status
     * @param errorMessage
     */
    void updateStatus(OutputQueue outputQueue, QueueStatus status, String errorMessage);

}
