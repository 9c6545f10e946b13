/*
 * Supplies the NFS-e exporters for the shared migration code: each of the base factory's two hooks
 * returns a new exporter bound to the given progress map and issuer.
 */
package com.evbenix.nfse.util.migracaobase;

import com.evbenix.nfse.util.migracaobase.exportadores.ExportadorCancelamento;
import com.evbenix.nfse.util.migracaobase.exportadores.ExportadorDocSaida;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.util.migracaobase.AbstractExportadorFactory;
import com.evbenix.sped.util.migracaobase.exportadores.IExportador;

import java.util.Map;

public class AbstractExportadorNFSeFactory extends AbstractExportadorFactory {

	@Override
	public IExportador getExportadorDocSaida(Map<String, String> status,
			Emitente emitente) {
		return new ExportadorDocSaida(status, emitente);
	}
	
	@Override
	public IExportador getExportadorCancelamento(Map<String, String> status,
			Emitente emitente) {
		// ExportadorCancelamento takes the issuer first and the status map second, the reverse of
		// this method's parameters and of ExportadorDocSaida.
		return new ExportadorCancelamento(emitente, status);
	}
}
