/*
 * Fixed digit masks for the CPF and CNPJ identifiers, with one '#' per digit, read through
 * getMask.
 */
package com.evbenix.nfse.validator;

/**
 * Digit masks of the identifiers: a CPF has 11 digits and a CNPJ 14.
 */
public enum ValidationMask {

	CPF("###########"),
	CNPJ("##############");

	private final String mask;

	private ValidationMask(String mask) {
		this.mask = mask;
	}

	public String getMask() {
		return mask;
	}
}
