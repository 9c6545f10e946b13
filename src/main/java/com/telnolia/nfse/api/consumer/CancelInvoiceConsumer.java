/*
 * Contract taking one Entry to process; persistence failures surface as PersistenceException.
 */
package com.telnolia.nfse.api.consumer;

import com.evbenix.sped.model.Entry;
import com.telnolia.fw.impl.exception.PersistenceException;

public interface CancelInvoiceConsumer {
    void process(Entry entry) throws PersistenceException;
}
