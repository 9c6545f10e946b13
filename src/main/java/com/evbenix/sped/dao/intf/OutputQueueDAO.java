/*
 * Reads the pending output queue records and records each one's processing outcome and error text.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.OutputQueue;
import com.evbenix.sped.model.status.QueueStatus;

import java.util.List;

public interface OutputQueueDAO {

	/**
	 * The new records of the output queue, oldest first.
	 */
	List<OutputQueue> findOutputQueuesForProcessing();

	void updateStatus(OutputQueue outputQueue, QueueStatus status, String errorDescription);
}
