/*
 * Empty interface with no members; it adds nothing but its type.
 */
package com.evbenix.sped.model;

public interface ParametroEmitenteEntrada {
}
