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
 *         &lt;element name="TagAssinatura" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TagAssinaturaIndice" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TagAssinaturaPai" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
    "mapa"
})
public class Lote {

    // Lote has no root element annotation, so it is only read as the Lote child of
    // FornecedorXsdConfig. The three signature tags are optional and stay null when absent.
    // Renaming any field requires the same change in propOrder.
    @XmlElement(name = "TagAssinatura", required = false)
    protected String tagAssinatura;
    @XmlElement(name = "TagAssinaturaIndice", required = false)
    protected String tagAssinaturaIndice;
    @XmlElement(name = "TagAssinaturaPai", required = false)
    protected String tagAssinaturaPai;
    // Only Mapa is required by the schema fragment above. That is not enforced on unmarshalling,
    // so an absent Mapa element still leaves this null.
    @XmlElement(name = "Mapa", required = true)
    protected String mapa;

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

	public String getTagAssinaturaIndice() {
		return tagAssinaturaIndice;
	}

	public void setTagAssinaturaIndice(final String tagAssinaturaIndice) {
		this.tagAssinaturaIndice = tagAssinaturaIndice;
	}

	public String getTagAssinaturaPai() {
		return tagAssinaturaPai;
	}

	public void setTagAssinaturaPai(final String tagAssinaturaPai) {
		this.tagAssinaturaPai = tagAssinaturaPai;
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

}
