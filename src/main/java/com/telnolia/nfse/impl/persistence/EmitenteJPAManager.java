/*
 * Looks up Emitente records by CNPJ, either directly or by reading the CNPJ out of an RPS or
 * cancellation XML document. Both document readers try several XPath locations in order, parse the
 * first match as a Long and hand it to findByCnpj, which runs a named query. Parse and XPath
 * failures are logged and end in a null result rather than an exception.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.to.EmitenteTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.EmitenteManager;

import java.util.List;

import javax.persistence.Query;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.springframework.stereotype.Repository;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Repository
public class EmitenteJPAManager extends AbstractEntityJPAManager<Emitente>implements EmitenteManager {

    private static final Logger LOG = Logger.getLogger(EmitenteJPAManager.class);

    @Override
    protected Class<EmitenteTO> getDomainType() {
        return EmitenteTO.class;
    }

    /**
     * Returns null when the named query finds no row for the CNPJ.
     */
    @Override
    public Emitente findByCnpj(final Long cnpj) {
        Emitente emitente = null;

        final Query query = entityManager.createNamedQuery("Emitente.findByCnpj");
        query.setParameter("_cnpj", cnpj);

        final List<EmitenteTO> emitentes = query.getResultList();

        // only the first result is used
        for (final Emitente emit : emitentes) {
            emitente = emit;
            break;
        }

        return emitente;
    }

    @Override
    public Emitente findFromRps(final Document rps) {
        Emitente emitente = null;

        try {
            // Tried in order: the RPS Prestador path, then any IdentificacaoPrestador, then any L
            // element; the first one found wins.
            Node node = XPathAPI.selectSingleNode(rps, "Rps/InfRps/Prestador/Cnpj");

            if (node == null) {
                node = XPathAPI.selectSingleNode(rps, "*//IdentificacaoPrestador/Cnpj");
            }

            if (node == null) {
                node = XPathAPI.selectSingleNode(rps, "*//L/Cnpj");
            }

            if (node != null) {
                // The text must be plain digits: a formatted value such as 12.345.678/0001-90
                // throws NumberFormatException, which is logged below and leaves the result null.
                final Long cnpj = Long.parseLong(node.getTextContent());
                emitente = findByCnpj(cnpj);
            }
        }
        catch (final NumberFormatException e) {
            LOG.error("CNPJ do Emitente com formato incorreto");
        }
        catch (final TransformerException e) {
            LOG.error(e.getMessage(), e);
        }

        return emitente;
    }

    /**
     * Returns every row of the named query, with no row limit.
     */
    @Override
    public List<Emitente> findActive() {
        final Query query = entityManager.createNamedQuery("Emitente.findActive");
        return query.getResultList();
    }

    @Override
    public Emitente findFromCancel(final Document cancel) {
        Emitente emitente = null;

        try {
            // A Cnpj inside CANCELAMENTO is preferred; otherwise the first Cnpj anywhere below the
            // root element is used.
            Node node = XPathAPI.selectSingleNode(cancel, "*//CANCELAMENTO/Cnpj");

            if (node == null) {
                node = XPathAPI.selectSingleNode(cancel, "*//Cnpj");
            }
            if (node != null) {
                final Long cnpj = Long.parseLong(node.getTextContent());
                emitente = findByCnpj(cnpj);
            }
        }
        catch (final NumberFormatException e) {
            LOG.error("CNPJ do Emitente com formato incorreto");
        }
        catch (final TransformerException e) {
            LOG.error(e.getMessage(), e);
        }
        return emitente;
    }
}
