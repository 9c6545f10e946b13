package com.evbenix.sped.model;

/**
 * A range of document numbers given up.
 */
public interface Inutilizacao<T extends IDocumento> {
}
