/*
 * Checks for an existing tracking row with one JPQL query and inserts new rows through JPAUtil.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.TrackingDAO;
import com.evbenix.sped.model.to.TrackingTO;

public class TrackingJPADAO implements TrackingDAO {

	/**
	 * The login does not take part in the match.
	 */
	@Override
	public boolean hasTracking(Long ownerIdentifier, String docIdentifier, String serialNumber, Long documentNumber, Integer type, String login) {
		// Only the code of the first matching row is fetched, and any match gives true. In JPQL an
		// equality with null is never true, so a null series or number finds no row.
		return JPAUtil.retornarObjeto("select t.codigo from TrackingTO t where t.ownerIdentifier = :owner and t.docIdentifier = :doc"
				+ " and t.serialNumber = :serie and t.documentNumber = :numero and t.type = :type",
				new JPAUtil.Parametro("owner", ownerIdentifier), new JPAUtil.Parametro("doc", docIdentifier),
				new JPAUtil.Parametro("serie", serialNumber), new JPAUtil.Parametro("numero", documentNumber),
				new JPAUtil.Parametro("type", type)) != null;
	}

	@Override
	public void add(TrackingTO tracking) {
		JPAUtil.inserir(tracking);
	}
}
