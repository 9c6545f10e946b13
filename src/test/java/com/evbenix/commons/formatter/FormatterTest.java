/*
 * Checks that the CNPJ, CPF and CEP formatters round-trip punctuated input while keeping leading
 * zeros, and that blank or null input raises their own exceptions.
 */
package com.evbenix.commons.formatter;

import static org.junit.Assert.assertEquals;

import com.evbenix.commons.exceptions.CNPJInvalidoException;
import com.evbenix.commons.exceptions.CPFInvalidoException;

import org.junit.Test;

public class FormatterTest {

	@Test
	public void parseEFormataComZerosAEsquerda() throws Exception {
		assertEquals("01234567000195", CNPJFormatter.formatCNPJ(CNPJFormatter.parse("01.234.567/0001-95")));
		assertEquals("01234567890", CPFFormatter.formatCPF(CPFFormatter.parse("012.345.678-90")));
		assertEquals("01310-100", CEPFormatter.formatCEPwithSeparators(CEPFormatter.parse("01310-100")));
	}

	@Test(expected = CNPJInvalidoException.class)
	public void cnpjEmBrancoEhInvalido() throws Exception {
		// A string holding only a space must be rejected, not read as an empty number.
		CNPJFormatter.parse(" ");
	}

	@Test(expected = CPFInvalidoException.class)
	public void cpfNuloEhInvalido() throws Exception {
		CPFFormatter.parse(null);
	}
}
