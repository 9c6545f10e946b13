package com.evbenix.sped.model;

/**
 * A print of a document.
 */
public interface Impressao {
}
