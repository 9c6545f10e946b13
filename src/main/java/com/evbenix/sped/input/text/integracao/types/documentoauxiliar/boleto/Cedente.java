/*
 * Payee record type built by ArrayAbstractTypeImpl. Field i of the record fills the i-th listed
 * tag, and the element attaches under boleto.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

/**
 * Record BL29: the payee of the boleto, under boleto.
 */
public class Cedente extends ArrayAbstractTypeImpl {

	public Cedente() {
		super("BL29", "cedente", new String[] {"nome", "cpfCnpj", "agencia", "codigoCedente", "carteira"});
	}

	@Override
	public boolean isChildOf(Node node) {
		return "boleto".equals(node.getNodeName());
	}
}
