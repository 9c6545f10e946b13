package com.telnolia.nfse.impl.util;

import com.evbenix.commons.xml.XMLUtils;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumentoAuxiliar;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.TipoIntegracao;
import com.evbenix.sped.model.to.BoletoTO;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilidades envolvendo o documento {@link NFSeTO}.
 * 
 *
 */
public final class NFSeUtils {

    /** Log. */
    private static final Logger LOG = Logger.getLogger(NFSeUtils.class);

    /** Caminho XPath para recuperar os dados gerais dos boletos. */
    private static final String BOLETO_PATH = "*//extendedInfo/documentoAuxiliar/boleto";
    /** Acrônimo febraban. */
    private static final String FEBRABAN = "febraban";
    /** Acrônimo modelo. */
    private static final String MODELO = "modelo";
    /** Acrônimo vias. */
    private static final String VIAS = "vias";
    /** Acrônimo ordem. */
    private static final String ORDEM = "ordem";

    /**
     * Construtor privado.
     */
    private NFSeUtils() {
    }

    /**
     * Preenche o objeto NFSe com todos os dados pertinentes a um RPS.
     * 
     * @param nfse
     *            Documento a ser preenchido
     * @param entryAsByteArray
     *            Dados originais, sem assinatura.
     * @param entryTelnoliaAsByteArray
     *            Dados do layout telnolia.
     * @param entryTotvsAsByteArray
     *            Dados do layout totvs.
     * @param entryAsDocument
     *            #entryAsByteArray em um objeto Document.
     * @param emitente
     *            Emitente ao qual a NFSe se refere
     * @param chave
     *            Chave única do RPS
     * @param signedDocument
     *            Dados completos do RPS, inclusive assinatura.
     * @param fila
     *            Fila para qual o RPS foi enviado.
     * @return <code>NFSeTO</code> preenchida
     */
    public static NFSeTO populateNFSeFromRps(final NFSeTO nfse, final byte[] entryAsByteArray,
            final byte[] entryTelnoliaAsByteArray, final byte[] entryTotvsAsByteArray, final Document entryAsDocument,
            final Emitente emitente, final String chave, final byte[] signedDocument, final Fila fila) {

        // The emitente and its parametro must be non-null. Ambiente and schema come from the
        // emitente's configuration, not from the document.
        nfse.setAmbiente(emitente.getParametro().getTipoAmbiente().getCode());
        nfse.setChave(chave);
        nfse.setDadosEnvio(signedDocument);
        // The signed document is stored both as the data to send and as the extended data.
        nfse.setDadosExtendidos(signedDocument);
        nfse.setDadosOriginais(entryAsByteArray);
        nfse.setDadosTelnoliaOriginais(entryTelnoliaAsByteArray);
        nfse.setDadosTotvsOriginais(entryTotvsAsByteArray);

        try {
            // The whole text must match the pattern. A value with milliseconds or a zone suffix
            // does not parse and falls to the current time below.
            nfse.setDataEmissao(DateUtils.parseDate(RpsUtils.getDataEmissao(entryAsDocument),
                    new String[] {"yyyy-MM-dd'T'HH:mm:ss" }));
        } catch (final ParseException e) {
            nfse.setDataEmissao(new Date());
        }

        nfse.setEmitente(emitente);
        nfse.setDataUltimaAlteracao(new Date());
        // Is 0 when the document has no number.
        nfse.setNumeroDocumento(RpsUtils.getNumero(entryAsDocument));
        // Initial state of a freshly received RPS: nothing printed, no e-mail attempts and no
        // return sent yet.
        nfse.setQuantidadeImpressoes(0);
        nfse.setSerie(RpsUtils.getSerie(entryAsDocument));
        nfse.setStatus(DocumentoStatus.RECEIVED);
        nfse.setStatusSefaz("0");
        nfse.setTipoEnvio('N');
        nfse.setTentativasEmail(0);
        nfse.setTipoIntegracao(TipoIntegracao.ON_LINE);
        nfse.setSchemaXsd(emitente.getParametro().getSchemaPackage());
        nfse.setRetornoEnviado(false);
        nfse.setFila(fila);
        // Is an empty string, never null, when no e-mail tag exists.
        nfse.setEmails(RpsUtils.getAddresseeEmail(entryAsDocument));
        return nfse;
    }

    /**
     * Preenche o objeto NFS-e com todos os dados dos documentos auxiliares/boletos.
     * 
     * @param nfse
     *            Objeto NFS-e
     * @param entryAsDocument
     *            Dados completos do RPS, inclusive assinatura.
     */
    public static void populateNFSeWithAuxiliaryDocument(final NFSeTO nfse, final Document entryAsDocument) {
        // Cleared first so that processing the RPS again on the same NFSe does not keep boletos
        // from an earlier file.
        NFSeUtils.cleanCurrentAuxiliaryDocuments(nfse);
        // Matches boleto elements under extendedInfo/documentoAuxiliar at any depth below a child
        // of the root. No match or a null list adds nothing.
        final NodeList boletos = TypeUtils.xpathNodeList(entryAsDocument, BOLETO_PATH);
        if (boletos != null) {
            final int len = boletos.getLength();
            Node boleto;
            for (int j = 0; j < len; j++) {
                boleto = boletos.item(j);
                nfse.adicionarDocumentoAuxiliar(NFSeUtils.getAuxiliaryDataFromNode(nfse, boleto));
            }
        }
    }

    // ***********************
    // Private methods
    // ***********************

    /**
     * Garante que apenas os documentos auxiliares do arquivo RPS atual estarão na NFS-e.
     * 
     * @param nfse
     *            Objeto nfse.
     */
    private static void cleanCurrentAuxiliaryDocuments(final NFSeTO nfse) {

        // Swapping null for an empty set lets the clear below run. On that empty set, clear() has
        // nothing to remove.
        if (nfse.getDocumentosAuxiliares() == null) {
            final Set<IDocumentoAuxiliar> emptySet = Collections.emptySet();
            nfse.setDocumentosAuxiliares(emptySet);
        }

        nfse.getDocumentosAuxiliares().clear();
    }

    /**
     * Preenche os dados do boleto a partir do nó XML informado.
     * 
     * @param nfse
     *            Objeto nfse.
     * @param boleto
     *            Nó XML com os dados do boleto.
     * @return Dados do boleto
     */
    private static BoletoTO getAuxiliaryDataFromNode(final NFSeTO nfse, final Node boleto) {

        final BoletoTO auxiliaryDocument = new BoletoTO();
        // NumberUtils.toInt gives 0 for a missing or non-numeric child, so absent fields become 0
        // instead of an error. The node must be an Element.
        auxiliaryDocument.setCodigoFebraban(NumberUtils.toInt(TypeUtils.getElementValue((Element) boleto, FEBRABAN)));
        auxiliaryDocument.setModelo(NumberUtils.toInt(TypeUtils.getElementValue((Element) boleto, MODELO)));
        auxiliaryDocument.setNroVias(NumberUtils.toInt(TypeUtils.getElementValue((Element) boleto, VIAS)));
        auxiliaryDocument.setOrdem(NumberUtils.toInt(TypeUtils.getElementValue((Element) boleto, ORDEM)));
        // New boletos always start as not printed.
        auxiliaryDocument.setImpresso(Boolean.FALSE);
        NFSeUtils.defineAuxiliaryData(auxiliaryDocument, nfse, boleto);

        return auxiliaryDocument;
    }

    /**
     * Define a relação Documento Auxiliar e NFS-e
     * 
     * @param auxiliaryDocument
     *            Documento Auxiliar
     * @param nfse
     *            Objeto NFS-e
     * @param boleto
     *            Nó XML com os dados do boleto.
     */
    private static void defineAuxiliaryData(final BoletoTO auxiliaryDocument, final NFSeTO nfse, final Node boleto) {

        auxiliaryDocument.setDocumentoFiscal(nfse);
        try {
            final Document auxiliaryDocumentData = XMLUtils.newDocument();
            // A node from another document must be imported (deep copy) before appending. The
            // boleto subtree is then serialized on its own as a standalone XML.
            auxiliaryDocumentData.appendChild(auxiliaryDocumentData.importNode(boleto, true));
            auxiliaryDocument.setDadosDocumentoAuxiliar(IOUtils.toByteArray(XMLUtils.transform(auxiliaryDocumentData)));
        } catch (final IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Indica se a NFS-e ainda pode ser atualizada, de acordo com o seu status.
     * 
     * @param nfse
     *            Objeto NFS-e
     * @return <code>true</code> se o status não estiver entre os não atualizáveis
     */
    public static boolean isUpdatable(final NFSe nfse) {
        // False when the status is in the non-updatable set.
        return !DocumentoStatus.getNonUpdatableStatus().contains(nfse.getStatus());
    }

}
