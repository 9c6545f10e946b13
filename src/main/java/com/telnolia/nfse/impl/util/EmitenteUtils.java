/*
 * Decides whether an issuer is set up for the homologation environment. It looks the issuer up by
 * CNPJ plus municipal registration, or by municipal registration alone when the CNPJ is blank, and
 * answers false when no issuer is found or the lookup throws.
 */
package com.telnolia.nfse.impl.util;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.status.TipoAmbiente;

import org.apache.log4j.Logger;

/**
 * Utilidades envolvendo o documento {@link Emitente}.
 * 
 *
 */
public final class EmitenteUtils {

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(EmitenteUtils.class);

    public static boolean isAmbienteHomologacao(final String cnpj, final String inscricaoMunicipal) {
        Emitente emitente = null;
        boolean returnAmbiente = false;

        try {
            if (cnpj != null && !cnpj.isEmpty() && inscricaoMunicipal != null && !inscricaoMunicipal.isEmpty()) {
                // The CNPJ must parse as a Long. Only the first matching issuer is used, and an
                // empty result throws, which the catch below absorbs.
                emitente = AbstractDAOFactory.getFactory().getEmitenteDAO()
                        .getEmitentesByCnpjAndInscricaoMunicipal(Long.valueOf(cnpj), inscricaoMunicipal).get(0);
            } else if (inscricaoMunicipal != null && !inscricaoMunicipal.isEmpty()) {
                emitente = AbstractDAOFactory.getFactory().getEmitenteDAO().getEmitenteByInscricao(inscricaoMunicipal);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so emitente stays null and the method returns
            // false.
            LOGGER.error("Não foi possível encontrar o emitente com base no cnpj: " + cnpj + "e Inscricao Municipal: "
                    + inscricaoMunicipal, e);
        }

        if (emitente != null
                && emitente.getParametro().getTipoAmbiente() == TipoAmbiente.HOMOLOGACAO) {
            returnAmbiente = true;
        }

        return returnAmbiente;
    }

}
