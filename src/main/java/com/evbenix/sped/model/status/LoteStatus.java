/*
 * Lot states, from ready to send, through the web-service calls, to processed, rejected, error or
 * discarded.
 */
package com.evbenix.sped.model.status;

public enum LoteStatus {

	READY_TO_SEND, RECEPTION_SENT, SITUATION_SENT, VERIFICATION_SENT, PROCESSED, REJECTED, ERROR, DISCARTED;
}
