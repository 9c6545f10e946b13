/*
 * isSincronismo looks up the error codes set for the emitter's city and tells whether the given
 * error code is one of them.
 */
package com.evbenix.sped.util.monitor;

import com.evbenix.cache.ConfigCache;
import com.evbenix.sped.model.Emitente;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Decides when an error of the city means the RPS is already there, so its NFS-e is to be
 * synchronised instead of the error returned.
 */
public final class SincronizacaoAutomaticaUtil {

	/**
	 * Configuration key, followed by the city's IBGE code: the city's error codes (comma separated)
	 * that start an automatic synchronisation.
	 */
	public static final String CODIGOS_SINCRONISMO = "SINCRONISMO_AUTOMATICO_CODIGOS_";

	private SincronizacaoAutomaticaUtil() {
	}

	public static boolean isSincronismo(String codigoErro, Emitente emitente) {
		String codigos = ConfigCache.INSTANCE.getString(CODIGOS_SINCRONISMO + emitente.getCodigoMunicipio());
		// A blank error code, or a missing or blank setting, gives false. Entries and code are
		// trimmed before an exact match: with the setting "E10, E20", the code " E20" matches but
		// "E2" does not.
		return StringUtils.isNotBlank(codigoErro) && StringUtils.isNotBlank(codigos)
				&& Arrays.asList(StringUtils.stripAll(codigos.split(","))).contains(codigoErro.trim());
	}
}
