package com.evbenix.nfse.input.text;

/**
 * Kinds of NFS-e document; ALL stands for any of them (the returns to the ERP).
 */
public enum EnNFSeDocumentType {

	ALL;
}
