/*
 * Specializes the generic cancellation task for any document type. Both constructors pass their
 * arguments straight to the superclass, the second adding an isOnline flag. The only behaviour of
 * its own is endpoint resolution, which is delegated to the ServiceLocator singleton.
 */
package com.evbenix.nfse.monitor;

import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.monitor.CancelamentoMonitor;
import com.evbenix.sped.monitor.CancelamentoTask;
import com.evbenix.sped.webservice.util.ServiceLocator;

import java.sql.SQLException;
import java.util.Map;

public class CancelamentoNFSeTask<T extends IDocumento> extends CancelamentoTask<T> {

	public CancelamentoNFSeTask(final Produto modulo, final DAOFactory<T> daoFactory, final Integer ambiente,
			CancelamentoMonitor<T> cancelamentoMonitor) {
		super(modulo, daoFactory, ambiente, cancelamentoMonitor);
	}

	public CancelamentoNFSeTask(final Produto modulo, final DAOFactory<T> daoFactory, final Integer ambiente,
			CancelamentoMonitor<T> cancelamentoMonitor, Boolean isOnline) {
		super(modulo, daoFactory, ambiente, cancelamentoMonitor, isOnline);
	}

	/**
	 * The endpoint depends only on the context map the caller builds, and an SQLException from the
	 * lookup is passed on to the caller.
	 */
	protected String getURL(final Map<String, Object> contexto) throws SQLException {
		return ServiceLocator.getInstance().getURL(contexto);
	}
}
