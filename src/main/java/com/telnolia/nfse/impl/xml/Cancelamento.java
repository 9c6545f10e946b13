package com.telnolia.nfse.impl.xml;

import com.telnolia.nfse.impl.model.SignatureType;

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
 *         &lt;element name="TagAssinaturaCancelamento" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TipoAssinaturaCancelamento" minOccurs="0"/>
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
@XmlType(name = "", propOrder = {"soapAction", "parseDuplo", "xpathRetorno", "xpathProtocolo", "tagAssinatura", "tagAssinaturaCancelamento", "tipoAssinaturaCancelamento", "workflowFinal", "mapa", "mapaEnvio", "mapaRetorno"})
public class Cancelamento {

    // JAXB binds through these fields, not the accessors, and writes them in propOrder sequence. A
    // field added without a propOrder entry stops the JAXB context from building. Element names
    // are case-sensitive and keep the schema's capitals.
    @XmlElement(name = "SoapAction", required = false)
    protected String soapAction;
    // required = true only shapes a generated schema. Unless the unmarshaller validates against a
    // schema, a document without this element leaves the field null.
    @XmlElement(name = "ParseDuplo", required = true)
    protected String parseDuplo;
    @XmlElement(name = "XpathRetorno", required = true)
    protected String xpathRetorno;
    @XmlElement(name = "XpathProtocolo", required = true)
    protected String xpathProtocolo;
    // Optional in the schema, so this stays null when the element is absent.
    @XmlElement(name = "TagAssinatura", required = false)
    protected String tagAssinatura;
    // Optional as well, so this is null when the element is absent.
    @XmlElement(name = "TagAssinaturaCancelamento", required = false)
    protected String tagAssinaturaCancelamento;
    // The only field not bound as a string. Its text is converted through the SignatureType
    // mapping, and the schema fragment above gives it no type.
    @XmlElement(name = "TipoAssinaturaCancelamento", required = false)
    protected SignatureType tipoAssinaturaCancelamento;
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
        // A null value omits the element when marshalling, which the schema allows here.
        this.soapAction = value;
    }

    /**
     * Gets the value of the parseDuplo property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getParseDuplo() {
        // Can be null after unmarshalling despite being required, since JAXB does not enforce
        // required without validation.
        return parseDuplo;
    }

    /**
     * Sets the value of the parseDuplo property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setParseDuplo(final String value) {
        // Setting null omits the element when marshalling, and the result no longer matches the
        // schema.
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
     * Gets the value of the tagAssinaturaCancelamento property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getTagAssinaturaCancelamento() {
        return tagAssinaturaCancelamento;
    }

    /**
     * Sets the value of the tagAssinaturaCancelamento property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public void setTagAssinaturaCancelamento(final String value) {
        this.tagAssinaturaCancelamento = value;
    }

    /**
     * Gets the value of the tipoAssinaturaCancelamento property.
     * <p/>
     * <p/>
     * {@link SignatureType }
     */
    public SignatureType getTipoAssinaturaCancelamento() {
        // Null when TipoAssinaturaCancelamento is absent.
        return tipoAssinaturaCancelamento;
    }

    /**
     * Sets the value of the tipoAssinaturaCancelamento property.
     * <p/>
     * <p/>
     * {@link SignatureType }
     */
    public void setTipoAssinaturaCancelamento(final SignatureType value) {
        this.tipoAssinaturaCancelamento = value;
    }

    /**
     * Gets the value of the workflowFinal property.
     * <p/>
     * <p/>
     * {@link String }
     */
    public String getWorkflowFinal() {
        // Subject to the same null rule as the other required properties.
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
