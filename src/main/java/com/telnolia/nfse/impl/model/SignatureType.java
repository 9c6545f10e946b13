/*
 * JAXB-bound signature kinds for XML type TipoAssinatura, each written as its constant name.
 */
package com.telnolia.nfse.impl.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TipoAssinatura")
@XmlEnum
public enum SignatureType {
      RSA_SHA1,
      RSA_SHA1_HASH,
      RSA_SHA1_HASH_CANC
}
