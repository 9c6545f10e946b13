package com.evbenix.sped.model;

/**
 * A city, by its IBGE code.
 */
public interface Municipio {
}
