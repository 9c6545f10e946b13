package com.telnolia.nfse.impl.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Generic class to control and manager XSD Fornecedor configuration attributes.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "encoding",
    "soapVersion",
    "useCommonsSSL",
    "timeout",
    "rps",
    "nfSe",
    "lote",
    "recepcaoLote",
    "consultaSituacaoLote",
    "consultaLote",
    "cancelamento",
    "sincronismo"
})
@XmlRootElement(name = "FornecedorXsdConfig")
public class FornecedorXsdConfig {
	// These expressions match on local name only, so they find the element at any depth whatever
	// namespace or prefix the response uses.
	public static final String XPATH_CODIGO_RETORNO = "//*[local-name()='CodigoRetorno']";
	public static final String XPATH_MENSAGEM_RETORNO = "//*[local-name()='MensagemRetorno']";
	public static final String XPATH_MENSAGEM_ADICIONAL = "//*[local-name()='MensagemAdicional']";
	public static final String XPATH_CODIGO_ERRO_RETORNO_ORIGINAL = "//*[local-name()='CodigoErroRetornoOriginal']";
	public static final String BREAK_LINE_CHAR = "#";
	
    // With FIELD access JAXB binds these fields directly, and the getters and setters play no part
    // in the XML. Every field name must also appear in propOrder above, which fixes the element
    // order on output. A mismatch makes JAXBContext creation fail. required = true only shapes a
    // generated schema. The factory's unmarshaller has no schema set, so a missing element just
    // leaves the field null.
    @XmlElement(name = "Encoding",required = true)
    protected String encoding;
    @XmlElement(name = "SoapVersion", required = true)
    protected String soapVersion;
    @XmlElement(name = "UseCommonsSSL", required = true)
    protected String useCommonsSSL;
    // Boxed, so an absent Timeout element stays null rather than becoming 0.
    @XmlElement(name = "Timeout", required = true)
    protected Integer timeout;
    // Each nested section is its own anonymous type. A missing section leaves this reference null,
    // so code reading it through the getters must expect null.
    @XmlElement(name = "Rps", required = true)
    protected Rps rps;
    @XmlElement(name = "NFSe", required = true)
    protected NFSe nfSe;
    @XmlElement(name = "Lote", required = true)
    protected Lote lote;
    @XmlElement(name = "RecepcaoLote", required = true)
    protected RecepcaoLote recepcaoLote;
    @XmlElement(name = "ConsultaSituacaoLote", required = true)
    protected ConsultaSituacaoLote consultaSituacaoLote;
    @XmlElement(name = "ConsultaLote", required = true)
    protected ConsultaLote consultaLote;
    @XmlElement(name = "Cancelamento", required = true)
    protected Cancelamento cancelamento;
    @XmlElement(name = "Sincronismo", required = true)
    protected Sincronismo sincronismo;
    // Read from the id attribute of the root element. Attributes are not listed in propOrder.
    @XmlAttribute(name = "id")
    protected Integer id;

    /**
     * Obtém o valor da propriedade encoding.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Define o valor da propriedade encoding.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setEncoding(String value) {
        this.encoding = value;
    }

    /**
     * Obtém o valor da propriedade rps.
     * 
     * @return possible object is {@link Rps }
     * 
     */
    public Rps getRps() {
        return rps;
    }

    /**
     * Define o valor da propriedade rps.
     * 
     * @param value
     *     allowed object is {@link Rps }
     * 
     */
    public void setRps(Rps value) {
        this.rps = value;
    }

    /**
     * Obtém o valor da propriedade nfSe.
     * 
     * @return possible object is {@link NFSe }
     * 
     */
    public NFSe getNFSe() {
        return nfSe;
    }

    /**
     * Define o valor da propriedade nfSe.
     * 
     * @param value
     *     allowed object is {@link NFSe }
     * 
     */
    public void setNFSe(NFSe value) {
        this.nfSe = value;
    }

    /**
     * Obtém o valor da propriedade lote.
     * 
     * @return possible object is {@link Lote }
     * 
     */
    public Lote getLote() {
        return lote;
    }

    /**
     * Define o valor da propriedade lote.
     * 
     * @param value
     *     allowed object is {@link Lote }
     * 
     */
    public void setLote(Lote value) {
        this.lote = value;
    }

    /**
     * Obtém o valor da propriedade recepcaoLote.
     * 
     * @return possible object is {@link RecepcaoLote }
     * 
     */
    public RecepcaoLote getRecepcaoLote() {
        return recepcaoLote;
    }

    /**
     * Define o valor da propriedade recepcaoLote.
     * 
     * @param value
     *     allowed object is {@link RecepcaoLote }
     * 
     */
    public void setRecepcaoLote(RecepcaoLote value) {
        this.recepcaoLote = value;
    }

    /**
     * Obtém o valor da propriedade consultaSituacaoLote.
     * 
     * @return possible object is {@link ConsultaSituacaoLote }
     * 
     */
    public ConsultaSituacaoLote getConsultaSituacaoLote() {
        return consultaSituacaoLote;
    }

    /**
     * Define o valor da propriedade consultaSituacaoLote.
     * 
     * @param value
     *     allowed object is
     *     {@link ConsultaSituacaoLote }
     * 
     */
    public void setConsultaSituacaoLote(ConsultaSituacaoLote value) {
        this.consultaSituacaoLote = value;
    }

    /**
     * Obtém o valor da propriedade consultaLote.
     * 
     * @return possible object is {@link ConsultaLote }
     * 
     */
    public ConsultaLote getConsultaLote() {
        return consultaLote;
    }

    /**
     * Define o valor da propriedade consultaLote.
     * 
     * @param value
     *     allowed object is {@link ConsultaLote }
     * 
     */
    public void setConsultaLote(ConsultaLote value) {
        this.consultaLote = value;
    }

    /**
     * Obtém o valor da propriedade cancelamento.
     * 
     * @return possible object is {@link Cancelamento }
     * 
     */
    public Cancelamento getCancelamento() {
        return cancelamento;
    }

    /**
     * Define o valor da propriedade cancelamento.
     * 
     * @param value
     *     allowed object is {@link Cancelamento }
     * 
     */
    public void setCancelamento(Cancelamento value) {
        this.cancelamento = value;
    }

    /**
     * Obtém o valor da propriedade sincronismo.
     * 
     * @return possible object is {@link Sincronismo }
     * 
     */
    public Sincronismo getSincronismo() {
        return sincronismo;
    }

    /**
     * Define o valor da propriedade sincronismo.
     * 
     * @param value
     *     allowed object is {@link Sincronismo }
     * 
     */
    public void setSincronismo(Sincronismo value) {
        this.sincronismo = value;
    }

    /**
     * Obtém o valor da propriedade id.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getId() {
        return id;
    }

    // Raw element text. Nothing here checks it against a known SOAP version.
    public String getSoapVersion() {
		return soapVersion;
	}

	public void setSoapVersion(String soapVersion) {
		this.soapVersion = soapVersion;
	}

	// Raw element text. Nothing here converts it to a boolean.
	public String getUseCommonsSSL() {
		return useCommonsSSL;
	}

	public void setUseCommonsSSL(String useCommonsSSL) {
		this.useCommonsSSL = useCommonsSSL;
	}

	// Reads and writes the same field as getNFSe and setNFSe. With field access, neither pair
	// affects the XML binding.
	public NFSe getNfSe() {
		return nfSe;
	}

	public void setNfSe(NFSe nfSe) {
		this.nfSe = nfSe;
	}

	/**
     * Define o valor da propriedade id.
     * 
     * @param value
     *     allowed object is {@link Integer }
     * 
     */
    public void setId(Integer value) {
        this.id = value;
    }

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
    
}
