/*
 * Bulk removal of the boletos tied to an emitter's documents, selected by their keys.
 */
package com.evbenix.sped.dao.intf;

import java.util.List;

public interface BoletoDAO {

	/**
	 * Removes the boletos of the emitter's documents with these keys.
	 */
	void removerBoletos(List<String> chaves, Integer codigoEmitente);
}
