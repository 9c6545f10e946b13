/*
 * Checks the issuer's CNPJ and CPF in an RPS DOM document and rewrites each checked element's text
 * with the value IdentificationValidator returns, so the document is changed in place. XPath
 * failures are logged and swallowed, while a failed identification check is thrown to the caller.
 */
package com.telnolia.nfse.impl.validation;

import com.evbenix.nfse.validator.IdentificationValidator;
import com.evbenix.nfse.validator.IdentificationValidatorException;
import com.evbenix.nfse.validator.ValidationMask;
import com.telnolia.nfse.api.validation.EmitenteValidator;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Possui logica de validacoes para Identificacao de emitente
 */
@Component
public class EmitenteValidatorImpl implements EmitenteValidator {

    private static final Logger LOG = Logger.getLogger(EmitenteValidatorImpl.class);

    @Override
    public void validate(final Document rps) throws IdentificationValidatorException {

        try {
            // CNPJ is checked before CPF, so a CNPJ that fails validation throws before the CPF
            // element is examined.
            validateIdentificationElement(rps, "*//M/Cnpj", ValidationMask.CNPJ);
            validateIdentificationElement(rps, "*//M/Cpf", ValidationMask.CPF);
        } catch (final TransformerException e) {
            LOG.error("Erro ao executar validacao do emitente ".concat(e.getMessage()), e);
        }
    }

    private void validateIdentificationElement(final Document document, final String xpath, final ValidationMask mask)
            throws TransformerException, IdentificationValidatorException {

        // Only the first node matching the XPath is checked, and any further matches are left
        // untouched.
        final Element element = (Element) XPathAPI.selectSingleNode(document, xpath);

        // A missing element or empty text skips the check rather than failing, so documents
        // carrying only one of CNPJ or CPF pass.
        if (element != null && StringUtils.isNotEmpty(element.getTextContent())) {
            element.setTextContent(IdentificationValidator.validate(element.getTextContent(), mask));
        }
    }
}
