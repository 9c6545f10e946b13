/*
 * Generic persistence for Entry; inherits everything and declares nothing more.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.Entry;
import com.telnolia.fw.api.persistence.GenericEntityManager;

public interface EntryManager extends GenericEntityManager<Entry> {

}
