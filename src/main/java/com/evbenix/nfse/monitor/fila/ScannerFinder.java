/*
 * Returns a scanner for the file, or null so the provider moves on to the next finder.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.model.Fila;
import com.evbenix.sped.monitor.fila.FilaScanner;

public interface ScannerFinder {
	
	public FilaScanner getScanner(String fileName, String content, Fila queue);
	
}
