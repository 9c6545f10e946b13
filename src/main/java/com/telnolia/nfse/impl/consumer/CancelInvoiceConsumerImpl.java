/*
 * Turns a cancellation request taken from the entry queue into a stored cancellation and a
 * workflow that will carry it out. The request names the issued invoice by number; the issuer
 * found in the request selects the city's supplier XSD config, which supplies the template that
 * maps the request into the city's cancel message and the tags to sign it with. The signed message
 * is stored on a new cancellation keyed by the invoice key, a history line is written, and a
 * DOCUMENT_CANCEL workflow is queued for it. Database failures roll back the transaction, while
 * encoding and signing failures mark the entry as failed instead.
 */
package com.telnolia.nfse.impl.consumer;

import com.evbenix.nfse.model.to.CancelamentoNFSeTO;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.QueueStatus;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.consumer.CancelInvoiceConsumer;
import com.telnolia.nfse.api.consumer.EntryConsumer;
import com.telnolia.nfse.api.persistence.CancelamentoManager;
import com.telnolia.nfse.api.persistence.HistoricoManager;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Implementação do processamento de cancelamentos na fila de entrada.
 */
@Service
public class CancelInvoiceConsumerImpl extends EntryConsumer implements CancelInvoiceConsumer {
	private static final Logger LOG = Logger.getLogger(CancelInvoiceConsumerImpl.class);

	@Inject
	private CancelamentoManager cancelamentoManager;

	@Inject
	private NfseManager nfseManager;

	@Inject
	private WorkflowManager workflowManager;

	@Inject
	private HistoricoManager historicoManager;

	@Override
	@Transactional(rollbackFor = { PersistenceException.class })
	public void process(Entry entry) throws PersistenceException {
		// Reassigned after the first save, so later steps and the error handlers work on whatever
		// instance the entry manager returns.
		Entry entryInProcessing = entry;
		try {
			Date now = new Date();
			// Raw message bytes are taken before any save; they are the input to the cancel
			// template below.
			byte[] entryAsByteArray = entryInProcessing.getEntryDoc().getMessage();
			entryInProcessing.setStatus(QueueStatus.MSG_STATUS_IN_PROCESSING.getCode());
			entryInProcessing.setProcessingDate(now);
			// The in-processing status is persisted before parsing, so this status change is part
			// of the same transaction as the rest of the work.
			entryInProcessing = entryManager.save(entryInProcessing);
			entryInProcessing.setEntryAsDocument(XMLParser.parseByteArray(entryInProcessing.getEntryDoc().getMessage()));
			// The XML copies come from the entry argument, not from the instance just returned by
			// save, so they are carried onto the entry that the rest of the method uses.
			entryInProcessing.setXmlTelnolia(entry.getXmlTelnolia());
			entryInProcessing.setXmlTotvs(entry.getXmlTotvs());
			Document entryAsDocument = entryInProcessing.getEntryAsDocument();
			Emitente emitente = emitenteManager.findFromCancel(entryAsDocument);
			FornecedorXsd fornecedorXsd = fornecedorXsdManager.findByCityCode(emitente.getCodigoMunicipio());
			FornecedorXsdConfig fornecedorXsdConfig = FornecedorXsdConfigFactory.getConfig(fornecedorXsd);
			// The XPath matches on local name only, so the number is found whatever namespace the
			// request uses. Long.valueOf throws NumberFormatException for a missing or non-numeric
			// value, and that type is not among those caught below.
			Long numeroNFSe = Long.valueOf(XMLParser.getValueUsingXpath(entryAsDocument, "//*[local-name()='NumeroNFSE']"));
			NFSeTO nfse = nfseManager.findByEmitenteAndNumero(emitente, numeroNFSe);
			// With no invoice for this issuer and number, nothing is created: the entry is only
			// passed to processErrorForEntry with that message.
			if (nfse == null) {
				LOG.error("NFS-e nao encontrada para cancelamento.");
				processErrorForEntry(entryInProcessing, "NFS-e nao encontrada para cancelamento.");
			} else {
				// The template sees the issuer and the found invoice under the names emitente and
				// nfse.
				ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<String, Object>();
				dataModel.put("emitente", emitente);
				dataModel.put("nfse", nfse);
				// The cancel template text is turned into bytes in the supplier's configured
				// encoding; an unknown encoding name lands in the UnsupportedEncodingException
				// handler.
				byte[] cancelMap = fornecedorXsdConfig.getCancelamento().getMapa().getBytes(fornecedorXsdConfig.getEncoding());
				byte[] transformedDocument = transformerService.transformToByteArray(entryAsByteArray, cancelMap, dataModel);

				String signatureTagDocument = fornecedorXsdConfig.getCancelamento().getTagAssinaturaCancelamento();

				// First optional signature, using the cancel-specific signature type and tag; a
				// blank tag skips it.
				if (StringUtils.isNotBlank(signatureTagDocument)) {
					transformedDocument = signerService.sign(fornecedorXsdConfig.getCancelamento().getTipoAssinaturaCancelamento(), XMLParser.parseByteArray(transformedDocument), emitente,
							signatureTagDocument);
				}
				
				String signatureTag = fornecedorXsdConfig.getCancelamento().getTagAssinatura();
				// Second optional signature, applied to the output of the first, so when both tags
				// are set the message carries both; it signs with the invoice's own issuer.
				if (StringUtils.isNotBlank(signatureTag)) {
					transformedDocument = signerService.sign(XMLParser.parseByteArray(transformedDocument), nfse.getEmitente(), signatureTag);	
				}
				
				CancelamentoNFSeTO cancelamento = createCancelamento(entryInProcessing, now, entryAsDocument, emitente, nfse, transformedDocument, entryInProcessing.getXmlTelnolia(),entryInProcessing.getXmlTotvs());
				cancelamentoManager.save(cancelamento);
				LOG.info("Criado cancelamento com chave ".concat(cancelamento.getChave()));
				historicoManager.createHistoricoSucesso(nfse, "Cancelamento recebido");
				// The workflow is built only after the cancellation is saved, and it points to it
				// through the cancellation key.
				WorkflowTO workflow = createWorkflow(now, nfse, cancelamento);
				workflowManager.save(workflow);
				// The processed status, owner CNPJ and document key are set on the entry argument
				// and saved through entryManager.
				entry.setOwnerIdentifier(emitente.getCnpj().toString());
				entry.setDocIdentifier(cancelamento.getChave());
				entry.setStatus(QueueStatus.MSG_STATUS_PROCESSED.getCode());
				entryManager.save(entry);
			}
		} catch (PersistenceException e) {
			LOG.error("Erro no acesso ao banco de dados:".concat(e.getMessage()), e);
			// Rethrown so that rollbackFor undoes the work of this transaction, including the
			// in-processing status.
			throw e;
		} catch (UnsupportedEncodingException e) {
			LOG.error("Encoding nao suportado:".concat(e.getMessage()), e);
			// Handled here and not rethrown, so the transaction is not rolled back for encoding or
			// signing failures.
			processErrorForEntry(entryInProcessing, e.getMessage());
		} catch (SignatureException e) {
			LOG.error("Erro ao assinar documento:".concat(e.getMessage()), e);
			processErrorForEntry(entryInProcessing, e.getMessage());
		}
	}

	/**
	 * Builds a DOCUMENT_CANCEL workflow in CREATED state, due at the given time with no executions
	 * yet, aimed at the document target. Its properties field holds the cancellation key, which
	 * equals the invoice key, so the worker can find the cancellation from it.
	 */
	public static WorkflowTO createWorkflow(Date now, NFSeTO nfse, CancelamentoNFSeTO cancelamento) {
		WorkflowTO workflow = new WorkflowTO();
		workflow.setCreationDate(now);
		workflow.setDescription(WorkflowProcess.DOCUMENT_CANCEL.toString());
		workflow.setDueDate(now);
		workflow.setEmitente(nfse.getEmitente());
		workflow.setExecutionCount(0);
		workflow.setLastUpdate(now);
		workflow.setProcess(WorkflowProcess.DOCUMENT_CANCEL);
		workflow.setStatus(WorkflowStatus.CREATED);
		workflow.setTarget(WorkflowTarget.DOCUMENT);
		workflow.setProperties(cancelamento.getChave());
		return workflow;
	}

	/**
	 * Builds a RECEIVED cancellation for the invoice, keyed and linked by the invoice key, with
	 * zero e-mail and return attempts. The reason is read from the request's Motivo element by
	 * local name, the queue record is looked up from the entry, and the environment type comes
	 * from the issuer's parameters. Both the plain and the extended outgoing XML get the same
	 * signed bytes, next to the two source XML copies.
	 */
	private CancelamentoNFSeTO createCancelamento(Entry entryInProcessing, Date now, Document entryAsDocument, Emitente emitente, NFSeTO nfse, byte[] transformedDocument, byte[] xmlTelnolia,byte[] xmlTotvs) {
		CancelamentoNFSeTO cancelamento = new CancelamentoNFSeTO();
		cancelamento.setChave(nfse.getChave());
		cancelamento.setChaveDocumento(nfse.getChave());
		cancelamento.setDataRecebimento(now);
		cancelamento.setDataUltimaAlteracao(now);
		cancelamento.setDocumento(nfse);
		cancelamento.setEmitente(emitente);
		cancelamento.setFila(filaManager.findByEntry(entryInProcessing));
		cancelamento.setMotivo(XMLParser.getValueUsingXpath(entryAsDocument, "//*[local-name()='Motivo']"));
		cancelamento.setStatus(CancelamentoStatus.RECEIVED);
		cancelamento.setTentativasEmail(0);
		cancelamento.setTentativasRetorno(0);
		cancelamento.setTipoAmbiente(emitente.getParametro().getTipoAmbiente().getCode());
		cancelamento.setXmlEnvio(transformedDocument);
		cancelamento.setXmlEnvioExtendido(transformedDocument);
		cancelamento.setXmlEnvioTelnolia(xmlTelnolia);
		cancelamento.setXmlEnvioTotvs(xmlTotvs);
		return cancelamento;
	}
}
