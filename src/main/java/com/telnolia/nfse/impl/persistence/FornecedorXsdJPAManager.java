/*
 * Finds the FornecedorXsd for a city, where the city code is given directly or pulled out of an
 * RPS XML document or a pipe-delimited text. Both readers take the code as text, convert
 * four-character codes from SIAFI to IBGE with Util.deParaCodigoCidades, and then call
 * findByCityCode, which reads the supplier from the matching PrefeituraTO.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.nfse.util.Util;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.to.FornecedorXsdTO;
import com.evbenix.sped.model.to.PrefeituraTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.FornecedorXsdManager;

import java.util.Scanner;

import javax.persistence.Query;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.springframework.stereotype.Repository;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Repository
public class FornecedorXsdJPAManager extends AbstractEntityJPAManager<FornecedorXsd>implements FornecedorXsdManager {

    private static final Logger LOG = Logger.getLogger(FornecedorXsdJPAManager.class);

    @Override
    protected Class<FornecedorXsdTO> getDomainType() {
        return FornecedorXsdTO.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FornecedorXsd findByCityCode(final Integer cityCode) {

        // JPA getSingleResult throws when no prefeitura or more than one matches, and this method
        // lets that propagate.
        final Query query = entityManager.createNamedQuery("FornecedorXsd.findByCityCode");
        query.setParameter("_cityCode", cityCode);

        final PrefeituraTO prefeitura = (PrefeituraTO) query.getSingleResult();

        FornecedorXsdTO to = null;
        if (prefeitura != null) {
            to = prefeitura.getFornecedorXsd();
        }
        return to;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FornecedorXsd findFromRps(final Document rps) {
        FornecedorXsd fornecedorXsd = null;

        final Node identificador = this.getIdentificador(rps);

        // A missing or blank identifier gives null without a lookup; non-numeric text makes
        // parseInt throw NumberFormatException to the caller.
        if (identificador != null && StringUtils.isNotBlank(identificador.getTextContent())) {
            // The length is checked on the text, so a SIAFI code with leading zeros ("0123") is
            // converted too.
            Integer cityCode = Integer.parseInt(identificador.getTextContent());

            // 4-digit codes are SIAFI codes and are converted to IBGE
            if (cityCode != null && identificador.getTextContent().length() == 4) {
                // Example: text "1234" is converted before the lookup, while "1234567" is looked
                // up unchanged.
                cityCode = Util.deParaCodigoCidades(cityCode, "SIAFI", "IBGE");
            }

            fornecedorXsd = this.findByCityCode(cityCode);
        }

        return fornecedorXsd;
    }

    /**
     * Takes the first Identificador element in the document; if absent, falls back to a cMunPrest
     * child of a prestador element, matched by local name so any namespace prefix fits. XPath
     * errors are logged and give null.
     */
    private Node getIdentificador(final Document rps) {
        Node identificador = rps.getElementsByTagName("Identificador").item(0);
        if (identificador == null) {
            try {
                identificador = XPathAPI.selectSingleNode(rps,
                        "//*[local-name()='prestador']/*[local-name()='cMunPrest']");
            }
            catch (final TransformerException e) {
                LOG.error("Não foi possivel recuperar o codigo do municipio do prestador", e);
            }
        }
        return identificador;
    }

    @Override
    public FornecedorXsd findFromTxt(final String txt) {
    	
    	// Only the first line is read; an empty text makes nextLine throw NoSuchElementException,
    	// which is not caught here.
    	final Scanner scanner = new Scanner(txt);

        String identificador = null;
        FornecedorXsd fornecedorXsd = null;
        
        try {
        	// the city code is the second '|' separated field of the first line
        	final String line = scanner.nextLine();
			// Example: "A|1234|x" gives "1234". A first line without a second field makes index 1
			// throw; that is logged and identificador stays null.
			identificador = line.split("\\|")[1];
		} catch (final ArrayIndexOutOfBoundsException e) {
			LOG.error(e.getMessage(), e);
		}finally{
			scanner.close();
		}


		if (StringUtils.isNotBlank(identificador)) {
			// Same rule as the RPS path: a four-character code is treated as SIAFI and converted
			// to IBGE before the lookup.
			Integer cityCode = Integer.parseInt(identificador);

			if (cityCode != null && identificador.length() == 4) {
				cityCode = Util.deParaCodigoCidades(cityCode, "SIAFI", "IBGE");
			}

			fornecedorXsd = this.findByCityCode(cityCode);
		}

        return fornecedorXsd;
    }
}
