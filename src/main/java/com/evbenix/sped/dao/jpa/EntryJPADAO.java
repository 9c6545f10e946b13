/*
 * JPA access to the input queue. It lists records still in the new status by ascending id and
 * saves their status changes.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.EntryDAO;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.status.QueueStatus;

import java.util.Date;
import java.util.List;

public class EntryJPADAO implements EntryDAO {

	@SuppressWarnings("unchecked")
	@Override
	public List<Entry> findEntriesForProcessing() {
		return JPAUtil.retornarObjetos("select e from EntryTO e where e.status = :status order by e.id",
				new JPAUtil.Parametro("status", QueueStatus.MSG_STATUS_NEW.getCode()));
	}

	@Override
	public void updateStatus(Entry entry, QueueStatus status, String errorDescription) {
		// The processing date is always set to now. A null error text leaves any earlier error in
		// place. The merge then writes the entity in its own transaction.
		entry.setStatus(status.getCode());
		entry.setProcessingDate(new Date());
		if (errorDescription != null) {
			entry.setErrorDescription(errorDescription);
		}
		JPAUtil.atualizar(entry);
	}
}
