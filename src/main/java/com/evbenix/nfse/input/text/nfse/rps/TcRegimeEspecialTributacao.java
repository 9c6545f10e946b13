package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adds one element with a caller-chosen name to both documents when a value is given.
 */
public class TcRegimeEspecialTributacao implements DependentType {

    private final String parentName;
    private final String nodeName;

    /**
     * @param parentName Nome do nó pai
     * @param nodeName Nome que será atribuído ao nó
     */
    public TcRegimeEspecialTributacao(String parentName, String nodeName) {
        // parentName is the name matched by isChildOf. nodeName is the name of the created
        // element.
        this.parentName = parentName;
        this.nodeName = nodeName;
    }

    /**
     * Método genérico para geração dos nós com base nos parâmetros informados.
     * 
     * @param parent Nó PAI que deverá conter o nó atual
     * @param extendedParent Nó PAI do padrão estendido
     * @param document Referência do documento onde o nó será adicionado
     * @param extendedDocument Referência do documento onde o nó será importado
     * @param values Valores para preencher os nó.<br/>
     * <b>ex.:</b> RegimeEspecialTributacao = values[0];
     * @return Array contendo os objetos {@link org.w3c.dom.Node} resultantes.<br/>
     * <b>ex.:</b><br/>
     * Node[] {parent, extendedParent};
     */
    @Override
    public Node[] genNodes(Node parent, Node extendedParent,
            Document document, Document extendedDocument,
            String... values) {
        // Cria o nó RegimeEspecialTributacao e adiciona o mesmo ao nó PAI
        if(values != null && values.length > 0 && values[0] != null && !values[0].trim().isEmpty()) {
            Element elRegimeEspecialTributacao = document.createElement(nodeName);
            elRegimeEspecialTributacao.setTextContent(values[0]);

            parent.appendChild(elRegimeEspecialTributacao);
            // The extended document gets a deep import of the same element, so both carry
            // identical text.
            extendedParent.appendChild(extendedDocument.importNode(elRegimeEspecialTributacao, true));
        }
        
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
        // Matches against parentName, not nodeName.
        return this.parentName.equals(node.getNodeName());
    }

}
