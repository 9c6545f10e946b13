/*
 * Fulfils the DPECLoteDAO contract for NFS-e without any storage: lookups and creation return
 * null, and persisting or removing does nothing.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.sped.dao.intf.DPECLoteDAO;
import com.evbenix.sped.model.DPEC;
import com.evbenix.sped.model.Emitente;

import org.apache.log4j.Logger;

/**
 * @see com.evbenix.sped.dao.intf.DPECLoteDAO
 */
public class NFSeDPECLoteDAO implements DPECLoteDAO {
    
    /**
     * The logger is declared but not used by any method here.
     */
    @SuppressWarnings("unused")
    private static final Logger LOGGER = Logger.getLogger(NFSeDPECLoteDAO.class);

    /**
     * @see com.evbenix.sped.dao.intf.DPECLoteDAO#criarDPEC()
     */
    public DPEC criarDPEC() {
        // No DPEC instance is created, so callers get null.
        return null;
    }

    /**
     * @see com.evbenix.sped.dao.intf.DPECLoteDAO#persistirDPEC(com.evbenix.sped.model.DPEC)
     */
    public void persistirDPEC(DPEC dpec) {
    }

    /**
     * @see com.evbenix.sped.dao.intf.DPECLoteDAO#retornarDPECDocumento(com.evbenix.sped.model.Emitente, java.lang.String)
     */
    public DPEC retornarDPECDocumento(Emitente emitente, String chave) {
        // No stored DPEC is searched, so the result is null for any emitter and key.
        return null;
    }
    
    /**
     * @see com.evbenix.sped.dao.intf.DPECLoteDAO#getDpec(com.evbenix.sped.model.Emitente, java.lang.Integer)
     */
    public DPEC getDpec(Emitente emitente, Integer idlote) {
        // Returns null for any lot id.
        return null;
    }

    /**
     * @see com.evbenix.sped.dao.intf.DPECLoteDAO#removerDPEC(java.lang.Integer, com.evbenix.sped.model.Emitente)
     */
    public void removerDPEC(Integer idlote, Emitente emitente) {
    }

}
