/*
 * Bill record type. Five fields map in order to the titulo children, dates and value kept as plain
 * text, and the element attaches under boleto.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

/**
 * Record BL5: the bill the boleto charges, under boleto.
 */
public class Titulo extends ArrayAbstractTypeImpl {

	public Titulo() {
		super("BL5", "titulo", new String[] {"numeroDocumento", "nossoNumero", "dataDocumento", "dataVencimento", "valor"});
	}

	@Override
	public boolean isChildOf(Node node) {
		return "boleto".equals(node.getNodeName());
	}
}
