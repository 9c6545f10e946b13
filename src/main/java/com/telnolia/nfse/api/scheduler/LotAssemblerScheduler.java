/*
 * One no-argument job method whose persistence failures propagate as PersistenceException.
 */
package com.telnolia.nfse.api.scheduler;

import com.telnolia.fw.impl.exception.PersistenceException;

public interface LotAssemblerScheduler {
    void createLotForReceivedInvoices() throws PersistenceException;
}
