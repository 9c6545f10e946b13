package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

/**
 * Reuses the abrasf2 TcStatus type under the abrasf201 package, adding no members.
 */
public class TcStatus extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcStatus {

}
