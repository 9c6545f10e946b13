/*
 * Generic persistence for Municipio; declares no methods beyond inherited ones.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.Municipio;
import com.telnolia.fw.api.persistence.GenericEntityManager;

public interface MunicipioManager extends GenericEntityManager<Municipio> {

}
