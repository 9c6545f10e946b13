/*
 * Boleto record type. Its four fields fill the listed children in field order through
 * ArrayAbstractTypeImpl, and the element attaches only under a documentoAuxiliar node.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.ArrayAbstractTypeImpl;

import org.w3c.dom.Node;

/**
 * Record BL: a boleto (its Febraban bank code, model, copies and order), under documentoAuxiliar.
 */
public class Boleto extends ArrayAbstractTypeImpl {

	public Boleto() {
		super("BL", "boleto", new String[] {"febraban", "modelo", "vias", "ordem"});
	}

	@Override
	public boolean isChildOf(Node node) {
		return "documentoAuxiliar".equals(node.getNodeName());
	}
}
