/*
 * Narrows the inherited file queue scan to names ending in .TXT, .XML, .ZIP or .RET.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.model.Fila;
import com.evbenix.sped.monitor.fila.FileFilaScanner;

import java.io.File;
import java.io.FilenameFilter;

public class NFSeFileFilaScanner extends FileFilaScanner {

	public NFSeFileFilaScanner(Fila fila) {
		super(fila);
	}
	
	@Override
	public FilenameFilter getFileFilter() {

		return new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				
				// Upper-casing makes the check case-insensitive, so "nota.xml" matches ".XML"; the
				// directory argument is not used.
				name = name.toUpperCase();
				
				return name.endsWith(".TXT") 
						|| name.endsWith(".XML") 
						|| name.endsWith(".ZIP")
						|| name.endsWith(".RET");
			}
			
		};
		
	}

}
