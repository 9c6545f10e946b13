/*
 * Supplies the DAOs of the NFS-e product. The document, inutilização and return DAOs are the NFS-e
 * JPA ones. Emitters, attachments, history, entries, output queue, tracking and boletos use the
 * shared sped JPA DAOs. Each getter builds a new instance per call, and the factory holds no
 * fields.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.nfse.dao.NFSeDAOFactory;
import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.intf.AnexoEmitenteDAO;
import com.evbenix.sped.dao.intf.BoletoDAO;
import com.evbenix.sped.dao.intf.EmitenteDAO;
import com.evbenix.sped.dao.intf.EntryDAO;
import com.evbenix.sped.dao.intf.HistoricoDAO;
import com.evbenix.sped.dao.intf.InutilizacaoDAO;
import com.evbenix.sped.dao.intf.OutputQueueDAO;
import com.evbenix.sped.dao.intf.RetornoDocumentoDAO;
import com.evbenix.sped.dao.intf.TrackingDAO;
import com.evbenix.sped.dao.jpa.AnexoEmitenteJPADAO;
import com.evbenix.sped.dao.jpa.BoletoJPADAO;
import com.evbenix.sped.dao.jpa.EmitenteJPADAO;
import com.evbenix.sped.dao.jpa.EntryJPADAO;
import com.evbenix.sped.dao.jpa.HistoricoJPADAO;
import com.evbenix.sped.dao.jpa.OutputQueueJPADAO;
import com.evbenix.sped.dao.jpa.TrackingJPADAO;

/**
 * The JPA DAOs of the NFS-e product.
 */
public class NFSeJPADAOFactory extends AbstractNFSeDAOFactory implements NFSeDAOFactory {

	@Override
	public NFSeDAO getDocumentoDAO() {
		return new NFSeJPADAO();
	}

	@Override
	public InutilizacaoDAO<NFSe> getInutilizacaoDAO() {
		// InutilizacaoNFSeJPADAO is resolved from this package.
		return new InutilizacaoNFSeJPADAO();
	}

	@Override
	public EmitenteDAO getEmitenteDAO() {
		return new EmitenteJPADAO();
	}

	@Override
	public AnexoEmitenteDAO getAnexoEmitenteDAO() {
		return new AnexoEmitenteJPADAO();
	}

	@Override
	public HistoricoDAO getHistoricoDAO() {
		return new HistoricoJPADAO();
	}

	@Override
	public EntryDAO getEntryDAO() {
		return new EntryJPADAO();
	}

	@Override
	public OutputQueueDAO getOutputQueueDAO() {
		return new OutputQueueJPADAO();
	}

	@Override
	public TrackingDAO getTrackingDAO() {
		return new TrackingJPADAO();
	}

	@Override
	public BoletoDAO getBoletoDAO() {
		return new BoletoJPADAO();
	}

	@Override
	public RetornoDocumentoDAO getRetornoDAO() {
		// Returns use RetornoDocumentoNFSeJPADAO, which queries RetornoDocumentoNFSeDBTO instead
		// of a shared return entity.
		return new RetornoDocumentoNFSeJPADAO();
	}
}
