/*
 * Maps the inherited queue record to the JPA entity FILANFSE without adding fields or behaviour.
 */
package com.evbenix.nfse.model.to;

import com.evbenix.sped.model.to.FilaTO;

import javax.persistence.Entity;

@Entity(name = "FILANFSE")
public class FilaNFSeTO extends FilaTO {

	private static final long serialVersionUID = -373296232820174579L;

}
