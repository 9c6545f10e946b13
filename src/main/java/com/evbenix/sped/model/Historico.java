/*
 * A history line that exposes only its status text.
 */
package com.evbenix.sped.model;

/**
 * A line of a document's history.
 */
public interface Historico {

	String getStatus();
}
