/*
 * Specializes the cancellation monitor for NFSe documents; its version and series lookups return
 * fixed values and ignore their arguments.
 */
package com.evbenix.nfse.monitor;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.monitor.CancelamentoMonitor;

import org.w3c.dom.Document;

public final class CancelamentoNFSeMonitor extends
	CancelamentoMonitor<NFSe> {

    protected String getVersao(Document doc) {
	return "";
    }

    protected int getSerie(Cancelamento<NFSe> cancelamento) {
	return 0;
    }

}
