package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

public class TcDadosConstrucaoCivil extends ArrayAbstractTypeImpl {

    public TcDadosConstrucaoCivil() {
        // Record "Q" becomes tag ConstrucaoCivil with children CodigoObra and Art, placed under
        // InfRps.
        super("Q", "ConstrucaoCivil", new String[] {"CodigoObra", "Art"});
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
