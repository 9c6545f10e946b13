package com.telnolia.nfse.api.service;

import com.telnolia.fw.impl.exception.XmlException;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * The byte-array variant declares no checked exception. The Document variant throws XmlException.
 * Both take the FreeMarker template and a data model map.
 */
public interface TransformerService {

    /**
     * Transforma o documento usando o template informado
     *
     * @param xml
     * @return documento transformado como byte[]
     */
    byte[] transformToByteArray(byte[] xml, byte[] template, Map<String, Object> dataModel);

    /**
     * Transforma o documento usando o template informado
     *
     * @param xml
     * @return documento transformado
     */
    Document transformToDocument(byte[] xml, byte[] template, Map<String, Object> dataModel) throws XmlException;

}
