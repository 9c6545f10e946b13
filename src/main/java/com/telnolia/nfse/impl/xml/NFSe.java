/*
 * JAXB binding of the three XPath settings a city configuration gives for reading an issued NFS-e:
 * where the NFS-e is, its number and its verification code. With field access, JAXB fills the
 * fields directly, which is why the class needs getters only. propOrder fixes the element order to
 * the schema's sequence when JAXB writes the type.
 */
package com.telnolia.nfse.impl.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe de Java de anonymous complex type.
 *
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="XpathNFSe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="XpathNumeroNFSe" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="XpathCodigoVerificacao" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "xpathNFSe",
    "xpathNumeroNFSe",
    "xpathCodigoVerificacao"
})
public class NFSe {

    // NFSe has no root element annotation, so it is only read as the NFSe child of
    // FornecedorXsdConfig. The three XPath expressions are applied to the city's answer that
    // authorises a document (lot query or synchronisation), after XpathRetorno has cut it out of
    // the SOAP envelope. They are kept as read and not compiled here.
    @XmlElement(name = "XpathNFSe", required = true)
    protected String xpathNFSe;
    // required=true is recorded in the binding, but unmarshalling without schema validation does
    // not enforce it. A missing element leaves its field null.
    @XmlElement(name = "XpathNumeroNFSe", required = true)
    protected String xpathNumeroNFSe;
    @XmlElement(name = "XpathCodigoVerificacao", required = true)
    protected String xpathCodigoVerificacao;

    // Returned as read, including any whitespace around the expression in the element text.
    public String getXpathNFSe() {
        return xpathNFSe;
    }

    public String getXpathNumeroNFSe() {
        return xpathNumeroNFSe;
    }

    public String getXpathCodigoVerificacao() {
        return xpathCodigoVerificacao;
    }

}
