/*
 * Cancels one issued NFS-e at the municipal web service and records the outcome. init must run
 * before processWorkflow: it resolves the Prefeitura from the emitter's IBGE municipality code and
 * loads the supplier XSD config, and every helper below reads that config's cancellation section.
 * processWorkflow loads the Cancelamento, wraps its outbound XML in a SOAP envelope, and sends it
 * to the production or homologation URL. It then extracts and maps the answer and reads its return
 * code. The code marks the cancellation authorized or failed, updates the NFS-e, history and
 * workflow, and passes the Cancelamento to the return service.
 */
package com.telnolia.nfse.impl.worker;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.model.status.TipoAmbiente;
import com.telnolia.fw.impl.exception.CommunicationException;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.ws.WebServiceResponse;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.persistence.CancelamentoManager;
import com.telnolia.nfse.api.persistence.HistoricoManager;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.persistence.PrefeituraManager;
import com.telnolia.nfse.api.service.InvoiceReturnService;
import com.telnolia.nfse.api.worker.CancelInvoiceWorkflowWorker;
import com.telnolia.nfse.impl.model.ProcessResponse;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.to.WorkflowTO;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

@Service
@Scope("prototype")
public class CancelInvoiceWorkflowWorkerImpl extends AbstractWorkflowWorker implements CancelInvoiceWorkflowWorker {
	private static final Logger LOG = Logger.getLogger(CancelInvoiceWorkflowWorkerImpl.class);
	/**
	 * Set once in init and read by getUrl; init throws rather than leave it null.
	 */
	private Prefeitura prefeitura;
	@Inject private NfseManager nfseManager;
	@Inject private CancelamentoManager cancelamentoManager;
	@Inject private HistoricoManager historicoManager;
	@Inject private PrefeituraManager prefeituraManager;
	@Inject private InvoiceReturnService invoiceReturnService;

	public CancelInvoiceWorkflowWorkerImpl(final WorkflowTO workflow) {
		super(workflow);
	}

	@PostConstruct
	public void init() {
		// The workflow given to the constructor supplies the emitter whose municipality code
		// selects the Prefeitura.
		prefeitura = prefeituraManager.findByIBGECode(workflow.getEmitente().getCodigoMunicipio());

		if (prefeitura == null) {
			// The error is recorded before throwing, because the exception stops this prototype
			// bean from finishing initialization and nothing else would record it.
			processCommunicationError();
			throw new IllegalArgumentException("Lote nao pode ser nulo!");
		}

		FornecedorXsd fornecedorXsd = prefeitura.getFornecedorXsd();
		// Inherited field; every private getter of this class reads its getCancelamento() section,
		// so a supplier without a cancellation section fails there.
		fornecedorXsdConfig = FornecedorXsdConfigFactory.getConfig(fornecedorXsd);
	}

	/**
	 * Runs in its own transaction. PersistenceException is rethrown and rolls back.
	 * CommunicationException and an answer without a numeric return code are caught and recorded,
	 * so the error state commits.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = PersistenceException.class)
	public void processWorkflow() throws PersistenceException {
		try {
			// The keys "nfse", "cancelamento" and "emitente" are the names the envelope map can
			// reference.
			ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<>();

			Cancelamento<NFSe> cancelamento = cancelamentoManager.findOne(workflow.getProperties());
			// The cast requires the cancelled document to be an NFSeTO; a ClassCastException is
			// not among the caught exceptions.
			NFSeTO nfse = (NFSeTO) cancelamento.getDocumento();
			dataModel.put("nfse", nfse);
			dataModel.put("cancelamento", cancelamento);
			dataModel.put("emitente", workflow.getEmitente());

			// The stored outbound XML goes straight into the envelope; no separate body map or
			// signing step runs here.
			byte[] soapMessage = transformerService.transformToByteArray(cancelamento.getXmlEnvio(), getEnvelopeMap(), dataModel);

			// The cancellation key identifies this message to the sender, alongside the emitter
			// and supplier config.
			WebServiceResponse wsResponse = webServiceSender.send(soapMessage, getUrl(), getSoapAction(), MessageType.CANCELAMENTO,
					cancelamento.getChave(), workflow.getEmitente(), fornecedorXsdConfig);
			LOG.info(wsResponse.toString());

			// On a transport-level failure nothing is parsed, so the Cancelamento keeps its
			// previous status.
			if (wsResponse.isSuccess()) {
				// Cuts the answer down to the node at the configured return XPath, parsed once or
				// twice per the supplier flag and decoded with the supplier encoding.
				byte[] rawResponse = XMLParser.getResultDocument(wsResponse.getResponse(), getReturnXpath(), useDoubleParse(), fornecedorXsdConfig.getEncoding());
				// The return map normalizes each supplier's answer so the fixed
				// XPATH_CODIGO_RETORNO and XPATH_MENSAGEM_RETORNO paths work for all suppliers; no
				// data model is needed for it.
				byte[] processedResponse = transformerService.transformToByteArray(rawResponse, getReturnMap(), null);
				Document response = XMLParser.parseByteArray(processedResponse);

				final String responseCode = XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_CODIGO_RETORNO);
				final String responseMessage = XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_MENSAGEM_RETORNO);
				// A missing or non-numeric CodigoRetorno makes Integer.valueOf throw
				// NumberFormatException, handled below as a communication error.
				ProcessResponse processResponse = ProcessResponse.getFromCode(Integer.valueOf(responseCode));

				Date now = new Date();

				// Only SUCCESS authorizes; every other ProcessResponse value is treated as a
				// rejection.
				if (ProcessResponse.SUCCESS.equals(processResponse)) {
					cancelamento.setStatus(CancelamentoStatus.CANCELAMENTO_AUTORIZADO);
					// The raw extracted answer is stored, not the mapped form used to read the
					// code.
					cancelamento.setXmlRetorno(rawResponse);
					cancelamentoManager.save(cancelamento);

					// The NFS-e is linked to the saved Cancelamento before its own save so both
					// records agree.
					nfse.setCancelamento(cancelamento);
					nfse.setStatus(DocumentoStatus.CANCELADO);
					nfseManager.save(nfse);

					historicoManager.createHistoricoSucesso(nfse, responseMessage);
				} else {
					cancelamento.setStatus(CancelamentoStatus.CANCELAMENTO_COM_ERRO);
					cancelamento.setXmlRetorno(rawResponse);
					cancelamentoManager.save(cancelamento);

					historicoManager.createHistoricoErro(nfse, responseMessage);
				}

				// The workflow is set to PROCESSED even when the cancellation was rejected. Only
				// transport failures and an answer without a return code reach
				// processCommunicationError.
				workflow.setLastUpdate(now);
				workflow.setStatus(WorkflowStatus.PROCESSED);
				workflowManager.save(workflow);

				// Runs for both authorized and rejected cancellations, after the workflow has been
				// saved.
				invoiceReturnService.returnCancel(cancelamento);
			} else {
				processCommunicationError();
			}
		} catch (CommunicationException e) {
			LOG.error(e.getMessage(), e);
			processCommunicationError();
		} catch (NumberFormatException e) {
			LOG.error(e.getMessage(), e);
			processCommunicationError();
		} catch (PersistenceException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; null or any other text gives
	 * false.
	 */
	private Boolean useDoubleParse() {
		return Boolean.valueOf(fornecedorXsdConfig.getCancelamento().getParseDuplo());
	}

	private String getReturnXpath() {
		return fornecedorXsdConfig.getCancelamento().getXpathRetorno();
	}

	/**
	 * If the configured encoding name is unknown, the map is encoded with the platform default
	 * charset and only a warning is logged; getReturnMap does the same.
	 */
	private byte[] getEnvelopeMap() {
		byte[] map;

		try {
			map = fornecedorXsdConfig.getCancelamento().getMapaEnvio().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getCancelamento().getMapaEnvio().getBytes(Charset.defaultCharset());
		}

		return map;
	}

	private String getSoapAction() {
		return fornecedorXsdConfig.getCancelamento().getSoapAction();
	}

	/**
	 * With TipoAmbiente PRODUCAO the production cancellation URL is used; any other environment
	 * gets the homologation URL.
	 */
	private String getUrl() {
		return workflow.getEmitente().getParametro().getTipoAmbiente().equals(TipoAmbiente.PRODUCAO) ? prefeitura
				.getUrlProducaoCancelamentoDocumentos() : prefeitura.getUrlHomologacaoCancelamentoDocumentos();
	}

	private byte[] getReturnMap() {
		byte[] map;

		try {
			map = fornecedorXsdConfig.getCancelamento().getMapaRetorno().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getCancelamento().getMapaRetorno().getBytes(Charset.defaultCharset());
		}

		return map;
	}
}
