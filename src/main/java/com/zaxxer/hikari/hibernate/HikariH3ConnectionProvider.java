package com.zaxxer.hikari.hibernate;

import org.hibernate.hikaricp.internal.HikariCPConnectionProvider;

/**
 * The connection provider that persistence.xml names from version 1.53.0 on (Converter1_53_0).
 * HikariCP no longer has it: Hibernate's own Hikari provider does its job, taking the
 * hibernate.connection.* and hibernate.hikari.* properties.
 */
public class HikariH3ConnectionProvider extends HikariCPConnectionProvider {
}
