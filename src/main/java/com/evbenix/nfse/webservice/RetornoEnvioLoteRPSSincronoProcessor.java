/*
 * Handles the reply of a synchronous RPS batch send by adding a Situacao element with the text "4"
 * under the returned document's root, then passing the document to the return task of the factory
 * resolved for the issuer.
 */
package com.evbenix.nfse.webservice;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.monitor.RetornoTask;
import com.evbenix.sped.webservice.AbstractWsFactory;
import com.evbenix.sped.webservice.recepcao.RetornoEnvioLoteProcessor;

import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RetornoEnvioLoteRPSSincronoProcessor extends RetornoEnvioLoteProcessor<NFSe> {

	@Override
	public void process(Emitente emitente, int loteNumber, Document document, DAOFactory<NFSe> factory) throws Exception {
		Element elSit = document.createElement("Situacao");
		elSit.setTextContent("4");
		
		document.getDocumentElement().appendChild(elSit);
		
		// The factory is chosen from an "emitente" context, and the issuer must have a parameter
		// with an environment set, since its code and scan flag are read here.
		RetornoTask<IDocumento> retornoTask = AbstractWsFactory
				.getFactory(Collections.singletonMap("emitente", emitente)).getRetornoTask(emitente.getParametro().getTipoAmbiente().getCode(), emitente.getParametro().isScan());
		retornoTask.processReturn(emitente, loteNumber, document);
	}
	
}
