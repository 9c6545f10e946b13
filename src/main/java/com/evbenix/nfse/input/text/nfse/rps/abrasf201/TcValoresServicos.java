/*
 * Builds the Valores block of service amounts and the IssRetido element from a positional string
 * array, inserts both at the start of the target parent, and copies each into the extended
 * document. Flags fixed at construction decide whether missing values become "0.00", whether zero
 * amounts lose their tag, and whether Aliquota is scaled by 100. createElement applies the null
 * and zero rules to every amount, and createElementAliquota adds the scaling on top of it.
 * isChildOf selects the parent by the configured node name.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

import com.evbenix.sped.input.text.types.intf.DependentType;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcValoresServicos implements DependentType{

    /**
     * Each flag is final and set only by a constructor; a constructor without an argument for a
     * flag uses true for tag removal and false for the other two.
     */
    private final boolean removeTagWhenValueIsZero;
    private final boolean useZeroWhenNull;
    private final boolean multiplyAliquota;

    private final String parentNode;
    
    public TcValoresServicos() {
        this.removeTagWhenValueIsZero = true;
        this.useZeroWhenNull = false;
        this.multiplyAliquota = false;
        // This default parent name matches the Servico element that TcDadosServico creates.
        parentNode = "Servico";
    }

    public TcValoresServicos(String parentNode) {
        this.removeTagWhenValueIsZero = true;
        this.useZeroWhenNull = false;
        this.multiplyAliquota = false;
        this.parentNode = parentNode;
    }
    
    public TcValoresServicos(boolean removeTagWhenValueIsZero, String parentNode) {
        this.removeTagWhenValueIsZero = removeTagWhenValueIsZero;
        this.useZeroWhenNull = false;
        this.multiplyAliquota = false;
        this.parentNode = parentNode;
    }

    public TcValoresServicos(boolean removeTagWhenValueIsZero, boolean multiplyAliquota, String parentNode) {
        this.removeTagWhenValueIsZero = removeTagWhenValueIsZero;
        this.useZeroWhenNull = false;
        this.multiplyAliquota = multiplyAliquota;
        this.parentNode = parentNode;
    }

    public TcValoresServicos(boolean removeTagWhenValueIsZero, boolean useZeroWhenNull, boolean multiplyAliquota, String parentNode) {
        this.removeTagWhenValueIsZero = removeTagWhenValueIsZero;
        this.useZeroWhenNull = useZeroWhenNull;
        this.multiplyAliquota = multiplyAliquota;
        this.parentNode = parentNode;
    }
    
    /**
     * Returns null when the tag must be left out. With the default flags, a missing index or a
     * null yields null, "" yields an empty tag, "0" yields null, and "150.00" yields a tag with
     * that text; with useZeroWhenNull on, a missing value becomes "0.00", which is dropped again
     * if tag removal is also on.
     */
    protected Element createElement(String name, Document document, String[] values, int index) {
        
        String valor = null;

        if (values != null && values.length > index) {
            valor = values[index];
        }

        if (useZeroWhenNull) {
            if (valor == null || (valor != null && valor.trim().isEmpty())) {
                valor = "0.00";
            }
        }

        Element element = document.createElement(name);
        element.setTextContent(valor);

        // Without zero filling, a null value means no tag, so the element created above is
        // discarded.
        if (!useZeroWhenNull && valor == null) {
            element = null;
        }

        // Any numeric zero, such as "0" or "0.00", removes the tag; blank text is kept. Other text
        // that Double cannot parse throws NumberFormatException.
        if (removeTagWhenValueIsZero && valor != null && !valor.trim().isEmpty() && Double.valueOf(valor) == 0) {
            element = null;
        }

        return element;
    }
    
    /**
     * Scaling runs only on a kept, non-blank element, so the zero check sees the unscaled text.
     * For example "0.05" becomes BigDecimal 5.00 and is written through Double.toString as "5.0".
     */
    protected Element createElementAliquota(String name, Document document, String[] values, int index) {

        Element element = createElement(name, document, values, index);

        if (element != null && multiplyAliquota && !element.getTextContent().trim().isEmpty()) {
            BigDecimal valor = new BigDecimal(element.getTextContent());
            valor = valor.multiply(new BigDecimal(100));
            
            element.setTextContent(Double.toString(valor.doubleValue()));
        }
        
        return element;

    }
    
    /**
     * Children of Valores are appended in the order below, reading indices 0 to 6, then 10, 8, 12,
     * 14 and 15; each one is skipped when createElement returns null.
     */
    @Override
    public Node[] genNodes(Node parent, Node extendedParent, Document document, Document extendedDocument, String... values) {
        
        if (values != null && values.length > 7 && values[7] != null && !values[7].trim().isEmpty()) {
            Element elIssRetido = document.createElement("IssRetido");
            elIssRetido.setTextContent(values[7]);
            
            // Inserting before the first child puts IssRetido at the start of the parent; when the
            // parent has no children, insertBefore with a null reference appends instead.
            parent.insertBefore(elIssRetido, parent.getFirstChild());
            
            Node elIssRetidoEx = extendedDocument.importNode(elIssRetido, true);
            extendedParent.insertBefore(elIssRetidoEx, extendedParent.getFirstChild());
        }
        
        Element elValores = document.createElement("Valores");
        
        Element elValorServicos = createElement("ValorServicos", document, values, 0);
        if (elValorServicos != null) {
            elValores.appendChild(elValorServicos);
        }
        
        Element elValorDeducoes = createElement("ValorDeducoes", document, values, 1);
        if (elValorDeducoes != null) {
            elValores.appendChild(elValorDeducoes);
        }
        
        Element elValorPis = createElement("ValorPis", document, values, 2);
        if (elValorPis != null) {
            elValores.appendChild(elValorPis);
        }
        
        Element elValorCofins = createElement("ValorCofins", document, values, 3);
        if (elValorCofins != null) {
            elValores.appendChild(elValorCofins);
        }
        
        Element elValorInss = createElement("ValorInss", document, values, 4);
        if (elValorInss != null) {
            elValores.appendChild(elValorInss);
        }
        
        Element elValorIr = createElement("ValorIr", document, values, 5);
        if (elValorIr != null) {
            elValores.appendChild(elValorIr);
        }
        
        Element elValorCsll = createElement("ValorCsll", document, values, 6);
        if (elValorCsll != null) {
            elValores.appendChild(elValorCsll);
        }

        Element elOutrasRetencoes = createElement("OutrasRetencoes", document, values, 10);
        if (elOutrasRetencoes != null) {
            elValores.appendChild(elOutrasRetencoes);
        }
        
        Element elValorIss = createElement("ValorIss", document, values, 8);
        if (elValorIss != null) {
            elValores.appendChild(elValorIss);
        }
        
        Element elAliquota = createElementAliquota("Aliquota", document, values, 12);
        if (elAliquota != null) {
            elValores.appendChild(elAliquota);
        }
        
        Element elDescontoIncondicionado = createElement("DescontoIncondicionado", document, values, 14);
        if (elDescontoIncondicionado != null) {
            elValores.appendChild(elDescontoIncondicionado);
        }
        
        Element elDescontoCondicionado = createElement("DescontoCondicionado", document, values, 15);
        if (elDescontoCondicionado != null) {
            elValores.appendChild(elDescontoCondicionado);
        }
        
        // Valores is inserted at the front after IssRetido, so the final order is Valores,
        // IssRetido, then any earlier children. The Valores tag is added even when all of its
        // amounts were skipped.
        parent.insertBefore(elValores, parent.getFirstChild());
        
        Node elValoresEx = extendedDocument.importNode(elValores, true);
        extendedParent.insertBefore(elValoresEx, extendedParent.getFirstChild());
        
        // Returns the parents themselves, not the created Valores element.
        return new Node[] {parent, extendedParent};
    }

    @Override
    public boolean isChildOf(Node node) {
        // Matches on the node name alone, whatever the node's position in the tree.
        return parentNode.equals(node.getNodeName());
    }

}
