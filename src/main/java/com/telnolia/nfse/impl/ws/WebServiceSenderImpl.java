/*
 * Posts a SOAP request through commons-httpclient and records both directions of the exchange.
 * send stores the outgoing bytes as an IN SefazMessageTO and builds a POST whose headers follow
 * the configured SOAP version. It lets HttpConnectionProvider set the host, HTTPS and proxy,
 * executes the request and copies the body, status code and status line into a WebServiceResponse.
 * The reply is then stored as OUT. createSefazMessage fills each record with the emitter's
 * municipality and schema package and only logs failed saves.
 */
package com.telnolia.nfse.impl.ws;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.status.FlowType;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.model.to.SefazMessageTO;
import com.telnolia.fw.impl.exception.CommunicationException;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.ws.WebServiceResponse;
import com.telnolia.nfse.api.persistence.MunicipioManager;
import com.telnolia.nfse.api.persistence.SefazMessageManager;
import com.telnolia.nfse.api.ws.WebServiceSender;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

import javax.inject.Inject;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class WebServiceSenderImpl implements WebServiceSender {

    private static final Logger LOG = Logger.getLogger(WebServiceSenderImpl.class);
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String SOAP_VERSION_1_2 = "1.2";
    private static final String SOAP_VERSION_1_1 = "1.1";
        
    @Inject
    private SefazMessageManager sefazMessageManager;

    @Inject
    private MunicipioManager municipioManager;

    @Inject
    private HttpConnectionProvider httpConnectionProvider;

    public WebServiceSenderImpl() {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // An empty key manager array means this context offers no client certificate, and null
            // trust managers make JSSE use its default trust store. setDefault then changes the
            // default SSL context for the whole process.
            ctx.init(new KeyManager[0], null, new SecureRandom());
            SSLContext.setDefault(ctx);

        } catch (NoSuchAlgorithmException e) {
            LOG.error(e.getMessage(), e);
        } catch (KeyManagementException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    @Override
    public WebServiceResponse send(final byte[] message, final String url, final String action, final MessageType messageType,
                               final String identifier, final Emitente emitente, final FornecedorXsdConfig fornecedorXsdConfig) throws CommunicationException {
        // A new client is made for each call, so host and proxy settings from one send do not
        // carry into the next.
        HttpClient httpClient = new HttpClient();
        PostMethod method = null;

        WebServiceResponse response = new WebServiceResponse();
        
        // This is recorded before the request, so the outgoing message is stored even if the call
        // later fails.
        createSefazMessage(message, url, messageType, identifier, emitente, FlowType.IN);
        
        try {
            method = new PostMethod(url);
            
            // SOAP 1.1 carries the action in a separate SOAPAction header, while 1.2 puts it in
            // the content type. Any other version string sends no Content-Type header.
            if (SOAP_VERSION_1_1.equals(fornecedorXsdConfig.getSoapVersion())) {
                method.addRequestHeader(CONTENT_TYPE, "text/xml;charset=UTF-8");
                method.addRequestHeader("SOAPAction", action);
                
            } else if (SOAP_VERSION_1_2.equals(fornecedorXsdConfig.getSoapVersion())) {
                method.addRequestHeader(CONTENT_TYPE, "application/soap+xml;charset=UTF-8;action=\"" + action + "\"");
            }

            // This allows up to two retries, and false means a request whose body was already sent
            // is not resent.
            method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(2, false));
            method.setRequestEntity(new ByteArrayRequestEntity(message));
            
            final Boolean useCommonsSsl = Boolean.valueOf(fornecedorXsdConfig.getUseCommonsSSL());
            // This must run before executeMethod, since it sets the client's host configuration.
            httpConnectionProvider.configureHttpClient(httpClient, url, emitente, useCommonsSsl);
            
            // One timeout value bounds both opening the connection and each wait for socket data.
            httpClient.getParams().setParameter("http.socket.timeout", fornecedorXsdConfig.getTimeout());
            httpClient.getParams().setParameter("http.connection.timeout", fornecedorXsdConfig.getTimeout());
            
            httpClient.executeMethod(method);
            
            // The body is read here, before the finally block releases the connection.
            response.setResponse(method.getResponseBody());
            response.setResponseCode(method.getStatusCode());
            response.setResponseString(method.getStatusLine().toString());
            
        } catch (IOException e) {
            // On failure no OUT record is written, and the connection is still released below.
            throw new CommunicationException(e.getMessage(), e);
        } finally {
            if (method != null) {
                method.releaseConnection();
            }
        }
        
        // Non-2xx statuses are not treated as errors here; the caller has to inspect the response
        // code.
        createSefazMessage(response.getResponse(), url, messageType, identifier, emitente, FlowType.OUT);

        return response;
    }
    
    private void createSefazMessage(final byte[] message, String url, MessageType messageType,
            String identifier, Emitente emitente, FlowType flowType) {
        
        SefazMessageTO sefazMessage = new SefazMessageTO();
        
        sefazMessage.setCommunicationDate(new Date());
        sefazMessage.setContent(message);
        sefazMessage.setEmitente(emitente);
        sefazMessage.setFlowType(flowType);
        sefazMessage.setMessageId(identifier);
        sefazMessage.setMessageType(messageType);
        sefazMessage.setUrl(url);
        // A null emitente or a null parametro throws here, before anything is saved.
        sefazMessage.setMunicipio(municipioManager.findOne(emitente.getCodigoMunicipio()));
        sefazMessage.setXsd(emitente.getParametro().getSchemaPackage());
        
        try {
            sefazMessageManager.save(sefazMessage);
            
        } catch (PersistenceException e) {
            // A failed save is only logged, so a persistence problem never aborts the web service
            // call.
            LOG.error(e.getMessage(), e);
        }
    }
}
