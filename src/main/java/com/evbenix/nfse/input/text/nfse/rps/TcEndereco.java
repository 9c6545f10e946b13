package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

public class TcEndereco extends ArrayAbstractTypeImpl {

    public TcEndereco() {
        // Record "N" becomes tag Endereco under Tomador. Its first child has the same name as the
        // group tag.
        super("N", "Endereco", new String[] {"Endereco", "Numero", "Complemento", "Bairro", "CodigoMunicipio", "Uf", "Cep"});
    }

    /**
     * Retorna {@code true} se o nó informado for pai na estrutura.
     * 
     * @param node Nó pai
     * @return {@code true} se for o pai, caso contrário {@code false}
     */
    @Override
    public boolean isChildOf(Node node) {
        return "Tomador".equals(node.getNodeName());
    }

}
