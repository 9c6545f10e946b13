/*
 * Generic persistence for FornecedorXsd with three lookups: by city code, from an RPS DOM, or from
 * RPS text.
 */
package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.FornecedorXsd;
import com.telnolia.fw.api.persistence.GenericEntityManager;

import org.w3c.dom.Document;

public interface FornecedorXsdManager extends GenericEntityManager<FornecedorXsd> {

    FornecedorXsd findByCityCode(Integer cityCode);

    FornecedorXsd findFromRps(Document rps);

    FornecedorXsd findFromTxt(String rps);
}
