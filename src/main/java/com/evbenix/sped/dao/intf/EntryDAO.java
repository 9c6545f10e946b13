/*
 * Reads the pending input queue records and records the outcome of processing each one.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.status.QueueStatus;

import java.util.List;

public interface EntryDAO {

	/**
	 * The new records of the input queue, oldest first.
	 */
	List<Entry> findEntriesForProcessing();

	void updateStatus(Entry entry, QueueStatus status, String errorDescription);
}
