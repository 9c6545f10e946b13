package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcIdentificacaoIntermediarioServico extends ArrayAbstractTypeImpl {
    
    public TcIdentificacaoIntermediarioServico() {
        super("P", "IntermediarioServico", new String[] {"RazaoSocial", "Cpf", "Cnpj", "InscricaoMunicipal"});
    }

    /**
     * Retorna {@code true} se o nó informado for pai na estrutura.
     * 
     * @param node Nó pai
     * @return {@code true} se for o pai, caso contrário {@code false}
     */
    @Override
    public boolean isChildOf(Node node) {
        return "InfRps".equals(node.getNodeName());
    }

    @Override
    public Node[] genNodes(Document document, Document extendedDocument, String ... values) {
        Node[] ret = super.genNodes(document, extendedDocument, values);

        Element node = (Element) ret[0];
        // When the superclass produced no element, the last child of each document root is
        // returned instead.
        if(node == null) {
            return new Node[] {document.getDocumentElement().getLastChild(), extendedDocument.getDocumentElement().getLastChild()};
        }
        // Cpf takes precedence; Cnpj is looked up only when there is no Cpf.
        Node cpf = node.getElementsByTagName("Cpf").item(0);
        if(cpf == null) {
            cpf = node.getElementsByTagName("Cnpj").item(0);
        }
        
        Node cpfCnpj = node.getOwnerDocument().createElement("CpfCnpj");
        // CpfCnpj goes in as the second child. With only one child, insertBefore(null) appends it.
        // With no children, the wrapper is never attached.
        if(node.getFirstChild() != null) {
            node.insertBefore(cpfCnpj, node.getFirstChild().getNextSibling());
        }

        // Move o CPF ou CNPJ para dentro do agrupador CpfCnpj ao invés de mantê-los como nós irmãos
        if(cpf != null) {
            // The node is detached first so it moves into CpfCnpj rather than staying as a
            // sibling.
            cpf.getParentNode().removeChild(cpf);
            cpfCnpj.appendChild(cpf);
        }
        return ret;
    }
    
}
