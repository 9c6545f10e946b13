/*
 * Read status of an integration return; the only state defined is not yet read.
 */
package com.evbenix.sped.model.status;

public enum DocumentoIntegracaoStatus {

	NAO_LIDO;
}
