package com.telnolia.nfse.impl.util;

import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.sped.model.Emitente;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Utilidades envolvendo o documento <code>RPS</code>. 
 * 
 *
 */
public final class RpsUtils {

    /** Log. */
    private static final Logger LOG = Logger.getLogger(RpsUtils.class);
    /** Máscara default do estado. */
    private static final String DEFAULT_STATE_MASK = "00";
    /** Máscara default do serial. */
    private static final String DEFAULT_SERIAL_MASK = "00000";
    /** Máscara default do número do documento. */
    private static final String DEFAULT_NUMBER_MASK = "000000000000000";

    /**
     * Construtor privado.
     */
    private RpsUtils() {

    }

    /**
     * Gera uma chave para se utilizar no banco de dados para identificação do RPS.
     * 
     * @param document
     *            Entrada original
     * @param emitente
     *            emitende a ser considerado para se gerar a chave.
     * @return A chave
     */
    public static String getChave(final Document document, final Emitente emitente) {
        // Left-padded to two digits, so 5 becomes "05". A code longer than two characters makes
        // substring throw.
        String estado = Byte.toString(emitente.getUf().byteValue());
        estado = DEFAULT_STATE_MASK.substring(0, 2 - estado.length()).concat(estado);

        final String cnpj = CNPJFormatter.formatCNPJ(emitente.getCnpj());

        String dataEmissao;
        // Each call runs the XPath query again. A missing date becomes five zeros, the same width
        // as the slice below.
        if (getDataEmissao(document) == null || getDataEmissao(document).isEmpty()) {
            dataEmissao = DEFAULT_SERIAL_MASK;
        } else {
            // Characters 2 to 6 of a yyyy-MM-dd value, that is "yy-MM". The text needs at least 7
            // characters.
            dataEmissao = getDataEmissao(document).substring(2, 7);
        }

        String serie = getSerie(document);
        if (serie == null) {
            // Padded to five characters: "1" becomes "00001". A serie longer than five makes
            // substring throw.
            serie = DEFAULT_SERIAL_MASK;
        } else {
            serie = DEFAULT_SERIAL_MASK.substring(0, 5 - serie.length()).concat(serie);
        }

        String numero = Long.toString(getNumero(document));
        // Padded to 15 digits. A missing number, which is 0, gives fifteen zeros.
        numero = DEFAULT_NUMBER_MASK.substring(0, 15 - numero.length()).concat(numero);

        final StringBuilder stringBuilder = new StringBuilder();
        // Key layout: 2 state + 5 date + formatted cnpj + 5 serie + 15 number. Every part except
        // the cnpj has a fixed width.
        return stringBuilder.append(estado).append(dataEmissao).append(cnpj).append(serie).append(numero).toString();
    }

    /**
     * Obtém a data de emissão do documento.
     * 
     * @param doc
     *            Entrada original
     * @return A data de emissão
     */
    public static String getDataEmissao(final Document doc) {
        Node node;
        String result = null;

        try {
            // Null when the tag is missing or the XPath fails. Only the first match is read.
            node = XPathAPI.selectSingleNode(doc, "*//C/DataEmissao");
            if (node != null) {
                result = node.getTextContent();
            }
        } catch (final TransformerException e) {
            LOG.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Obtém a série do documento.
     * 
     * @param doc
     *            Entrada original.
     * @return A série.
     */
    public static String getSerie(final Document doc) {
        Node node;
        String result = null;

        try {
            // The standard RPS path is tried first. The integration layout is used only when it is
            // absent.
            node = XPathAPI.selectSingleNode(doc, "Rps/InfRps/IdentificacaoRps/Serie");
            if (node == null) {
                // tenta buscar nas tags das integrações
                node = XPathAPI.selectSingleNode(doc, "*//B/Serie", doc);
            }

            if (node != null) {
                result = node.getTextContent();
            }
        } catch (final TransformerException e) {
            LOG.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Obtém o endereço de email dos destinatários.
     * 
     * @param doc
     *            Entrada original.
     * @return Email dos destinatários.
     */
    public static String getAddresseeEmail(final Document doc) {
        // Empty string when the tag is missing or the XPath fails.
        String mail = "";
        try {
            Node node = XPathAPI.selectSingleNode(doc, "*//O/Email", doc);
            if (node != null) {
                mail = node.getTextContent();
            }
        } catch (final TransformerException e) {
            LOG.error(e.getMessage(), e);
        }

        return mail;
    }

    /**
     * Obtém o número do documento/RPS.
     * 
     * @param doc
     *            Entrada original.
     * @return Número do documento/RPS.
     */
    public static Long getNumero(final Document doc) {
        Long numero = 0L;

        try {
            Node node = XPathAPI.selectSingleNode(doc, "Rps/InfRps/IdentificacaoRps/Numero", doc);
            if (node == null) {
                // tenta buscar nas tags das integrações
                node = XPathAPI.selectSingleNode(doc, "*//B/Numero", doc);
            }

            if (node != null) {
                // Non-numeric text, including surrounding whitespace, throws
                // NumberFormatException. It is not caught here and reaches the caller.
                numero = Long.parseLong(node.getTextContent());
            }
        } catch (final TransformerException e) {
            LOG.error(e.getMessage(), e);
        }

        return numero;
    }
}
