/*
 * Kinds of web-service message: reception, protocol query, lot query and cancellation.
 */
package com.evbenix.sped.model.status;

public enum MessageType {

	RECEPCAO, CONSULTA_PROTOCOLO, CONSULTA_LOTE, CANCELAMENTO;
}
