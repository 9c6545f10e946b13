/*
 * Integration modes; only on-line is defined.
 */
package com.evbenix.sped.model.status;

public enum TipoIntegracao {

	ON_LINE;
}
