/*
 * Builds the SOAP request for querying the status of an RPS batch on an NFS-e web service, passing
 * the superclass a fixed document type, product and module name along with a URL and issuer. The
 * three constructors differ only in whether the operation and service names default to
 * ConsultarSituacaoLoteRps and NfseWSService. getBody returns a template with positional format
 * specifiers rather than concrete values, and getXmlNsBody supplies its namespace.
 */
package com.evbenix.nfse.webservice.recepcao;

import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.webservice.consultalote.WSRetRecepcao;

public class WSRetRecepcaoNFSe extends WSRetRecepcao {

    public WSRetRecepcaoNFSe(String url, Emitente emitente) {
        super(url, emitente, EnNFSeDocumentType.ALL,
                Produto.NFSe, "NfseWSService", "ConsultarSituacaoLoteRps",
                Produto.NFSe.getModuleName());
    }

    public WSRetRecepcaoNFSe(String url, Emitente emitente, String operationName) {
        super(url, emitente, EnNFSeDocumentType.ALL,
                Produto.NFSe, "NfseWSService", operationName,
                Produto.NFSe.getModuleName());
    }

    public WSRetRecepcaoNFSe(String url, Emitente emitente, String operationName, String serviceName) {
        super(url, emitente, EnNFSeDocumentType.ALL,
                Produto.NFSe, serviceName, operationName,
                Produto.NFSe.getModuleName());
    }

    protected String getBody() {

        StringBuilder sb = new StringBuilder();
        sb.append("<ConsultarSituacaoLoteRpsEnvio xmlns=\"" + getXmlNsBody() + "\" >");
        sb.append("<Prestador>");
        // Protocolo takes the third positional argument, Cnpj the fourth and InscricaoMunicipal
        // the fifth; the first two are never referenced, but whatever formats this template must
        // still supply at least five arguments, or Java's formatter throws
        // MissingFormatArgumentException.
        sb.append("<Cnpj>%4$s</Cnpj>");
        sb.append("<InscricaoMunicipal>%5$s</InscricaoMunicipal>");
        sb.append("</Prestador>");
        sb.append("<Protocolo>%3$s</Protocolo>");
        sb.append("</ConsultarSituacaoLoteRpsEnvio>");

        return sb.toString();
    }

    protected String getXmlNsBody() {
        return "http://www.abrasf.org.br/nfse.xsd";
    }

}
