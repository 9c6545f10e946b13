/*
 * IdentificationValidator.validate must strip a CPF or CNPJ mask down to digits and left-pad a
 * 13-digit CNPJ with one zero. It must throw IdentificationValidatorException for a 12-digit CPF.
 */
package com.evbenix.nfse.validator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdentificationValidatorTest {

	@Test
	public void normalizaCpfECnpjParaDigitos() throws Exception {
		assertEquals("12345678901", IdentificationValidator.validate("123.456.789-01", ValidationMask.CPF));
		assertEquals("01234567000195", IdentificationValidator.validate("1234567000195", ValidationMask.CNPJ));
		assertEquals("01234567000195", IdentificationValidator.validate("01.234.567/0001-95", ValidationMask.CNPJ));
	}

	@Test(expected = IdentificationValidatorException.class)
	public void rejeitaCpfComDigitosDemais() throws Exception {
		IdentificationValidator.validate("123456789012", ValidationMask.CPF);
	}
}
