/*
 * Reuses the abrasf2 TcConstrucaoCivil type under the abrasf201 package, adding no members.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

public class TcConstrucaoCivil extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcConstrucaoCivil {

}
