package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.DependentType;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Deprecated
public class TcValores_NEW implements DependentType {

    private final boolean useZeroWhenNull;
    private final boolean multiplyAliquota;
    private final String parentNode;

    /**
     * Defaults: missing values are omitted, Aliquota is left unchanged, and the parent is Servico.
     */
    public TcValores_NEW() {
        this.useZeroWhenNull = false;
        this.multiplyAliquota = false;
        this.parentNode = "Servico";
    }

    /**
     * @param useZeroWhenNull Indica se deve ou não preencher a tag com valor ZERO caso o mesmo seja nulo.
     * @param multiplyAliquota Indica se deve ou não multiplicar o valor do campo Aliquota por 100.
     * @param parentNode Nome do nó pai
     */
    public TcValores_NEW(boolean useZeroWhenNull, boolean multiplyAliquota, String parentNode) {
        this.useZeroWhenNull = useZeroWhenNull;
        this.multiplyAliquota = multiplyAliquota;
        this.parentNode = parentNode;
    }

    /**
     * @param useZeroWhenNull Indica se deve ou não preencher a tag com valor ZERO caso o mesmo seja nulo.
     * @param multiplyAliquota Indica se deve ou não multiplicar o valor do campo Aliquota por 100.
     */
    public TcValores_NEW(boolean useZeroWhenNull, boolean multiplyAliquota) {
        this.useZeroWhenNull = useZeroWhenNull;
        this.multiplyAliquota = multiplyAliquota;
        this.parentNode = "Servico";
    }

    /**
     * With useZeroWhenNull, a missing, null or blank value becomes "0.00". Without it, a missing
     * or null value returns null, while blank text is kept as an element with that text.
     */
    protected Element createElement(String name, Document document, String[] values, int index) {
        String valor = null;
        if(values != null && values.length > index) {
            valor = values[index];
        }
        if(useZeroWhenNull && (valor == null || (valor != null && valor.trim().isEmpty()))) {
            valor =  "0.00";
        }
        Element element = document.createElement(name);
        element.setTextContent(valor);
        // The element is created even when it is discarded; callers must check for null.
        if(!useZeroWhenNull && valor == null) {
            element = null;
        }
        return element;
    }

    /**
     * With multiplyAliquota, converts a fraction to a percentage. For example, "0.035" becomes
     * 3.500 and is written as "3.5"; "0.00" is written as "0.0".
     */
    protected Element createElementAliquota(String name, Document document, String[] values, int index) {
        Element element = createElement(name, document, values, index);
        if(element != null && multiplyAliquota && !element.getTextContent().trim().isEmpty()) {
            // The text must parse as a BigDecimal; blank text is kept as it is, and non-numeric
            // text throws NumberFormatException.
            BigDecimal valor = new BigDecimal(element.getTextContent());
            valor = valor.multiply(new BigDecimal(100));
            // Converte a alíquota para percentual e a grava como texto
            element.setTextContent(Double.toString(valor.doubleValue()));
        }
        return element;
    }

    /**
     * Método genérico para geração dos nós com base nos parâmetros informados.
     *
     * @param parent Nó PAI que deverá conter o nó atual
     * @param extendedParent Nó PAI do padrão estendido
     * @param document Referência do documento onde o nó será adicionado
     * @param extendedDocument Referência do documento onde o nó será importado
     * @param values Valores para preencher os nó.<br/>
     * <b>ex.:</b> ValorServicos = values[0];
     * @return Array contendo os objetos {@link Node} resultantes.<br/>
     * <b>ex.:</b><br/>
     * Node[] {parent, extendedParent};
     */
    @Override
    public Node[] genNodes(Node parent, Node extendedParent,
            Document document, Document extendedDocument,
            String... values) {
        // Cria o nó de valores da nota fiscal
        Element elValores = document.createElement("Valores");

        // Valor dos Serviços
        Element elValorServicos = createElement("ValorServicos", document, values, 0);
        // The order of the appends below fixes the child order in the output.
        if(elValorServicos != null) {
            elValores.appendChild(elValorServicos);
        }

        // Valor das Deduções
        Element elValorDeducoes = createElement("ValorDeducoes", document, values, 1);
        if(elValorDeducoes != null) {
            elValores.appendChild(elValorDeducoes);
        }

        // Valor do PIS
        Element elValorPis = createElement("ValorPis", document, values, 2);
        if(elValorPis != null) {
            elValores.appendChild(elValorPis);
        }

        // Valor do COFINS
        Element elValorCofins = createElement("ValorCofins", document, values, 3);
        if(elValorCofins != null) {
            elValores.appendChild(elValorCofins);
        }

        // Valor do INSS
        Element elValorInss = createElement("ValorInss", document, values, 4);
        if(elValorInss != null) {
            elValores.appendChild(elValorInss);
        }

        // Valor do IR
        Element elValorIr = createElement("ValorIr", document, values, 5);
        if(elValorIr != null) {
            elValores.appendChild(elValorIr);
        }

        // Valor da CSLL
        Element elValorCsll = createElement("ValorCsll", document, values, 6);
        if(elValorCsll != null) {
            elValores.appendChild(elValorCsll);
        }

        // Status de retenção do ISS
        Element elIssRetido = document.createElement("IssRetido");
        // IssRetido is always emitted and read directly, so values must be non-null with at least
        // eight entries. It gets no zero substitution.
        elIssRetido.setTextContent(values[7]);
        elValores.appendChild(elIssRetido);

        // Valor do ISS
        Element elValorIss = createElement("ValorIss", document, values, 8);
        if(elValorIss != null) {
            elValores.appendChild(elValorIss);
        }

        // Valor do ISS Retido
        Element elValorIssRetido = createElement("ValorIssRetido", document, values, 9);
        if(elValorIssRetido != null) {
            elValores.appendChild(elValorIssRetido);
        }

        // Valor de Outras Retenções
        Element elOutrasRetencoes = createElement("OutrasRetencoes", document, values, 10);
        if(elOutrasRetencoes != null) {
            elValores.appendChild(elOutrasRetencoes);
        }

        // Valor da Base de Cálculo
        Element elBaseCalculo = createElement("BaseCalculo", document, values, 11);
        if(elBaseCalculo != null) {
            elValores.appendChild(elBaseCalculo);
        }

        // Valor da Alíquota
        Element elAliquota = createElementAliquota("Aliquota", document, values, 12);
        if(elAliquota != null) {
            elValores.appendChild(elAliquota);
        }

        // Valor Líquido da NFS-e
        Element elValorLiquidoNfse = createElement("ValorLiquidoNfse", document, values, 13);
        if(elValorLiquidoNfse != null) {
            elValores.appendChild(elValorLiquidoNfse);
        }

        // Valor de Desconto Incondicionado
        Element elDescontoIncondicionado = createElement("DescontoIncondicionado", document, values, 14);
        if(elDescontoIncondicionado != null) {
            elValores.appendChild(elDescontoIncondicionado);
        }

        // Valor de Desconto Condicionado
        Element elDescontoCondicionado = createElement("DescontoCondicionado", document, values, 15);
        if(elDescontoCondicionado != null) {
            elValores.appendChild(elDescontoCondicionado);
        }

        // Insere o nó de valores antes do primeiro nó do PAI correspondente
        parent.insertBefore(elValores, parent.getFirstChild());

        // Insere o nó de valores antes do primeiro nó do PAI correspondente e no documento responsável pelo padrão estendido
        Node elValoresEx = extendedDocument.importNode(elValores, true);
        extendedParent.insertBefore(elValoresEx, extendedParent.getFirstChild());

        // Retorna o array de nós gerados
        return new Node[] {parent, extendedParent};
    }

    /**
     * Retorna {@code true} se o nó informado for pai na estrutura.
     * 
     * @param node Nó pai
     * @return {@code true} se for o pai, caso contrário {@code false}
     */
    @Override
    public boolean isChildOf(Node node) {
        // The parent name comes from the constructor, "Servico" by default.
        return this.parentNode.equals(node.getNodeName());
    }

}
