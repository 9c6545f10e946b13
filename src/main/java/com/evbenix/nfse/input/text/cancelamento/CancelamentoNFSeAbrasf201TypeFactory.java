/*
 * Eager singleton that maps the record key CANCELAMENTO to one shared CancelamentoAbrasf201 with
 * the default namespace; getTypeFor answers from that map alone and returns null for any other
 * key.
 */
package com.evbenix.nfse.input.text.cancelamento;

import com.evbenix.sped.input.text.types.intf.Type;

import java.util.HashMap;
import java.util.Map;

public class CancelamentoNFSeAbrasf201TypeFactory extends CancelamentoNFSeTypeFactory {
	
	protected static final Map<String, Type> MAP_CANCELAMENTO_ABRASF_201 = new HashMap<String, Type>();
	static {
		MAP_CANCELAMENTO_ABRASF_201.put("CANCELAMENTO",		new CancelamentoAbrasf201			());
	}
	
	/* singleton */
	private static CancelamentoNFSeAbrasf201TypeFactory INSTANCE = new CancelamentoNFSeAbrasf201TypeFactory();
	
	/**
	 * Protected so subclasses can be created; callers use getInstance.
	 */
	protected CancelamentoNFSeAbrasf201TypeFactory() {}
	
	public static CancelamentoNFSeAbrasf201TypeFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public Type getTypeFor(String type) {
		return MAP_CANCELAMENTO_ABRASF_201.get(type);
	}
}
