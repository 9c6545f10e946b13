/*
 * JPA access to the output queue. It lists records still in the new status by ascending id and
 * saves their status changes.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.OutputQueueDAO;
import com.evbenix.sped.model.OutputQueue;
import com.evbenix.sped.model.status.QueueStatus;

import java.util.Date;
import java.util.List;

public class OutputQueueJPADAO implements OutputQueueDAO {

	@SuppressWarnings("unchecked")
	@Override
	public List<OutputQueue> findOutputQueuesForProcessing() {
		return JPAUtil.retornarObjetos("select o from OutputQueueTO o where o.status = :status order by o.id",
				new JPAUtil.Parametro("status", QueueStatus.MSG_STATUS_NEW.getCode()));
	}

	@Override
	public void updateStatus(OutputQueue outputQueue, QueueStatus status, String errorDescription) {
		// The processing date and ngLastUpdate are both set to now. A null error text keeps the
		// earlier one. The merge saves the change in its own transaction.
		outputQueue.setStatus(status.getCode());
		outputQueue.setProcessingDate(new Date());
		outputQueue.setNgLastUpdate(new Date());
		if (errorDescription != null) {
			outputQueue.setErrorDescription(errorDescription);
		}
		JPAUtil.atualizar(outputQueue);
	}
}
