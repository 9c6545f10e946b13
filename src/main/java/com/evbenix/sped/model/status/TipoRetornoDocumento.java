/*
 * Three return modes for documents; cancellations use their own enum, which adds two text modes.
 */
package com.evbenix.sped.model.status;

/**
 * How an emitter's ERP gets the results of its RPS (RetornoFactory): an XML file in the return
 * folder of the document's queue, its script run against the ERP's database, or its URL called.
 */
public enum TipoRetornoDocumento {

	XML, SCRIPT, URL;
}
