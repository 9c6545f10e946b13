/*
 * Sends processed results back by building a return task with RetornoFactory and running it at
 * once on the calling thread. One task is built for an issued NFSe and another for a cancellation,
 * and each call ends only after its task has run.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.retorno.RetornoFactory;
import com.telnolia.nfse.api.service.InvoiceReturnService;

import org.springframework.stereotype.Component;

/**
 * 
 * Classe de serviço para retornar a nota processada.
 */
@Component
public class InvoiceReturnServiceImpl implements InvoiceReturnService {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void returnInvoice(final NFSe nfse) {
		RetornoFactory.getRetornoDocumento(nfse, false).run();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void returnCancel(final Cancelamento<NFSe> cancelamento) {
		RetornoFactory.getRetornoCancelamento(cancelamento).run();
	}
}
