/*
 * Abstract base of the installation converters. Subclasses name their target version and extend
 * convert, whose base step only logs the move from the recorded version to that target.
 */
package com.evbenix.sped.converter;

import org.apache.log4j.Logger;

/**
 * Base of the version converters. Each converter's convert runs its parent's first, then its own
 * steps, so the newest converter brings an installation through every step of its chain.
 */
public abstract class Converter {

	private static final Logger LOGGER = Logger.getLogger(Converter.class);

	/**
	 * The version the converter brings the installation to.
	 */
	protected abstract String getVersao();

	/**
	 * The first step of every chain: it only logs the conversion from baseVersion, the version
	 * recorded for the installation.
	 */
	public void convert(String baseVersion) throws Exception {
		LOGGER.info("Convertendo a instalação da versão " + baseVersion + " para a " + getVersao());
	}
}
