/*
 * Five return modes for cancellations: the three document modes plus the two text ones.
 */
package com.evbenix.sped.model.status;

/**
 * How an emitter's ERP gets the results of its cancellations (RetornoFactory): an XML or a text
 * file in the return folder of the cancellation's queue, a text row in RETDOC, its script run
 * against the ERP's database, or its URL called.
 */
public enum TipoRetornoCancelamento {

	XML, TEXTO, TEXTO_DB, SCRIPT, URL;
}
