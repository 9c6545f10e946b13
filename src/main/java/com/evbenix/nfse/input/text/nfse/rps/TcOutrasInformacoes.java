package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adds OutrasInformacoes to the extended document only; the main document is not touched.
 */
public class TcOutrasInformacoes implements DependentType {

    private final String parentNode;

    public TcOutrasInformacoes() {
        this.parentNode = "InfRps";
    }

    public TcOutrasInformacoes(String parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * Método genérico para geração dos nós com base nos parâmetros informados.
     * 
     * @param parent Nó PAI que deverá conter o nó atual
     * @param extendedParent Nó PAI do padrão estendido
     * @param document Referência do documento onde o nó será adicionado
     * @param extendedDocument Referência do documento onde o nó será importado
     * @param values Valores para preencher os nós
     * @return Array contendo os objetos {@link org.w3c.dom.Node} resultantes.<br/>
     * <b>ex.:</b><br/>
     * Node[] {parent, extendedParent};
     */
    @Override
    public Node[] genNodes(Node parent, Node extendedParent,
            Document document, Document extendedDocument,
            String... values) {
        
        Node nodeOutrasInformacoes = extendedDocument.createElement("OutrasInformacoes");
        // values must hold at least one entry, otherwise the array access throws. There is no
        // blank check.
        nodeOutrasInformacoes.setTextContent(values[0]);

        // Searches under extendedParent only, so another RPS's DadosAuxiliares is never reused. A
        // new one is created only when none exists there.
        Node nodeDadosAuxiliares = ((Element) extendedParent).getElementsByTagName("DadosAuxiliares").item(0);
        if(nodeDadosAuxiliares == null) {
        	nodeDadosAuxiliares = extendedDocument.createElement("DadosAuxiliares");
        	extendedParent.appendChild(nodeDadosAuxiliares);
        }
        
        nodeDadosAuxiliares.appendChild(nodeOutrasInformacoes);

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
        return this.parentNode.equals(node.getNodeName());
    }

}
