/*
 * Generic persistence for AnexoEmitenteTO, plus one lookup returning the record for a given
 * Emitente.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.to.AnexoEmitenteTO;
import com.telnolia.fw.api.persistence.GenericEntityManager;

public interface AnexoEmitenteManager extends GenericEntityManager<AnexoEmitenteTO> {

    AnexoEmitenteTO findByEmitente(Emitente emitente);

}
