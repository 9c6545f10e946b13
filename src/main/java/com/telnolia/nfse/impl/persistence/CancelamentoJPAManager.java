/*
 * Spring JPA repository for Cancelamento<NFSe> entities; getDomainType binds it to
 * CancelamentoNFSeTO, so the inherited operations work on that entity class.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.CancelamentoNFSeTO;
import com.evbenix.sped.model.Cancelamento;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.CancelamentoManager;

import org.springframework.stereotype.Repository;

@Repository
public class CancelamentoJPAManager extends AbstractEntityJPAManager<Cancelamento<NFSe>>implements CancelamentoManager {

    /**
     * Entity class the inherited base methods use.
     */
    @Override
    protected Class<CancelamentoNFSeTO> getDomainType() {
        return CancelamentoNFSeTO.class;
    }
}
