package com.telnolia.nfse.api.service;

import com.evbenix.sped.model.Entry;
import com.telnolia.fw.ValidationResult;

/**
 * Validation outcome is returned as a ValidationResult rather than thrown.
 */
public interface InvoiceValidatorService {

    /**
     * Valida a entry de acordo com as regras de validação
     *
     * @param entry
     */
    ValidationResult validateEntry(Entry entry);
}
