/*
 * Sends an RPS batch to the synchronous reception operation of an NFS-e service, passing
 * RecepcionarLoteRpsSincrono as both of the names the superclass takes, and logs the response.
 */
package com.evbenix.nfse.webservice.recepcao;

import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.ParametroEmitente;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.util.StringUtil;
import com.evbenix.sped.webservice.recepcao.WSRecepcaoLote;

import java.io.IOException;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class WsRecepcaoLoteNFSeSinc extends WSRecepcaoLote {

	private static final Logger LOGGER = Logger.getLogger(WsRecepcaoLoteNFSeSinc.class);

	public WsRecepcaoLoteNFSeSinc(String url, Emitente emitente) {
		super(url, emitente, EnNFSeDocumentType.ALL, "RecepcionarLoteRpsSincrono", "RecepcionarLoteRpsSincrono", Produto.NFSe.getModuleName());
	}

	@Override
	public String sendDocumento(ParametroEmitente parametro, String header, String body, Number number) throws ServiceException, IOException {
		String ret = super.sendDocumento(parametro, header, body, number);

		// The response is parsed as ISO-8859-1 XML only to log it; the unparsed string is what the
		// method returns. getTextContent joins the text of every descendant node, so element tags
		// do not appear in the log.
		Document doc = StringUtil.StringToXmlDocumentISO_8859_1(ret);

		String mensagem = doc.getDocumentElement().getTextContent();

		LOGGER.info("Retorno do webService de recepção de lote " + number + " : " + mensagem);

		return ret;
	}
}
