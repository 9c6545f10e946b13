/*
 * Sends one queued output document to the EDI webservice and records the result on both the queue
 * entry and the workflow. The entry is found by the workflow's target id. Its message is zipped,
 * Base64-encoded and placed in one of two SOAP templates, which are filled with user, password and
 * CNPJ values from ConfigCache and the issuer's parameters. The result is posted with Commons
 * HttpClient. Any exception while building or posting sets the queue entry to MSG_STATUS_ERROR
 * with the exception message. Otherwise the workflow becomes PROCESSED and the entry
 * MSG_STATUS_PROCESSED. The workflow is saved at the end on both paths.
 */
package com.telnolia.nfse.impl.worker;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.OutputQueue;
import com.evbenix.sped.model.status.QueueStatus;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.persistence.OutputQueueManager;
import com.telnolia.nfse.api.worker.SendToEdiWorkflowWorker;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.to.WorkflowTO;
import com.telnolia.utils.io.ZipUtils;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.tools.codec.Base64Decoder;

/**
 * <p>Worker that sends a queued NFSe document to the EDI webservice.</p>
 */

@Service
@Scope("prototype")
public class SendToEdiWorkflowWorkerImpl extends AbstractWorkflowWorker implements SendToEdiWorkflowWorker {
	
	private static final Logger LOG = Logger
			.getLogger(SendToEdiWorkflowWorkerImpl.class);
	
	/**
	 * Placeholders are filled by position: sender CNPJ, user, decoded password, sender CNPJ again,
	 * EDI document type, then the zipped Base64 message. The String.format arguments in buildSoap
	 * must keep this order.
	 */
	private static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
			"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"+
			"<soap:Body>"+
			"<ns1:sendDocuments xmlns:ns1=\"http://www.edi-provider.example/\">"+
			"<ns1:string>%s</ns1:string>"+
			"<ns1:string0>%s</ns1:string0>"+
			"<ns1:string1>%s</ns1:string1>"+
			"<ns1:string2>%s</ns1:string2>"+
			"<ns1:string3>%s</ns1:string3>"+
			"<ns1:bytes>%s</ns1:bytes>"+
			"</ns1:sendDocuments>"+
			"</soap:Body>"+
			"</soap:Envelope>";
	
	/**
	 * Uses the same first six placeholders as TEMPLATE, adds string4 for the application message
	 * id, and sends string5 empty.
	 */
	private static final String TEMPLATE_ID = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
			"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"+
			"<soap:Body>"+
			"<ns1:sendDocumentsV2 xmlns:ns1=\"http://www.edi-provider.example/\">"+
			"<ns1:string>%s</ns1:string>"+
			"<ns1:string0>%s</ns1:string0>"+
			"<ns1:string1>%s</ns1:string1>"+
			"<ns1:string2>%s</ns1:string2>"+
			"<ns1:string3>%s</ns1:string3>"+
			"<ns1:bytes>%s</ns1:bytes>"+
			"<ns1:string4>%s</ns1:string4>"+
			"<ns1:string5/>"+
			"</ns1:sendDocumentsV2>"+
			"</soap:Body>"+
			"</soap:Envelope>";
	
	@Inject
	private NfseManager nfseManager;
	
	@Inject
	private OutputQueueManager outputQueueManager;
	
	/**
	 * Constructor.
	 * @param workflow Received workflow object.
	 */
	public SendToEdiWorkflowWorkerImpl(WorkflowTO workflow) {
		super(workflow);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW,
			rollbackFor = PersistenceException.class)
	public void processWorkflow() throws PersistenceException {
		// The lookup sits outside the try block. If it throws, the method exits before updating
		// the queue entry or saving the workflow.
		OutputQueue outputQueue = outputQueueManager.findOne(workflow.getTargetid());
		try{
			String soap = this.buildSoap(outputQueue.getOutputQueueDoc().getMessage());
			this.executePost(soap, outputQueue);
			this.processCommunicationSuccess();
			// Reaching this line requires executePost to return without throwing: the service
			// answered with a 2xx status; the response body is not examined.
			this.outputQueueManager.updateStatus(outputQueue, QueueStatus.MSG_STATUS_PROCESSED,null);
		} catch(Exception e){
			// The broad catch handles build errors, HTTP transport errors and the non-2xx
			// IOException from executePost the same way.
			super.processCommunicationError();
			this.outputQueueManager.updateStatus(outputQueue, QueueStatus.MSG_STATUS_ERROR,e.getMessage());
		}
		try {
			// On success the workflow was already saved in processCommunicationSuccess, so here it
			// is saved a second time. A failed save is logged and not rethrown.
			this.workflowManager.save(this.workflow);
		} catch(PersistenceException e){
			LOG.error(e.getMessage(),e);
		}
	}
	

	private void processCommunicationSuccess() {
		Date now = new Date();
		this.workflow.setLastUpdate(now);
		this.workflow.setStatus(WorkflowStatus.PROCESSED);
		// A failed save is only logged, so processWorkflow still marks the queue entry as
		// processed.
		try {
			workflowManager.save(this.workflow);
		} catch(PersistenceException e){
			LOG.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Executes a post through httpclient api
	 * @param soap The soap message to be sended
	 * @param outputQueue 
	 * @throws Exception
	 */
	private void executePost(String soap, OutputQueue outputQueue) throws Exception {
		// The URL is read from ConfigCache on every call, so a configuration change applies to the
		// next send.
		String url = ConfigCache.INSTANCE.getString("EDI_WS_URL");
		PostMethod post = new PostMethod(url);
		HttpClient client = new HttpClient();
		post.addRequestHeader("Content-Type","application/soap+xml;charset=UTF-8");
        RequestEntity entity = new StringRequestEntity(
                soap,
                null,
                null);
        post.setRequestEntity(entity);
        LOG.info("Invocando a operação sendDocuments do webservice: " + url);
        // the password travels in string1 and must not reach the log
        LOG.info("EDI REQUEST: " + soap.replaceAll("<ns1:string1>.*?</ns1:string1>", "<ns1:string1>****</ns1:string1>"));
        int status = client.executeMethod(post);
        // The whole body is read before the connection is released, so it can be logged even when
        // the status is an error.
        byte[] response = IOUtils.toByteArray(post.getResponseBodyAsStream());
        LOG.info("EDI RESPONSE: " + new String(response));
        post.releaseConnection();
        // Any status outside 200–299 throws, for example 500 or a 302 redirect. The message
        // carries the status line.
        if (status < 200 || status >= 300) {
            throw new IOException("EDI recusou o documento: " + post.getStatusLine());
        }
	}
	
	/**
	 * Builds the soap to be sent to edi, pointing user, password etc. 
	 * @param message The document to be sent
	 * @return String The soap
	 * @throws Exception
	 */
	private String buildSoap(byte[] message) throws Exception {
		String user = ConfigCache.INSTANCE.getString("EDI_WS_USER");
		String password = ConfigCache.INSTANCE.getString("EDI_WS_PASSWORD");
		String uniqueId = UUID.randomUUID().toString();
		// The workflow's properties serve as the key that finds the NFSe; its issuer supplies
		// appMsgId.
		NFSe nfse = this.nfseManager.findByEmitenteAndChave(workflow.getEmitente(), workflow.getProperties());
		// appMsgId is read from the NFSe's issuer, while senderCnpj below comes from the
		// workflow's issuer. Both use the same getter.
		String appMsgId = nfse.getEmitente().getParametro().getCnpjEdi();
		String soap = "";
		try {
			String senderCnpj = workflow.getEmitente().getParametro().getCnpjEdi();
			String tipoDocumentoEdi = this.getTipoDocumentoEdi(nfse);
			// The configured password is stored Base64-encoded and is decoded before it goes into
			// string1.
			Base64Decoder decoder = new Base64Decoder(password);
			// A blank appMsgId selects the sendDocuments template. Any other value selects
			// sendDocumentsV2 and passes the value as string4.
			if(StringUtils.isBlank(appMsgId)){
				// The message and the random uniqueId go to ZipUtils.compress, and the result is
				// Base64-encoded. Base64 output is plain ASCII, so building the String with the
				// default charset does not change it.
				soap = String.format(TEMPLATE,senderCnpj, user, decoder.processString(),senderCnpj,tipoDocumentoEdi,new String(Base64.encodeBase64(ZipUtils.compress(message, uniqueId ))));
			} else {
				soap = String.format(TEMPLATE_ID,senderCnpj, user, decoder.processString(),senderCnpj,tipoDocumentoEdi,new String(Base64.encodeBase64(ZipUtils.compress(message, uniqueId ))),appMsgId);
			}
		} catch (IOException ioException) {
			// The error is logged and rethrown, so processWorkflow takes its error path.
			LOG.error("Erro ao criar documento de retorno para o EDI",
					ioException);
			throw ioException;
		}
		return soap;
	}
	
	private String getTipoDocumentoEdi(NFSe nfse){
		String tipoDocumentoEdi = nfse.getEmitente().getParametro().getTipoDocumentoEmissaoEdi();
		// Any cancellation on the NFSe replaces the issue document type with the cancellation
		// document type.
		if(nfse.getCancelamento() != null){
			tipoDocumentoEdi = nfse.getEmitente().getParametro().getTipoDocumentoCancelamentoEdi();
		}
		return tipoDocumentoEdi;
	}
}
