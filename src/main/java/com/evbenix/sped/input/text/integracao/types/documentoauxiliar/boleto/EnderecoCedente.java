/*
 * Payee-address record type. Seven fields map in order to the address tags inside an element named
 * endereco, which has a place only once a cedente element exists.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

/**
 * Record BL291: the payee's address, under cedente.
 */
public class EnderecoCedente extends ArrayAbstractTypeImpl {

	public EnderecoCedente() {
		super("BL291", "endereco", new String[] {"logradouro", "numero", "complemento", "bairro", "municipio", "uf", "cep"});
	}

	@Override
	public boolean isChildOf(Node node) {
		return "cedente".equals(node.getNodeName());
	}
}
