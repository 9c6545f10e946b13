/*
 * Currency record type. Three fields fill especie, quantidade and valor in order inside a moeda
 * element attached under boleto.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

/**
 * Record BL23: the currency of the boleto, under boleto.
 */
public class Moeda extends ArrayAbstractTypeImpl {

	public Moeda() {
		super("BL23", "moeda", new String[] {"especie", "quantidade", "valor"});
	}

	@Override
	public boolean isChildOf(Node node) {
		return "boleto".equals(node.getNodeName());
	}
}
