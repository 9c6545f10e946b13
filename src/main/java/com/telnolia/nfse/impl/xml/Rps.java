/*
 * JAXB binding of a city configuration's RPS settings: the FreeMarker map that builds the city's
 * RPS, the line break text, and where and how the RPS is signed. Only Mapa is required; the other
 * five are optional and stay null when absent. With field access, JAXB fills the fields directly
 * and callers only read them. propOrder follows the schema's sequence for the order JAXB writes
 * them in.
 */
package com.telnolia.nfse.impl.xml;

import com.telnolia.nfse.impl.model.SignatureType;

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
 *         &lt;element name="TagAssinatura" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TagAssinaturaIndice" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TagAssinaturaPai" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TipoAssinatura" minOccurs="0"/>
 *         &lt;element name="QuebraLinha" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Mapa" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "tagAssinatura",
    "tagAssinaturaIndice",
    "tagAssinaturaPai",
    "tipoAssinatura",
    "quebraLinha",
    "mapa"
})
public class Rps {

    // Rps has no root element annotation, so it is only read as the Rps child of
    // FornecedorXsdConfig. The signature tags name the element signed (its Id is referenced), the
    // element the Signature goes into and which of the signed elements to take; all stay null
    // when absent, and a blank TagAssinatura leaves the city's RPS unsigned.
    @XmlElement(name = "TagAssinatura", required = false)
    protected String tagAssinatura;
    // Kept as a string exactly as written; nothing here checks that it is a number.
    @XmlElement(name = "TagAssinaturaIndice", required = false)
    protected String tagAssinaturaIndice;
    // May name a different element from TagAssinatura, since the Signature goes into this parent
    // rather than into the signed element.
    @XmlElement(name = "TagAssinaturaPai", required = false)
    protected String tagAssinaturaPai;
    // Converted through the SignatureType mapping: RSA_SHA1, RSA_SHA1_HASH or RSA_SHA1_HASH_CANC.
    @XmlElement(name = "TipoAssinatura", required = false)
    protected SignatureType tipoAssinatura;
    // The text that replaces each line break mark ('#') of the unified layout, through
    // QuebraLinhaUtil in the map's data model.
    @XmlElement(name = "QuebraLinha", required = false)
    protected String quebraLinha;
    // The FreeMarker template that turns the unified RPS into the city's RPS.
    @XmlElement(name = "Mapa", required = true)
    protected String mapa;

    // The signing settings are handed out as read, with no defaults filled in here.
    public String getTagAssinatura() {
        return tagAssinatura;
    }

    public String getTagAssinaturaIndice() {
        return tagAssinaturaIndice;
    }

    public String getTagAssinaturaPai() {
        return tagAssinaturaPai;
    }

    // Null when TipoAssinatura is absent. Otherwise it holds the constant that the SignatureType
    // mapping produced.
    public SignatureType getTipoAssinatura() {
        return tipoAssinatura;
    }

    public String getQuebraLinha() {
        return quebraLinha;
    }

    // Never null after reading a valid configuration, because Mapa is the one required element of
    // the sequence.
    public String getMapa() {
        return mapa;
    }

}
