/*
 * Read-only proxy settings: host, port, user, password and domain.
 */
package com.evbenix.sped.model;

/**
 * System settings: the proxy the server goes out through.
 */
public interface ParametroSistema {

	String getServer();

	int getPort();

	String getUser();

	String getPassword();

	String getDomain();
}
