/*
 * Payer record type. Nine fields, the name and document followed by the address parts, fill the
 * tags in order in one sacado element attached under boleto.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

/**
 * Record BL35: the payer of the boleto, with its address, under boleto.
 */
public class Sacado extends ArrayAbstractTypeImpl {

	public Sacado() {
		super("BL35", "sacado", new String[] {"nome", "cpfCnpj", "logradouro", "numero", "complemento", "bairro", "municipio", "uf", "cep"});
	}

	@Override
	public boolean isChildOf(Node node) {
		return "boleto".equals(node.getNodeName());
	}
}
