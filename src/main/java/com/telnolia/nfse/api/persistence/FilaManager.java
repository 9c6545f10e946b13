/*
 * Generic persistence for Fila plus a lookup from an Entry to its Fila.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.Fila;
import com.telnolia.fw.api.persistence.GenericEntityManager;

public interface FilaManager extends GenericEntityManager<Fila> {

  Fila findByEntry(Entry entry);
}
