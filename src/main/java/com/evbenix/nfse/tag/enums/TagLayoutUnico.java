/*
 * Contract for layout tag fields that expose a positional index and a description.
 */
package com.evbenix.nfse.tag.enums;

public interface TagLayoutUnico {
	
	public int getIndice();
	
	public String getDescricao();	
	
}
