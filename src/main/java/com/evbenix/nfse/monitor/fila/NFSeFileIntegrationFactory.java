/*
 * Makes the file integration factory build an NFSeFileFilaScanner, with its extension filter, for
 * each queue.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.integration.FileIntegrationFactory;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.monitor.fila.FilaScanner;

public class NFSeFileIntegrationFactory extends FileIntegrationFactory {

	@Override
	public FilaScanner createFilaScanner(Fila fila) {

		return new NFSeFileFilaScanner(fila);
	}

}
