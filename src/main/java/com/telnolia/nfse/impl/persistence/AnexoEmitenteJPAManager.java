/*
 * Spring JPA repository for AnexoEmitenteTO records, reached through the AnexoEmitenteManager
 * interface.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.to.AnexoEmitenteTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.AnexoEmitenteManager;

import org.springframework.stereotype.Repository;

@Repository
public class AnexoEmitenteJPAManager extends AbstractEntityJPAManager<AnexoEmitenteTO> implements AnexoEmitenteManager {

      @Override
      protected Class<AnexoEmitenteTO> getDomainType() {
            return AnexoEmitenteTO.class;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public AnexoEmitenteTO findByEmitente(final Emitente emitente) {
            // Loads the record whose primary key equals the Emitente's code, e.g. code 15 looks up
            // id 15, through the inherited findOne.
            return this.findOne(Integer.valueOf(emitente.getCodigo()));
      }
}
