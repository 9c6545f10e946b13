/*
 * Integration document kinds; only cancellation is defined.
 */
package com.evbenix.sped.model;

public enum TipoDocumentoIntegracao {

	CANCELAMENTO;
}
