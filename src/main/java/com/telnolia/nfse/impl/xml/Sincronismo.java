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
 *         &lt;element name="SoapAction" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ParseDuplo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="XpathRetorno" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="XpathProtocolo" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="TagAssinatura" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="WorkflowFinal" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Mapa" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MapaEnvio" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MapaRetorno" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
    "soapAction",
    "parseDuplo",
    "xpathRetorno",
    "xpathProtocolo",
    "tagAssinatura",
    "workflowFinal",
    "mapa",
    "mapaEnvio",
    "mapaRetorno"
})
public class Sincronismo {

    // Sincronismo has no root element annotation and is only read as the Sincronismo child of
    // FornecedorXsdConfig. Element names must match the stored XML exactly, including case.
    // SoapAction is optional and null when absent.
    @XmlElement(name = "SoapAction", required = false)
    protected String soapAction;
    // Kept as the raw element text. Nothing here parses it into a boolean or validates it.
    @XmlElement(name = "ParseDuplo", required = true)
    protected String parseDuplo;
    // Both XPath strings are kept exactly as read. They are neither compiled nor checked during
    // unmarshalling, so a bad expression goes unnoticed here.
    @XmlElement(name = "XpathRetorno", required = true)
    protected String xpathRetorno;
    @XmlElement(name = "XpathProtocolo", required = true)
    protected String xpathProtocolo;
    // Optional, and null when the element is missing.
    @XmlElement(name = "TagAssinatura", required = false)
    protected String tagAssinatura;
    @XmlElement(name = "WorkflowFinal", required = true)
    protected String workflowFinal;
    // These are marked required to match the schema fragment, but unmarshalling does not enforce
    // that, so each may still be null.
    @XmlElement(name = "Mapa", required = true)
    protected String mapa;
    @XmlElement(name = "MapaEnvio", required = true)
    protected String mapaEnvio;
    // RecepcaoLote shares this element layout as a distinct type, so edits here do not carry over.
    // Renaming a field without updating propOrder makes JAXBContext creation fail.
    @XmlElement(name = "MapaRetorno", required = true)
    protected String mapaRetorno;

    /**
     * Obtém o valor da propriedade soapAction.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSoapAction() {
        return soapAction;
    }

    /**
     * Define o valor da propriedade soapAction.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setSoapAction(final String value) {
        soapAction = value;
    }

    /**
     * Obtém o valor da propriedade parseDuplo.
     *
     * @return possible object is {@link String }
     *
     */
    public String getParseDuplo() {
        return parseDuplo;
    }

    /**
     * Define o valor da propriedade parseDuplo.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setParseDuplo(final String value) {
        parseDuplo = value;
    }

    /**
     * Obtém o valor da propriedade xpathRetorno.
     *
     * @return possible object is {@link String }
     *
     */
    public String getXpathRetorno() {
        return xpathRetorno;
    }

    /**
     * Define o valor da propriedade xpathRetorno.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setXpathRetorno(final String value) {
        xpathRetorno = value;
    }

    /**
     * Obtém o valor da propriedade xpathProtocolo.
     *
     * @return possible object is {@link String }
     *
     */
    public String getXpathProtocolo() {
        return xpathProtocolo;
    }

    /**
     * Define o valor da propriedade xpathProtocolo.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setXpathProtocolo(final String value) {
        xpathProtocolo = value;
    }

    /**
     * Obtém o valor da propriedade tagAssinatura.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTagAssinatura() {
        return tagAssinatura;
    }

    /**
     * Define o valor da propriedade tagAssinatura.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setTagAssinatura(final String value) {
        tagAssinatura = value;
    }

    /**
     * Obtém o valor da propriedade workflowFinal.
     *
     * @return possible object is {@link String }
     *
     */
    public String getWorkflowFinal() {
        return workflowFinal;
    }

    /**
     * Define o valor da propriedade workflowFinal.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setWorkflowFinal(final String value) {
        workflowFinal = value;
    }

    /**
     * Obtém o valor da propriedade mapa.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMapa() {
        return mapa;
    }

    /**
     * Define o valor da propriedade mapa.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setMapa(final String value) {
        mapa = value;
    }

    /**
     * Obtém o valor da propriedade mapaEnvio.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMapaEnvio() {
        return mapaEnvio;
    }

    /**
     * Define o valor da propriedade mapaEnvio.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setMapaEnvio(final String value) {
        mapaEnvio = value;
    }

    /**
     * Obtém o valor da propriedade mapaRetorno.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMapaRetorno() {
        return mapaRetorno;
    }

    /**
     * Define o valor da propriedade mapaRetorno.
     *
     * @param value
     *            allowed object is {@link String }
     *
     */
    public void setMapaRetorno(final String value) {
        mapaRetorno = value;
    }

}
