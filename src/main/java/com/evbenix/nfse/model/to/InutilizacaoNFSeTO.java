/*
 * Maps NFSe number-range voiding records to the entity INUTNFSE, with the second-level cache
 * turned off. Its getters override the superclass ones only to attach column names. Each getter
 * returns the superclass value unchanged.
 */
package com.evbenix.nfse.model.to;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.to.InutilizacaoTO;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity(name = "INUTNFSE")
@Cache(usage = CacheConcurrencyStrategy.NONE)
public class InutilizacaoNFSeTO extends InutilizacaoTO<NFSe> {
    private static final long serialVersionUID = -8854425724922235163L;

    @Override
    @Column(name = "MODNFSE")
    public int getModelo() {
        return super.getModelo();
    }

    @Override
    @Column(name = "NNFINI")
    public long getNumeroInicial() {
        return super.getNumeroInicial();
    }

    @Override
    @Column(name = "NNFFIN")
    public long getNumeroFinal() {
        return super.getNumeroFinal();
    }

}
