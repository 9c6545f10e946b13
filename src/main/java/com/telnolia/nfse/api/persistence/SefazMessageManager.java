/*
 * Generic persistence for SefazMessage; declares no methods beyond the inherited ones.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.SefazMessage;
import com.telnolia.fw.api.persistence.GenericEntityManager;

public interface SefazMessageManager extends GenericEntityManager<SefazMessage> {

}
