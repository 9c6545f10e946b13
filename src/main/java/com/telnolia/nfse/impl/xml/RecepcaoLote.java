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
public class RecepcaoLote {

    // RecepcaoLote has no root element annotation and is only read as a child of
    // FornecedorXsdConfig. Element names are case-sensitive and must match the stored XML exactly.
    // SoapAction is optional and null when absent.
    @XmlElement(name = "SoapAction", required = false)
    protected String soapAction;
    // Held as raw text. Nothing here converts it to a boolean or checks its value.
    @XmlElement(name = "ParseDuplo", required = true)
    protected String parseDuplo;
    // Both XPath expressions are stored as given. They are not compiled or checked when the config
    // is unmarshalled, so a malformed expression is not caught here.
    @XmlElement(name = "XpathRetorno", required = true)
    protected String xpathRetorno;
    @XmlElement(name = "XpathProtocolo", required = true)
    protected String xpathProtocolo;
    // Optional like SoapAction, and null when absent.
    @XmlElement(name = "TagAssinatura", required = false)
    protected String tagAssinatura;
    @XmlElement(name = "WorkflowFinal", required = true)
    protected String workflowFinal;
    // required = true mirrors the schema fragment, but unmarshalling does not enforce it, so any
    // of these three may still be null.
    @XmlElement(name = "Mapa", required = true)
    protected String mapa;
    @XmlElement(name = "MapaEnvio", required = true)
    protected String mapaEnvio;
    // Sincronismo has the same element layout but is a separate type, so a change here is not
    // reflected there. Keep propOrder in step with any renamed field, or context creation fails.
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
