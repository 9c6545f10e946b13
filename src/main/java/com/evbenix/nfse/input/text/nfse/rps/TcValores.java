package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;
import com.evbenix.sped.input.text.types.intf.FixedPositionNode;

import org.w3c.dom.Node;

@Deprecated
public class TcValores extends ArrayAbstractTypeImpl implements FixedPositionNode {

    public TcValores() {
        super("K", "Valores", new String[] {"ValorServicos", "ValorDeducoes", "ValorPis", "ValorCofins", "ValorInss", "ValorIr", "ValorCsll", "IssRetido", "ValorIss", "ValorIssRetido", "OutrasRetencoes", "BaseCalculo", "Aliquota", "ValorLiquidoNfse", "DescontoIncondicionado", "DescontoCondicionado"});
    }

    /**
     * Retorna {@code true} se o nó informado for pai na estrutura.
     * 
     * @param node Nó pai
     * @return {@code true} se for o pai, caso contrário {@code false}
     */
    @Override
    public boolean isChildOf(Node node) {
        return "Servico".equals(node.getNodeName());
    }

    /**
     * Retorna o nó antes do qual o atual deverá ser inserido.
     * 
     * @param parentNode Referência do PAI.
     */
    @Override
    public Node insertBefore(Node parentNode) {
        // Puts Valores first under the parent. Returns null when the parent has no children.
        return parentNode.getFirstChild();
    }

}
