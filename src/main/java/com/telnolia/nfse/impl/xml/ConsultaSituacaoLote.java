package com.telnolia.nfse.impl.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p/>
 * Java class for anonymous complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within this class.
 * <p/>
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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"soapAction", "parseDuplo", "xpathRetorno", "xpathProtocolo", "tagAssinatura", "workflowFinal", "mapa", "mapaEnvio", "mapaRetorno"})
public class ConsultaSituacaoLote {

    // JAXB uses field access and writes elements in propOrder sequence. A field missing from
    // propOrder stops the JAXB context from building. Names are case-sensitive and must match the
    // schema.
    @XmlElement(name = "SoapAction", required = false)
    protected String soapAction;
    // required = true shapes only a generated schema. Unmarshalling without validation leaves this
    // null when the element is missing.
    @XmlElement(name = "ParseDuplo", required = true)
    protected String parseDuplo;
    @XmlElement(name = "XpathRetorno", required = true)
    protected String xpathRetorno;
    @XmlElement(name = "XpathProtocolo", required = true)
    protected String xpathProtocolo;
    // Optional in the schema, so it stays null when absent.
    @XmlElement(name = "TagAssinatura", required = false)
    protected String tagAssinatura;
    @XmlElement(name = "WorkflowFinal", required = true)
    protected String workflowFinal;
    @XmlElement(name = "Mapa", required = true)
    protected String mapa;
    @XmlElement(name = "MapaEnvio", required = true)
    protected String mapaEnvio;
    @XmlElement(name = "MapaRetorno", required = true)
    protected String mapaRetorno;

    /**
     * Gets the value of the soapAction property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getSoapAction() {
        // Null when SoapAction is absent from the document.
        return soapAction;
    }

    /**
     * Sets the value of the soapAction property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setSoapAction(final String value) {
        // A null value omits the element when marshalling, which the schema allows.
        this.soapAction = value;
    }

    /**
     * Gets the value of the parseDuplo property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getParseDuplo() {
        // Can be null after unmarshalling despite being required.
        return parseDuplo;
    }

    /**
     * Sets the value of the parseDuplo property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setParseDuplo(final String value) {
        // Setting null omits a required element, so the output no longer matches the schema.
        this.parseDuplo = value;
    }

    /**
     * Gets the value of the xpathRetorno property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getXpathRetorno() {
        return xpathRetorno;
    }

    /**
     * Sets the value of the xpathRetorno property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setXpathRetorno(final String value) {
        this.xpathRetorno = value;
    }

    /**
     * Gets the value of the xpathProtocolo property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getXpathProtocolo() {
        return xpathProtocolo;
    }

    /**
     * Sets the value of the xpathProtocolo property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setXpathProtocolo(final String value) {
        this.xpathProtocolo = value;
    }

    /**
     * Gets the value of the tagAssinatura property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getTagAssinatura() {
        // Null when TagAssinatura is absent.
        return tagAssinatura;
    }

    /**
     * Sets the value of the tagAssinatura property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setTagAssinatura(final String value) {
        this.tagAssinatura = value;
    }

    /**
     * Gets the value of the workflowFinal property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getWorkflowFinal() {
        // Like the other required properties, this reads as null when the element was missing.
        return workflowFinal;
    }

    /**
     * Sets the value of the workflowFinal property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setWorkflowFinal(final String value) {
        this.workflowFinal = value;
    }

    /**
     * Gets the value of the mapa property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getMapa() {
        return mapa;
    }

    /**
     * Sets the value of the mapa property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setMapa(final String value) {
        this.mapa = value;
    }

    /**
     * Gets the value of the mapaEnvio property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getMapaEnvio() {
        return mapaEnvio;
    }

    /**
     * Sets the value of the mapaEnvio property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setMapaEnvio(final String value) {
        this.mapaEnvio = value;
    }

    /**
     * Gets the value of the mapaRetorno property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getMapaRetorno() {
        return mapaRetorno;
    }

    /**
     * Sets the value of the mapaRetorno property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setMapaRetorno(final String value) {
        this.mapaRetorno = value;
    }

}
