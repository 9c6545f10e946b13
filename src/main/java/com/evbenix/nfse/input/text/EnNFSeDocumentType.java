/*
 * Names the NFS-e module's document kinds for the shared text input, as EnDocumentType constants.
 */
package com.evbenix.nfse.input.text;

import com.evbenix.sped.input.text.EnDocumentType;

/**
 * Documents of the NFS-e module: the RPS, whose record type "RPS" gives the root element; ALL
 * stands for any of them (the returns to the ERP).
 */
public enum EnNFSeDocumentType implements EnDocumentType {
	RPS, ALL
}
