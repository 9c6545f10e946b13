package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

public class TcIdentificacaoRPS extends ArrayAbstractTypeImpl {

    public TcIdentificacaoRPS(String recordName, String tagName) {
        // The record and tag names come from the caller, so one Numero/Serie/Tipo layout serves
        // several tags.
        super(recordName, tagName, new String[] {"Numero", "Serie", "Tipo"});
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
