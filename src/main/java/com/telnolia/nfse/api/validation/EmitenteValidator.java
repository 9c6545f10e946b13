/*
 * Defines the check run against a parsed RPS document, which reports rejection through
 * IdentificationValidatorException.
 */
package com.telnolia.nfse.api.validation;

import com.evbenix.nfse.validator.IdentificationValidatorException;

import org.w3c.dom.Document;

public interface EmitenteValidator {
	
	void validate(Document rps) throws IdentificationValidatorException;

}
