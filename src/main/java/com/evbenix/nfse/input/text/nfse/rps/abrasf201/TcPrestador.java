/*
 * Reuses the abrasf2 TcPrestador type under the abrasf201 package, adding no members.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

public class TcPrestador extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcPrestador {

}
