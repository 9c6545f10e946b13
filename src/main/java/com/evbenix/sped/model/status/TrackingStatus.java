/*
 * Tracking states with one-letter codes; only BILHETAR, coded B, is defined.
 */
package com.evbenix.sped.model.status;

public enum TrackingStatus {

	BILHETAR("B");

	private final String status;

	private TrackingStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
