/*
 * Sends a lot of NFS-e to the municipality's reception service and records the returned protocol.
 * The lot, prefeitura, supplier config and history manager are inherited from
 * AbstractLotWorkflowWorker. The overridden getters supply that base class with settings from the
 * reception section of the config. processWorkflow builds an envelope around the lot data, sends
 * it with the lot number as key, and reads the protocol from the answer. It hands the answer to
 * processCommunicationSuccess with RECEPTION_SENT and the next workflow to run.
 */
package com.telnolia.nfse.impl.worker;

import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.status.LoteStatus;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.model.status.TipoAmbiente;
import com.telnolia.fw.impl.exception.CommunicationException;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.ws.WebServiceResponse;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.worker.LotReceptionWorkflowWorker;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.to.WorkflowTO;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("prototype")
public class LotReceptionWorkflowWorkerImpl extends AbstractLotWorkflowWorker implements LotReceptionWorkflowWorker {
	private static final Logger LOG = Logger.getLogger(LotReceptionWorkflowWorkerImpl.class);

	public LotReceptionWorkflowWorkerImpl(final WorkflowTO workflow) {
		super(workflow);
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = PersistenceException.class)
	public void processWorkflow() throws PersistenceException {
		try {
			ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<>();
			// Only the first document feeds the data model; an empty lot throws
			// IndexOutOfBoundsException, which is not caught here.
			NFSeTO nfse = lote.getDocumentos().get(0);
			dataModel.put("nfse", nfse);
			dataModel.put("lote", lote);
			// The data model takes the emitter from the NFS-e, while the send call below uses the
			// lot's emitter.
			dataModel.put("emitente", nfse.getEmitente());

			// Lot data is wrapped as is; this method calls neither getMap nor a signing step.
			byte[] soapMessage = transformerService.transformToByteArray(lote.getData(), getEnvelopeMap(), dataModel);

			WebServiceResponse wsResponse = webServiceSender.send(soapMessage, getUrl(), getSoapAction(), MessageType.RECEPCAO, String.valueOf(lote.getNumber()),
					lote.getEmitente(), fornecedorXsdConfig);
			LOG.info(wsResponse.toString());

			if (wsResponse.isSuccess()) {
				byte[] rawResponse = XMLParser.getResultDocument(wsResponse.getResponse(), getReturnXpath(), useDoubleParse(), fornecedorXsdConfig.getEncoding());
				// The protocol is read from the raw extracted answer; no return map is applied
				// first.
				final String protocol = XMLParser.getValueUsingXpath(rawResponse, fornecedorXsdConfig.getRecepcaoLote().getXpathProtocolo());

				// Next step is LOT_SITUATION unless the situation section's workflowFinal is
				// blank: null, "" or spaces give LOT_VERIFICATION, while "false" or "true" keep
				// LOT_SITUATION.
				WorkflowProcess nextWorkflow = WorkflowProcess.LOT_SITUATION;

				if (StringUtils.isBlank(fornecedorXsdConfig.getConsultaSituacaoLote().getWorkflowFinal())) {
					nextWorkflow = WorkflowProcess.LOT_VERIFICATION;
				}

				processCommunicationSuccess(rawResponse, protocol, LoteStatus.RECEPTION_SENT, nextWorkflow);
				// History is written only after the success has been recorded; a failed send
				// writes none.
				historicoManager.createHistoricoSucesso(nfse, "Documento enviado para Prefeitura no lote: " + lote.getNumber());
			} else {
				// The service's response text becomes the error message.
				processCommunicationError(wsResponse.getResponseString());
			}

		} catch (CommunicationException e) {
			LOG.error(e.getMessage(), e);
			processCommunicationError(e.getMessage());
		}
	}

	@Override
	protected Boolean isFinalWorkflow() {
		// True only when the configured text is "true" in any letter case.
		return Boolean.valueOf(fornecedorXsdConfig.getRecepcaoLote().getWorkflowFinal());
	}

	@Override
	protected Boolean useDoubleParse() {
		return Boolean.valueOf(fornecedorXsdConfig.getRecepcaoLote().getParseDuplo());
	}

	@Override
	protected String getSignatureTag() {
		return fornecedorXsdConfig.getRecepcaoLote().getTagAssinatura();
	}

	@Override
	protected String getReturnXpath() {
		return fornecedorXsdConfig.getRecepcaoLote().getXpathRetorno();
	}

	@Override
	protected byte[] getMap() {
		byte[] map;

		// An unknown encoding name falls back to the platform default charset with a warning; the
		// other map getters follow the same pattern.
		try {
			map = fornecedorXsdConfig.getRecepcaoLote().getMapa().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getRecepcaoLote().getMapa().getBytes(Charset.defaultCharset());
		}

		return map;
	}

	@Override
	protected byte[] getEnvelopeMap() {
		byte[] map;

		try {
			map = fornecedorXsdConfig.getRecepcaoLote().getMapaEnvio().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getRecepcaoLote().getMapaEnvio().getBytes(Charset.defaultCharset());
		}

		return map;
	}

	@Override
	protected String getSoapAction() {
		return fornecedorXsdConfig.getRecepcaoLote().getSoapAction();
	}

	@Override
	protected String getUrl() {
		// PRODUCAO selects the production reception URL; any other environment selects
		// homologation.
		return lote.getEmitente().getParametro().getTipoAmbiente().equals(TipoAmbiente.PRODUCAO) ? prefeitura.getUrlProducaoRecepcao() : prefeitura
				.getUrlHomologacaoRecepcao();
	}

	@Override
	protected byte[] getReturnMap() {
		byte[] map;

		try {
			map = fornecedorXsdConfig.getRecepcaoLote().getMapaRetorno().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getRecepcaoLote().getMapaRetorno().getBytes(Charset.defaultCharset());
		}

		return map;
	}
}
