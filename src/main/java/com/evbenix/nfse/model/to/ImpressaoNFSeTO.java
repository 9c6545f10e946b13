/*
 * Registers the inherited ImpressaoTO state as the JPA entity IMPDANFSE without adding fields or
 * behaviour.
 */
package com.evbenix.nfse.model.to;

import com.evbenix.sped.model.to.ImpressaoTO;

import javax.persistence.Entity;

@Entity(name = "IMPDANFSE")
public class ImpressaoNFSeTO extends ImpressaoTO {

	private static final long serialVersionUID = 7360918888480200506L;

}
