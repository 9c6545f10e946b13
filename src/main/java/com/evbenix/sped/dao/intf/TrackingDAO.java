/*
 * Checks for and inserts tracking rows that identify a document by owner, key, series, number and
 * entry type.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.to.TrackingTO;

public interface TrackingDAO {

	/**
	 * Whether the owner already has a tracking row for this key, series, number and entry type.
	 */
	boolean hasTracking(Long ownerIdentifier, String docIdentifier, String serialNumber, Long documentNumber, Integer type, String login);

	void add(TrackingTO tracking);
}
