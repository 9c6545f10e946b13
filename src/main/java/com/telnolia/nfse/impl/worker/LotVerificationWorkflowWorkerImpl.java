/*
 * Builds, signs and sends the lot verification request for the lot held by the base class, then
 * passes the reply to the shared success or error handling. The lot's stored receipt XML is
 * transformed with the configured map into the request message. That message is signed when a
 * signature tag is configured, wrapped in a SOAP envelope by a second transformation, and posted
 * to a URL chosen by the issuer's environment. A successful reply is cut down to its result
 * document by the return XPath and recorded with VERIFICATION_SENT. Every setting comes from the
 * consultaLote section of fornecedorXsdConfig and is read on each call.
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
import com.telnolia.nfse.api.worker.LotVerificationWorkflowWorker;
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

/**
 * <p>Worker that builds, signs and sends the NFSe lot verification
 * message to the webservice.</p>
 */

@Service
@Scope("prototype")
public class LotVerificationWorkflowWorkerImpl extends AbstractLotWorkflowWorker implements LotVerificationWorkflowWorker {
	
	private static final Logger LOG = Logger
			.getLogger(LotVerificationWorkflowWorkerImpl.class);
	
	@Inject
	private SignerService signerService;
	
	public LotVerificationWorkflowWorkerImpl(WorkflowTO workflow) {
		super(workflow);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW,
			rollbackFor = PersistenceException.class)
	public void processWorkflow() throws PersistenceException {
		try{
			// Both transformations read this model. ConcurrentHashMap rejects null values, so a
			// null emitente on the first document throws here.
			ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<String, Object>();
			// The first document stands for the whole lot, so the lot must hold at least one
			// document.
			NFSeTO nfse = this.lote.getDocumentos().get(0);
			dataModel.put("nfse", nfse);
			dataModel.put("lote", this.lote);
			dataModel.put("emitente",nfse.getEmitente());

			byte[] lotVerificationMessage =  this.transformerService.transformToByteArray(this.lote.getXmlRecibo(), this.getMap(),
					dataModel);
			//ASSINA A MENSAGEM DE CONSULTA DE LOTE
			if(StringUtils.isNotBlank(this.getSignatureTag())){
				// Signing runs on the inner message before it is wrapped. The signature therefore
				// covers the verification message and not the SOAP envelope. A blank tag skips
				// signing and sends the message unsigned.
				lotVerificationMessage = this.signerService.sign(XMLParser.parseByteArray(lotVerificationMessage), this.lote.getEmitente(), this.getSignatureTag());
			}
			//ADICIONA A MENSAGEM AO ENVELOPE SOAP
			byte[] soapMessage = this.transformerService.transformToByteArray(lotVerificationMessage, this.getEnvelopeMap(), dataModel);
			// ENVIA A MENSAGEM DE CONSULTA DE LOTE AO WEBSERVICE
			WebServiceResponse wsResponse = this.webServiceSender.send(soapMessage, this.getUrl(), this.getSoapAction(), MessageType.CONSULTA_LOTE,
					String.valueOf(this.lote.getNumber()),this.lote.getEmitente(),this.fornecedorXsdConfig);
			LOG.info(wsResponse.toString());
			if (wsResponse.isSuccess()) {
				// The double-parse flag and the configured encoding control how the result
				// document is pulled out of the raw response.
				byte[] rawResponse = XMLParser.getResultDocument(wsResponse.getResponse(), this.getReturnXpath(),this.useDoubleParse(),this.fornecedorXsdConfig.getEncoding());
				processCommunicationSuccess(rawResponse, null, LoteStatus.VERIFICATION_SENT,null);
			} else {
				// A response that is not a success sends its raw text to the error handling, and
				// no result is parsed.
				processCommunicationError(wsResponse.getResponseString());
			}
		} catch(CommunicationException e){
			LOG.error(e.getMessage(), e);
			processCommunicationError(e.getMessage());
		} catch(SignatureException e){
			LOG.error(e.getMessage(), e);
			processCommunicationError(e.getMessage());
		}
	}
	
	@Override
	protected Boolean isFinalWorkflow() {
		return Boolean.valueOf(this.fornecedorXsdConfig.getConsultaLote().getWorkflowFinal());
	}
	
	@Override
	protected Boolean useDoubleParse() {
		return Boolean.valueOf(this.fornecedorXsdConfig.getConsultaLote().getParseDuplo());
	}
	
	@Override
	protected String getSignatureTag() {
		return this.fornecedorXsdConfig.getConsultaLote().getTagAssinatura();
	}
	
	
	@Override
	protected String getReturnXpath() {
		return this.fornecedorXsdConfig.getConsultaLote().getXpathRetorno();
	}

	@Override
	protected byte[] getMap() {
		byte[] map;
		try{
			// If the configured encoding name is unsupported, a warning is logged and the platform
			// default charset is used instead. The map bytes may then differ from what the
			// configured encoding would produce.
			map = this.fornecedorXsdConfig.getConsultaLote().getMapa().getBytes(this.fornecedorXsdConfig.getEncoding());
		}catch(UnsupportedEncodingException e){
			LOG.warn(e.getMessage(),e);
			map = this.fornecedorXsdConfig.getConsultaLote().getMapa().getBytes(Charset.defaultCharset());
		}
		return map;
	}
	
	@Override
	protected byte[] getEnvelopeMap() {
		byte[] map;
		try{
			// Same encoding fallback as getMap, applied to the envelope map that wraps the signed
			// message.
			map = this.fornecedorXsdConfig.getConsultaLote().getMapaEnvio().getBytes(this.fornecedorXsdConfig.getEncoding());
		}catch(UnsupportedEncodingException e){
			LOG.warn(e.getMessage(),e);
			map = this.fornecedorXsdConfig.getConsultaLote().getMapaEnvio().getBytes(Charset.defaultCharset());
		}
		return map;
	}
	
	@Override
	protected String getSoapAction() {
		return this.fornecedorXsdConfig.getConsultaLote().getSoapAction();
	}
	
	@Override
	protected String getUrl() {
		// Only PRODUCAO selects the production URL. Any other environment value sends the request
		// to the homologation URL.
		return this.lote.getEmitente().getParametro().getTipoAmbiente().equals(TipoAmbiente.PRODUCAO) ? this.prefeitura
				.getUrlProducaoConsultaLote() : this.prefeitura
				.getUrlHomologacaoConsultaLote();
	}
	
	@Override
	protected byte[] getReturnMap() {
		byte[] map;
		try{
			// Same encoding fallback, applied to the map used for the return message.
			map = this.fornecedorXsdConfig.getConsultaLote().getMapaRetorno().getBytes(this.fornecedorXsdConfig.getEncoding());
		}catch(UnsupportedEncodingException e){
			LOG.warn(e.getMessage(),e);
			map = this.fornecedorXsdConfig.getConsultaLote().getMapaRetorno().getBytes(Charset.defaultCharset());
		}
		return map;
	}
}
