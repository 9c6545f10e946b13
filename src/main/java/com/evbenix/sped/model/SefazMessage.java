package com.evbenix.sped.model;

/**
 * A message exchanged with the city hall's web service.
 */
public interface SefazMessage {
}
