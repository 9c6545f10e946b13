package com.telnolia.nfse.api.service;

import com.evbenix.sped.exception.ParseException;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.nfse.impl.model.SignatureType;

import org.w3c.dom.Document;

/**
 * Interface para expor métodos de assinatura de xml
 *
 */
public interface SignerService {

    /**
     * Assina o XML
     *
     * @param xml
     * @return
     */
    byte[] sign(Document xml, Emitente emitente, String tagToSign) throws SignatureException;

    /**
     * Assina o XML. Quando emitente possuir um arquivo de chave/certificado A3 ou A4, deverá utilizar como padrão do método canonicalização INCLUSIVE_WITHOUT_COMMENTS,
     * assinatura no padrão SHA1_WITH_RSA e como flag de assinatura ENVELOPED. Caso ache necessario mudar algum desses parametros utilize este metodo
     *
     * @param xml data
     * @param emitente
     * @param tagToSign Atributo identificador da tag a ser assinada (Geralmente "id" ou "Id")
     * @param parentName Elemento onde a assinatura é colocada
     * @param nodeIndex Qual dos elementos tagToSign é assinado (0 para o primeiro)
     * @return byte[]
     */
    byte[] sign(Document xml, Emitente emitente, String tagToSign, String parentName, int nodeIndex) throws SignatureException;

    /**
     * Hash-based signing throws SignatureException, as the tag-based overloads do.
     */
    byte[] signWithHash(Document xml, Emitente emitente, String nodeName) throws SignatureException;

    /**
     * The cancellation variant can throw ParseException.
     */
    byte[] signWithHashCanc(Document xml, Emitente emitente, String nodeName) throws ParseException;

    /**
     * Mirrors the emitente-only overloads with an explicit SignatureType. tagToSign names the
     * element to sign.
     */
    byte[] sign(SignatureType type, Document xml, Emitente emitente, String tagToSign) throws SignatureException;

    /**
     * Adds the parent element of the signature and the index of the element to sign to the
     * SignatureType overload.
     */
    byte[] sign(SignatureType type, Document xml, Emitente emitente, String tagToSign, String parentName, int nodeIndex) throws SignatureException;
}
