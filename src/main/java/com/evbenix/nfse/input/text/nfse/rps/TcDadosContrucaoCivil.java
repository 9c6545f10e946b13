package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

public class TcDadosContrucaoCivil extends ArrayAbstractTypeImpl {

    public TcDadosContrucaoCivil() {
        // Also record "Q", but the tag is emitted exactly as "ContrucaoCivil". It is separate from
        // TcDadosConstrucaoCivil.
        super("Q", "ContrucaoCivil", new String[] {"CodigoObra", "Art"});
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
