/*
 * Supplies the NFS-e importers for the shared migration code; each hook returns a new importer,
 * for output documents or for cancellations, and passes the overwrite flag through unchanged.
 */
package com.evbenix.nfse.util.migracaobase;

import com.evbenix.nfse.util.migracaobase.importadores.ImportadorCancelamento;
import com.evbenix.nfse.util.migracaobase.importadores.ImportadorDocSaida;
import com.evbenix.sped.util.migracaobase.AbstractImportadorFactory;
import com.evbenix.sped.util.migracaobase.importadores.IImportador;

public class AbstractImportadorNFSeFactory extends AbstractImportadorFactory {

	@Override
	public IImportador getImportadorDocSaida(boolean sobrescrever) {
		return new ImportadorDocSaida(sobrescrever);
	}
	
	@Override
	public IImportador getImportadorCancelamento(boolean sobrescrever) {
		return new ImportadorCancelamento(sobrescrever);
	}
}
