/*
 * Turns an RPS taken from the entry queue into a stored NFS-e, creating a new one or updating the
 * single existing record with the same issuer, number and series. After validation and integration
 * rules, the RPS is mapped through the supplier template of the city, optionally signed, and
 * checked against that supplier's schema file when one exists on disk. The invoice is then saved,
 * a success history is written, the entry is marked processed and a tracking record is added.
 * Database failures roll back the transaction, while signing and encoding failures mark the entry
 * as failed.
 */
package com.telnolia.nfse.impl.consumer;

import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.nfse.service.tracking.TrackingService;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.model.status.QueueStatus;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.fw.ValidationResult;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.fw.impl.xml.XMLSchema;
import com.telnolia.nfse.api.consumer.EntryConsumer;
import com.telnolia.nfse.api.consumer.IssueInvoiceConsumer;
import com.telnolia.nfse.api.persistence.HistoricoManager;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.service.IntegrationRulesService;
import com.telnolia.nfse.api.service.InvoiceValidatorService;
import com.telnolia.nfse.impl.util.LogHelper;
import com.telnolia.nfse.impl.util.NFSeUtils;
import com.telnolia.nfse.impl.util.QuebraLinhaUtil;
import com.telnolia.nfse.impl.util.RpsUtils;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Implementação do processamento de RPSs na fila de entrada.
 */
@Service
public class IssueInvoiceConsumerImpl extends EntryConsumer implements IssueInvoiceConsumer {
	private static final Logger LOG = Logger.getLogger(IssueInvoiceConsumerImpl.class);

	@Inject
	private InvoiceValidatorService invoiceValidatorService;

	@Inject
	private NfseManager nfseManager;

	@Inject
	private HistoricoManager historicoManager;

	@Inject
	private IntegrationRulesService integrationRulesService;

	@Override
	@Transactional(rollbackFor = { PersistenceException.class })
	public void process(Entry entry) throws PersistenceException {
		Entry entryInProcessing = entry;
		try {
			entryInProcessing.setStatus(QueueStatus.MSG_STATUS_IN_PROCESSING.getCode());
			entryInProcessing.setProcessingDate(new Date());
			// The in-processing status is saved first and the entry is reassigned to the instance
			// returned by save; the XML copies are then taken from the original argument.
			entryInProcessing = entryManager.save(entryInProcessing);
			entryInProcessing.setEntryAsDocument(XMLParser.parseByteArray(entryInProcessing.getEntryDoc().getMessage()));
			entryInProcessing.setXmlTelnolia(entry.getXmlTelnolia());
			entryInProcessing.setXmlTotvs(entry.getXmlTotvs());
			ValidationResult validationResult = invoiceValidatorService.validateEntry(entryInProcessing);
			if (validationResult.isValid()) {
				// processEntry reads the same Document object that is passed here, after these
				// rules have been applied.
				integrationRulesService.applyIntegrationRules(entryInProcessing.getEntryAsDocument());
				processEntry(entryInProcessing);
			} else {
				// A failed validation leaves no invoice behind; only the entry receives the
				// validation message.
				processErrorForEntry(entryInProcessing, validationResult.getMessage());
			}
		} catch (PersistenceException e) {
			LOG.error("Erro no acesso ao banco de dados:".concat(e.getMessage()), e);
			// Rethrown so that rollbackFor undoes the transaction; the signing and encoding
			// failures below are only recorded on the entry.
			throw e;
		} catch (SignatureException e) {
			LOG.error("Erro ao processar/assinar XML:".concat(e.getMessage()), e);
			processErrorForEntry(entryInProcessing, e.getMessage());
		} catch (UnsupportedEncodingException e) {
			LOG.error("Erro ao processar/assinar XML:".concat(e.getMessage()), e);
			processErrorForEntry(entryInProcessing, e.getMessage());
		}
	}

	private void processEntry(Entry entryInProcessing) throws UnsupportedEncodingException, SignatureException, PersistenceException {
		Document entryAsDocument = entryInProcessing.getEntryAsDocument();
		Emitente emitente = emitenteManager.findFromRps(entryAsDocument);
		// A key is generated from the RPS and issuer, but it is replaced further down when an
		// existing invoice is found.
		String chave = RpsUtils.getChave(entryAsDocument, emitente);
		LogHelper.debug(LOG, "Chave gerada para documento:", chave);

		Long numero = RpsUtils.getNumero(entryAsDocument);
		String serie = RpsUtils.getSerie(entryAsDocument);
		List<NFSeTO> nfseList = nfseManager.findByEmitenteAndNumeroAndSerie(emitente, numero, serie);
		NFSeTO nfse = null;
		// An existing invoice is used only when exactly one matches; zero matches, or two or more,
		// both lead to a new NFSeTO, so duplicates are not updated.
		if (nfseList.size() == 1) {
			nfse = nfseList.get(0);
		}
		// An existing invoice in a status that NFSeUtils.isUpdatable rejects gets an error
		// history, and the entry is tagged with the owner and key before it is failed, so the
		// rejection can still be traced to the document.
		if (nfse != null && !NFSeUtils.isUpdatable(nfse)) {
			String updateMessage = "NFS-e com status ".concat(nfse.getStatus().toString().concat(" nao pode ser atualizada"));
			LogHelper.debug(LOG, updateMessage);
			historicoManager.createHistorico(chave, emitente, updateMessage, HistoricoStatus.ERRO);
			entryInProcessing.setOwnerIdentifier(emitente.getCnpj().toString());
			entryInProcessing.setDocIdentifier(chave);
			processErrorForEntry(entryInProcessing, updateMessage);
		} else {
			FornecedorXsd fornecedorXsd = fornecedorXsdManager.findFromRps(entryAsDocument);
			// The document is serialized again rather than taking the raw message, so any changes
			// the integration rules made to it are included.
			byte[] entryAsByteArray = XMLParser.nodeToByteArray(entryAsDocument);
			byte[] transformedDocument = transformEntryOnRps(emitente, fornecedorXsd, entryAsByteArray);
			if (nfse == null) {
				nfse = new NFSeTO();
			} else {
				// Updates keep the stored invoice's key rather than the newly generated one, so
				// history, tracking and the entry all use the original key.
				chave = nfse.getChave();
			}
			nfse.setAppMessageId(entryInProcessing.getAppMsgId());
			nfse = NFSeUtils.populateNFSeFromRps(nfse, entryAsByteArray, entryInProcessing.getXmlTelnolia(), entryInProcessing.getXmlTotvs(), entryAsDocument, emitente, chave, transformedDocument,
					filaManager.findByEntry(entryInProcessing));
			// Schema errors do not stop the flow: the invoice is still saved below, in
			// ERRO_GERACAO status, and the entry is still marked processed.
			validateSchema(emitente, fornecedorXsd, chave, nfse, transformedDocument);
			removeAuxiliaryDocuments(nfse);
			NFSeUtils.populateNFSeWithAuxiliaryDocument(nfse, entryAsDocument);
			nfseManager.save(nfse);
			processSuccessForEntry(entryInProcessing, emitente, chave);
			// Number and series are read from the document again for tracking, the same values
			// used for the lookup above.
			bill(emitente, chave, RpsUtils.getNumero(entryAsDocument), RpsUtils.getSerie(entryAsDocument), entryInProcessing);
		}
	}

	/**
	 * Applies the supplier's RPS template, which sees the issuer under emitente and a line-break
	 * helper under quebraLinhaUtil, then signs the result when a signature tag is configured. A
	 * blank parent tag becomes an empty string, and NumberUtils.toInt turns a missing or
	 * non-numeric index into 0, so "2" gives 2 and "abc" gives 0. With a blank tag the unsigned
	 * template output is returned.
	 */
	private byte[] transformEntryOnRps(Emitente emitente, FornecedorXsd fornecedorXsd, byte[] entryAsByteArray) throws UnsupportedEncodingException, SignatureException {
		FornecedorXsdConfig fornecedorXsdConfig = FornecedorXsdConfigFactory.getConfig(fornecedorXsd);
		byte[] rpsMap = fornecedorXsdConfig.getRps().getMapa().getBytes(fornecedorXsdConfig.getEncoding());
		ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<String, Object>();
		dataModel.put("emitente", emitente);
		dataModel.put("quebraLinhaUtil", new QuebraLinhaUtil(fornecedorXsdConfig.getRps().getQuebraLinha()));
		byte[] rpsDocument = transformerService.transformToByteArray(entryAsByteArray, rpsMap, dataModel);
		String signatureTag = fornecedorXsdConfig.getRps().getTagAssinatura();
		String signatureParent = StringUtils.defaultIfBlank(fornecedorXsdConfig.getRps().getTagAssinaturaPai(), "");
		int signatureIndex = NumberUtils.toInt(fornecedorXsdConfig.getRps().getTagAssinaturaIndice());
		byte[] transformedDocument;
		if (StringUtils.isNotBlank(signatureTag)) {
			transformedDocument = signerService.sign(fornecedorXsdConfig.getRps().getTipoAssinatura(), XMLParser.parseByteArray(rpsDocument), emitente, signatureTag, signatureParent, signatureIndex);
		} else {
			transformedDocument = rpsDocument;
		}
		return transformedDocument;
	}

	private void validateSchema(Emitente emitente, FornecedorXsd fornecedorXsd, String chave, NFSeTO nfse, byte[] transformedDocument) {
		// The path is relative to the working directory, for example schema/<xsd>/rps_schema.xsd,
		// where <xsd> is the supplier's XSD name.
		String schemaFileName = "schema".concat(File.separator).concat(fornecedorXsd.getXsd()).concat(File.separator).concat("rps_schema.xsd");
		File schemaFile = new File(schemaFileName);
		LogHelper.debug(LOG, "Validando com schema:", schemaFile.getAbsolutePath());
		// When no schema file exists the check is skipped without any message beyond the debug
		// log.
		if (schemaFile.exists()) {
			ValidationResult schemaValidationResult = XMLSchema.validate(schemaFileName, transformedDocument);
			if (schemaValidationResult.isNotValid()) {
				// The status and reason are only set on the in-memory invoice; they are persisted
				// by the save that follows in processEntry.
				nfse.setStatus(DocumentoStatus.ERRO_GERACAO);
				nfse.setMotivo(schemaValidationResult.getMessage());
				historicoManager.createHistorico(chave, emitente, schemaValidationResult.getMessage(), HistoricoStatus.ERRO);
			}
		}
	}

	/**
	 * Writes a success history that cites the queue entry id, then saves the entry as processed
	 * with the issuer CNPJ as owner and the invoice key as document id.
	 */
	private void processSuccessForEntry(Entry entry, Emitente emitente, String chave) throws PersistenceException {
		historicoManager.createHistorico(chave, emitente, "Registro fila de entrada: " + entry.getId(), HistoricoStatus.SUCESSO);
		entry.setOwnerIdentifier(emitente.getCnpj().toString());
		entry.setDocIdentifier(chave);
		entry.setStatus(QueueStatus.MSG_STATUS_PROCESSED.getCode());
		entryManager.save(entry);
	}

	private void bill(Emitente emitente, String chave, Long nIni, String serie, Entry entry) {
		// A new TrackingService is created on each call; the RPS number is passed as the starting
		// number together with the entry's type and login.
		TrackingService trackingService = new TrackingService();
		trackingService.addTracking(emitente, chave, serie, nIni, entry.getType(), entry.getLogin());
	}

}
