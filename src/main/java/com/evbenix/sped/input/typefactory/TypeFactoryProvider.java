/*
 * Holds one provider for the whole program, an NFSeTypeFactoryProvider created when the class
 * loads. getInstance always returns it, and callers ask it for the factory of each file.
 */
package com.evbenix.sped.input.typefactory;

import com.evbenix.nfse.input.text.typefactory.NFSeTypeFactoryProvider;

/**
 * Finds the type factory of a file from its name and content.
 */
public abstract class TypeFactoryProvider {

	private static final TypeFactoryProvider INSTANCE = new NFSeTypeFactoryProvider();

	public static TypeFactoryProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * The factory of the file, or null when none knows it.
	 */
	public abstract TypeFactory getTypeFactory(String fileName, String content) throws Exception;

	/**
	 * The provider that knows no file: products extend it with their finders.
	 */
	public static class DefaultTypeFactoryProvider extends TypeFactoryProvider {

		@Override
		public TypeFactory getTypeFactory(String fileName, String content) throws Exception {
			// Null for every file, meaning no factory matched.
			return null;
		}
	}
}
