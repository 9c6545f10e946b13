/*
 * Single-method interface: an implementer hands out the emitter tied to it.
 */
package com.evbenix.sped.model;

/**
 * Gives the emitter whose certificate signs a document.
 */
public interface IEmitenteProvider {

	Emitente getEmitente();
}
