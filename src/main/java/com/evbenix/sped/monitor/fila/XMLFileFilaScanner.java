/*
 * Base for scanners that read one XML file of a queue folder: the Fila is fixed at construction,
 * and each subclass's read receives the file's characters, a TypeFactory and the file's name.
 */
package com.evbenix.sped.monitor.fila;

import com.evbenix.sped.input.typefactory.TypeFactory;
import com.evbenix.sped.model.Fila;

import java.io.Reader;

/**
 * Reads an XML file of a queue folder into the queue.
 */
public abstract class XMLFileFilaScanner extends FilaScanner {

	protected final Fila fila;

	protected XMLFileFilaScanner(Fila fila) {
		this.fila = fila;
	}

	public abstract void read(Reader reader, TypeFactory typeFactory, String fileName);
}
