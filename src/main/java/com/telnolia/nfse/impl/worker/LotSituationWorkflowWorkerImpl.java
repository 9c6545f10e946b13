/*
 * Asks the municipality for the situation of a lot whose receipt is already stored. The lot's
 * receipt XML goes through two transforms: the situation map builds the query body and the
 * envelope map wraps it. When a signature tag is configured, the body is signed between the two.
 * The message is sent as CONSULTA_PROTOCOLO. On success the raw answer goes to
 * processCommunicationSuccess with SITUATION_SENT and LOT_VERIFICATION as the next step. Transport
 * and signing failures are both recorded through processCommunicationError, and all config getters
 * read the situation section.
 */
package com.telnolia.nfse.impl.worker;

import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.status.LoteStatus;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.model.status.TipoAmbiente;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.fw.impl.exception.CommunicationException;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.ws.WebServiceResponse;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.service.SignerService;
import com.telnolia.nfse.api.worker.LotSituationWorkflowWorker;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.to.WorkflowTO;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("prototype")
public class LotSituationWorkflowWorkerImpl extends AbstractLotWorkflowWorker implements LotSituationWorkflowWorker {
	private static final Logger LOG = Logger.getLogger(LotSituationWorkflowWorkerImpl.class);
	/**
	 * Used only when getSignatureTag returns non-blank text.
	 */
	@Inject private SignerService signerService;

	public LotSituationWorkflowWorkerImpl(final WorkflowTO workflow) {
		super(workflow);
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = PersistenceException.class)
	public void processWorkflow() throws PersistenceException {
		try {
			ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<>();
			// Only the first document is used; an empty lot throws IndexOutOfBoundsException,
			// which is not caught.
			NFSeTO nfse = lote.getDocumentos().get(0);
			dataModel.put("nfse", nfse);
			dataModel.put("lote", lote);
			dataModel.put("emitente", nfse.getEmitente());

			// The receipt stored by the reception step is the input here, so this worker needs
			// reception to have succeeded first.
			byte[] lotSituationMessage = transformerService.transformToByteArray(lote.getXmlRecibo(), getMap(), dataModel);

			// A null, empty or whitespace-only tag skips signing. Otherwise the body is parsed
			// into a DOM, signed at that tag with the lot emitter's credentials, and replaced by
			// the signed bytes.
			if (StringUtils.isNotBlank(getSignatureTag())) {
				lotSituationMessage = signerService.sign(XMLParser.parseByteArray(lotSituationMessage), lote.getEmitente(), getSignatureTag());
			}

			// Enveloping comes after signing, so the envelope carries the signed body unchanged.
			byte[] soapMessage = transformerService.transformToByteArray(lotSituationMessage, getEnvelopeMap(), dataModel);

			WebServiceResponse wsResponse = webServiceSender.send(soapMessage, getUrl(), getSoapAction(), MessageType.CONSULTA_PROTOCOLO,
					String.valueOf(lote.getNumber()), lote.getEmitente(), fornecedorXsdConfig);
			LOG.info(wsResponse.toString());

			if (wsResponse.isSuccess()) {
				byte[] rawResponse = XMLParser.getResultDocument(wsResponse.getResponse(), getReturnXpath(), useDoubleParse(), fornecedorXsdConfig.getEncoding());
				// No protocol is read here and null is passed in its place; unlike reception, the
				// next workflow is always LOT_VERIFICATION.
				processCommunicationSuccess(rawResponse, null, LoteStatus.SITUATION_SENT, WorkflowProcess.LOT_VERIFICATION);
			} else {
				processCommunicationError(wsResponse.getResponseString());
			}
		} catch (CommunicationException e) {
			LOG.error(e.getMessage(), e);
			processCommunicationError(e.getMessage());
		} catch (SignatureException e) {
			LOG.error(e.getMessage(), e);
			processCommunicationError(e.getMessage());
		}
	}

	@Override
	protected Boolean isFinalWorkflow() {
		// Reads the same workflowFinal setting that the reception worker tests for blankness when
		// choosing between LOT_SITUATION and LOT_VERIFICATION.
		return Boolean.valueOf(fornecedorXsdConfig.getConsultaSituacaoLote().getWorkflowFinal());
	}

	@Override
	protected Boolean useDoubleParse() {
		return Boolean.valueOf(fornecedorXsdConfig.getConsultaSituacaoLote().getParseDuplo());
	}

	@Override
	protected String getSignatureTag() {
		return fornecedorXsdConfig.getConsultaSituacaoLote().getTagAssinatura();
	}

	@Override
	protected String getReturnXpath() {
		return fornecedorXsdConfig.getConsultaSituacaoLote().getXpathRetorno();
	}

	@Override
	protected byte[] getMap() {
		byte[] map;

		try {
			// On an unknown encoding name the map falls back to the platform default charset and a
			// warning is logged.
			map = fornecedorXsdConfig.getConsultaSituacaoLote().getMapa().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getConsultaSituacaoLote().getMapa().getBytes(Charset.defaultCharset());
		}

		return map;
	}

	@Override
	protected byte[] getEnvelopeMap() {
		byte[] map;

		try {
			map = fornecedorXsdConfig.getConsultaSituacaoLote().getMapaEnvio().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getConsultaSituacaoLote().getMapaEnvio().getBytes(Charset.defaultCharset());
		}

		return map;
	}

	@Override
	protected String getSoapAction() {
		return fornecedorXsdConfig.getConsultaSituacaoLote().getSoapAction();
	}

	@Override
	protected String getUrl() {
		// PRODUCAO selects the production lot-situation URL; any other environment selects
		// homologation.
		return lote.getEmitente().getParametro().getTipoAmbiente().equals(TipoAmbiente.PRODUCAO) ? prefeitura.getUrlProducaoConsultaSituacaoLote() : prefeitura
				.getUrlHomologacaoConsultaSituacaoLote();
	}

	@Override
	protected byte[] getReturnMap() {
		byte[] map;

		try {
			map = fornecedorXsdConfig.getConsultaSituacaoLote().getMapaRetorno().getBytes(fornecedorXsdConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LOG.warn(e.getMessage(), e);
			map = fornecedorXsdConfig.getConsultaSituacaoLote().getMapaRetorno().getBytes(Charset.defaultCharset());
		}

		return map;
	}
}
