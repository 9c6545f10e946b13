package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

public class TcIdentificacaoPrestador extends ArrayAbstractTypeImpl {

    public TcIdentificacaoPrestador() {
        // Record "L" becomes tag Prestador under InfRps, with Cnpj and InscricaoMunicipal in that
        // order.
        super("L", "Prestador", new String[] {"Cnpj", "InscricaoMunicipal"});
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

}
