/*
 * Validates an incoming invoice entry in four ordered steps that share one ValidationResult. The
 * steps are a schema check against a fixed layout file, a check of the identifier format through
 * EmitenteValidator, a lookup of the Emitente from the RPS, and a lookup of a FornecedorXsd that
 * has an XSL map. Each step after the schema check runs only while the result is still valid. The
 * message of the first failure is therefore the one reported, and the later lookups are skipped.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.nfse.validator.IdentificationValidatorException;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.FornecedorXsd;
import com.telnolia.fw.ValidationResult;
import com.telnolia.fw.impl.xml.XMLSchema;
import com.telnolia.nfse.api.persistence.EmitenteManager;
import com.telnolia.nfse.api.persistence.FornecedorXsdManager;
import com.telnolia.nfse.api.service.InvoiceValidatorService;
import com.telnolia.nfse.api.validation.EmitenteValidator;

import java.io.File;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Classe de serviço para validar o conteúdo do XML de nota fiscal.
 */
@Service
public class InvoiceValidatorServiceImpl implements InvoiceValidatorService {

	private static final Logger LOG = Logger
			.getLogger(InvoiceValidatorServiceImpl.class);
	/**
	 * Relative path built with the platform separator, for example
	 * schema/G2KA/v1/layoutUnicoXml_v1.xsd on Unix; how it is resolved is up to
	 * XMLSchema.validate.
	 */
	private static final String DEFAULT_SCHEMA_FILE = "schema"
			.concat(File.separator).concat("G2KA").concat(File.separator)
			.concat("v1").concat(File.separator).concat("layoutUnicoXml_v1.xsd");

	@Inject
	private FornecedorXsdManager fornecedorXsdManager;
	@Inject
	private EmitenteManager emitenteManager;
	@Inject
	private EmitenteValidator emitenteValidator;

	@Override
	public ValidationResult validateEntry(final Entry entry) {

		ValidationResult validationResult = XMLSchema.validate(
				DEFAULT_SCHEMA_FILE, entry.getEntryDoc().getMessage());
		// Order matters: the identifier format is checked before the database lookups, so a
		// malformed identifier fails without either lookup being run.
		validateIdentifierFormat(entry, validationResult);
		validateEmitente(entry, validationResult);
		validateFornecedorXsd(entry, validationResult);
		return validationResult;
	}

	/**
	 * Verifica se existe FornecedorXsd cadastrado.
	 * 
	 * @param entry
	 *            Entrada para ser processada.
	 * @param validationResult
	 *            Resultado da validação.
	 */
	private void validateFornecedorXsd(final Entry entry,
			final ValidationResult validationResult) {
		if (validationResult.isValid()) {
			FornecedorXsd fornecedorXsd = fornecedorXsdManager
					.findFromRps(entry.getEntryAsDocument());
			// A supplier that is found but has no XSL map fails the same way as no supplier at
			// all.
			if (fornecedorXsd == null || fornecedorXsd.getXslmap() == null) {
				LOG.error("FornecedorXSD invalido, verifique a configuracao do emitente.");
				validationResult.setInvalid();
				validationResult
						.setMessage("FornecedorXSD invalido, verifique a configuracao do emitente.");
			}
		}
	}

	/**
	 * Identifica o emitente no cadastro de emitentes.
	 * 
	 * @param entry
	 *            Entrada para ser processada.
	 * @param validationResult
	 *            Resultado da validação.
	 */
	private void validateEmitente(final Entry entry,
			final ValidationResult validationResult) {
		if (validationResult.isValid()) {
			Emitente emitente = emitenteManager.findFromRps(entry
					.getEntryAsDocument());
			if (emitente == null) {
				LOG.error("Emitente nao localizado.");
				validationResult.setInvalid();
				validationResult.setMessage("Emitente nao localizado.");
			}
		}
	}

	/**
	 * Valida o formato do identificador.
	 * 
	 * @param entry
	 *            Entrada para ser processada.
	 * @param validationResult
	 *            Resultado da validação.
	 */
	private void validateIdentifierFormat(final Entry entry,
			final ValidationResult validationResult) {
		if (validationResult.isValid()) {
			try {
				// Only IdentificationValidatorException turns into an invalid result, and its
				// message becomes the result message; other exceptions propagate to the caller.
				emitenteValidator.validate(entry.getEntryAsDocument());
			} catch (IdentificationValidatorException e) {
				LOG.error(
						"Erro na validacao do emitente:".concat(e.getMessage()),
						e);
				validationResult.setInvalid();
				validationResult.setMessage(e.getMessage());
			}
		}
	}

}
