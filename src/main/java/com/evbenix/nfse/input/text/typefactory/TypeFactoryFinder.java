/*
 * Looks up a TypeFactory from file name and content; the provider treats null as no match.
 */
package com.evbenix.nfse.input.text.typefactory;

import com.evbenix.sped.input.typefactory.TypeFactory;

public interface TypeFactoryFinder {
	
	public TypeFactory getTypeFactory(String fileName, String content);
	
}
