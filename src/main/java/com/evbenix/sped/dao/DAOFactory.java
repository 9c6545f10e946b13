/*
 * Interface through which callers reach every DAO of a product. Only the document DAO is typed by
 * the product's document class T. The others, covering emitters, attachments, history, the input
 * and output queues, tracking, boletos and returns, are not typed by it.
 */
package com.evbenix.sped.dao;

import com.evbenix.sped.dao.intf.AnexoEmitenteDAO;
import com.evbenix.sped.dao.intf.BoletoDAO;
import com.evbenix.sped.dao.intf.DocumentoDAO;
import com.evbenix.sped.dao.intf.EmitenteDAO;
import com.evbenix.sped.dao.intf.EntryDAO;
import com.evbenix.sped.dao.intf.HistoricoDAO;
import com.evbenix.sped.dao.intf.OutputQueueDAO;
import com.evbenix.sped.dao.intf.RetornoDocumentoDAO;
import com.evbenix.sped.dao.intf.TrackingDAO;
import com.evbenix.sped.model.IDocumento;

/**
 * The DAOs of a product, whose documents are of type T.
 */
public interface DAOFactory<T extends IDocumento> {

	DocumentoDAO<T> getDocumentoDAO();

	EmitenteDAO getEmitenteDAO();

	AnexoEmitenteDAO getAnexoEmitenteDAO();

	HistoricoDAO getHistoricoDAO();

	EntryDAO getEntryDAO();

	OutputQueueDAO getOutputQueueDAO();

	TrackingDAO getTrackingDAO();

	BoletoDAO getBoletoDAO();

	RetornoDocumentoDAO getRetornoDAO();
}
