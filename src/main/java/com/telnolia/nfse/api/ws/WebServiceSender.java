/*
 * Sends one message body to a web service operation URL and returns the response, using the issuer
 * and supplier XSD config for the call, and raising CommunicationException on failure.
 */
package com.telnolia.nfse.api.ws;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.status.MessageType;
import com.telnolia.fw.impl.exception.CommunicationException;
import com.telnolia.fw.impl.ws.WebServiceResponse;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;

public interface WebServiceSender {

	WebServiceResponse send(byte[] body, String operationUrl, String action, MessageType messageType, String identifier, Emitente emitente, FornecedorXsdConfig config)
			throws CommunicationException;

}
