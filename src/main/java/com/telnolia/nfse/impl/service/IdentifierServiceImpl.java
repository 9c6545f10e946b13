/*
 * Decides whether an incoming message should go through a map by finding the FornecedorXsd that
 * applies to it and returning its usemap flag. XML entries are resolved by message type. NFSe
 * types look up the supplier from the RPS document. Cancellation types first find the Emitente in
 * the cancel document and then look the supplier up by its city code. Any entry that is not XML is
 * decoded as text and looked up from that text.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.status.QueueMessageType;
import com.evbenix.sped.util.XMLUtil;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.persistence.EmitenteManager;
import com.telnolia.nfse.api.persistence.FornecedorXsdManager;
import com.telnolia.nfse.api.service.IdentifierService;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Classe de serviço para identificar a qual processo deve ser encaminhada a mensagem.
 */
@Component
public class IdentifierServiceImpl implements IdentifierService {

    private static final Logger LOG = Logger
            .getLogger(IdentifierServiceImpl.class);

    @Inject
    private FornecedorXsdManager fornecedorXsdManager;

    @Inject
    private EmitenteManager emitenteManager;

    @Override
    public Boolean routeToMap(final Entry entry) {

        // Starts as an empty FornecedorXsd, so an XML entry whose type matches none of the listed
        // NFSe or cancel codes returns the usemap value of this fresh object.
        FornecedorXsd fornecedorXsd = new FornecedorXsd();
        byte[] entryAsByteArray = entry.getEntryDoc().getMessage();

        // The extension check ignores case, so "XML" and "xml" both take the XML branch.
        if ("xml".equalsIgnoreCase(entry
                .getExtension())) {

            if (QueueMessageType.MSG_TYPE_NFSE.getCode().equals(entry.getType())
                    || QueueMessageType.MSG_TYPE_NFSE_TELNOLIA.getCode().equals(
                            entry.getType())
                    || QueueMessageType.MSG_TYPE_NFSE_TOTVS.getCode().equals(
                            entry.getType())) {

                fornecedorXsd = fornecedorXsdManager.findFromRps(XMLParser
                        .parseByteArray(entryAsByteArray));

            } else if (QueueMessageType.MSG_TYPE_NFSE_CANCEL.getCode().equals(
                    entry.getType())
                    || QueueMessageType.MSG_TYPE_NFSE_CANCEL_TELNOLIA.getCode()
                            .equals(entry.getType())
                    || QueueMessageType.MSG_TYPE_NFSE_CANCEL_TOTVS.getCode()
                            .equals(entry.getType())) {

                Emitente emitente = emitenteManager.findFromCancel(XMLParser
                        .parseByteArray(entryAsByteArray));
                fornecedorXsd = this.findFornecedorXsdByEmitente(emitente);
            }
        } else {
            fornecedorXsd = findFornecedorXsdByTxt(entryAsByteArray);
        }
        return fornecedorXsd.getUsemap();
    }

    @Override
    public Boolean routeToMap(final Emitente emitente) {

        // Shortcut for callers that already hold the Emitente; the answer depends only on its city
        // code.
        FornecedorXsd fornecedorXsd = findFornecedorXsdByEmitente(emitente);
        return fornecedorXsd.getUsemap();
    }

    /**
     * Método para localizar o FornecedorXsd através do município do emitente.
     * 
     * @param emitente
     *            Emitente.
     * @return FornecedorXsd Objeto que representa a entidade FornecedorXSD.
     */
    private FornecedorXsd findFornecedorXsdByEmitente(final Emitente emitente) {

        return fornecedorXsdManager.findByCityCode(emitente.getCodigoMunicipio());
    }

    /**
     * Localiza o Fornecedor XSD através do TXT.
     * 
     * @param entryAsByteArray
     *            Conteúdo do TXT em um array de bytes.
     * @return {@link FornecedorXsd}
     */
    private FornecedorXsd findFornecedorXsdByTxt(final byte[] entryAsByteArray) {

        FornecedorXsd fornecedorXsd;
        try {
            // Decodes the bytes with the encoding that XMLUtil guesses from the content. If the
            // JVM does not support that encoding name, the String constructor throws and the catch
            // retries with the platform default charset.
            fornecedorXsd = fornecedorXsdManager.findFromTxt(new String(
                    entryAsByteArray, XMLUtil.guessEncoding(entryAsByteArray)));
        } catch (UnsupportedEncodingException e) {
            // The failure is only logged as a warning, because the lookup is still attempted with
            // the fallback charset.
            LOG.warn(e.getMessage(), e);
            fornecedorXsd = fornecedorXsdManager.findFromTxt(new String(
                    entryAsByteArray, Charset.defaultCharset()));
        }
        return fornecedorXsd;
    }
}
