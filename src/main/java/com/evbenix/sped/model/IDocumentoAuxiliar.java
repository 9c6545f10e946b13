package com.evbenix.sped.model;

/**
 * An auxiliary document (a boleto) that travels with a fiscal document.
 */
public interface IDocumentoAuxiliar {
}
