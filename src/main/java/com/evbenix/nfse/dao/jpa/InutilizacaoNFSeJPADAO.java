/*
 * Binds the inherited inutilizacao JPA DAO to the NFS-e entity class. Removal does nothing and
 * counting reports zero.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.InutilizacaoNFSeTO;
import com.evbenix.sped.dao.jpa.InutilizacaoJPADAO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Inutilizacao;

import java.util.Date;

public final class InutilizacaoNFSeJPADAO extends InutilizacaoJPADAO<NFSe> {

    public InutilizacaoNFSeJPADAO() {
        super(InutilizacaoNFSeTO.class);
    }

    /**
     * Gives the base DAO NFS-e specific inutilizacao records.
     */
    public Inutilizacao<NFSe> newInstance() {
        return new InutilizacaoNFSeTO();
    }

    /**
     * Deletes nothing, whatever the arguments.
     */
    public void removerInutilizacoes(Emitente emitente, Date dataInicial, Date dataFinal, Enum... status) {
        // TODO Implementar este metodo
    }

    public Integer retornarQuantidadeInutilizacoes(Emitente emitente, Date dataInicial, Date dataFinal,
                                                   Enum... status) {
        // Always zero, whatever the filters.
        return 0;
    }
}
