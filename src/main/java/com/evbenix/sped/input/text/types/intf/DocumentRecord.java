package com.evbenix.sped.input.text.types.intf;

/**
 * A record that opens a new pair of documents (normal and extended). An AbstractType of this kind
 * gives the documents' root elements; any other kind is placed under the root the factory's
 * document type gives.
 */
public interface DocumentRecord {

}
