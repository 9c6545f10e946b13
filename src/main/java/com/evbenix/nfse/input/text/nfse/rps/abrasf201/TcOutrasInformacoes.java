/*
 * Reuses the abrasf2 TcOutrasInformacoes type under the abrasf201 package, adding no members.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

public class TcOutrasInformacoes extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcOutrasInformacoes {

}
