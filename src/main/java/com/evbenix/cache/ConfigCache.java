/*
 * Keeps the CONFIG code-to-value pairs in one enum instance. The map is loaded lazily on the first
 * read and replaced whole by reload. Every lookup goes through getAllSystemConfigs, which loads
 * the map only when none is held yet.
 */
package com.evbenix.cache;

import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.to.ConfigTO;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The server's configuration values (table CONFIG), by code, read once and again on reload.
 */
public enum ConfigCache {

	INSTANCE;

	private static final Logger LOGGER = Logger.getLogger(ConfigCache.class);

	/**
	 * Volatile, and assigned only after the new map is fully built, so readers see either the old
	 * map or the new one, never a partly filled one.
	 */
	private volatile Map<String, String> configs;

	/**
	 * Reads every configuration value from the database again.
	 */
	@SuppressWarnings("unchecked")
	public void reload() {
		Map<String, String> novas = new HashMap<String, String>();
		for (ConfigTO config : (List<ConfigTO>) JPAUtil.retornarObjetos("select c from ConfigTO c")) {
			// When a code appears twice, the later row overwrites the earlier one.
			novas.put(config.getCode(), config.getValue());
		}
		configs = Collections.unmodifiableMap(novas);
		LOGGER.info("Configuracoes carregadas: " + novas.size());
	}

	/**
	 * All values, by code.
	 */
	public Map<String, String> getAllSystemConfigs() {
		if (configs == null) {
			reload();
		}
		return configs;
	}

	/**
	 * The value of the code, or null when it is not configured.
	 */
	public String getString(String code) {
		return getAllSystemConfigs().get(code);
	}

	/**
	 * The value of the code as a number, or the default when it is not configured.
	 */
	public Integer getInteger(String code, int defaultValue) {
		String value = getString(code);
		// A blank or missing value gives the default; a value such as "12a" makes Integer.valueOf
		// throw NumberFormatException.
		return StringUtils.isBlank(value) ? defaultValue : Integer.valueOf(value.trim());
	}
}
