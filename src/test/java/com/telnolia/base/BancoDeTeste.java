/*
 * Connects to the local server's postgres database and creates telnolia_test when pg_database has
 * no row for it. Then connects to telnolia_test, creates nota if it is absent and deletes all its
 * rows, so every caller starts from an empty table.
 */
package com.telnolia.base;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The tests' own database on the local PostgreSQL, telnolia_test (telnolia.properties), created if
 * absent, with an empty nota table.
 */
public final class BancoDeTeste {

	private static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";

	public static void preparar() throws SQLException {
		try (Connection con = DriverManager.getConnection(SERVIDOR + "postgres", "postgres", "");
				Statement st = con.createStatement()) {
			if (!st.executeQuery("select 1 from pg_database where datname = 'telnolia_test'").next()) {
				st.executeUpdate("create database telnolia_test");
			}
		}
		try (Connection con = DriverManager.getConnection(SERVIDOR + "telnolia_test", "postgres", "");
				Statement st = con.createStatement()) {
			st.executeUpdate("create table if not exists nota (numero integer primary key, descricao varchar(60), valor numeric(12,2))");
			// Runs even when the table already existed, and clears rows that earlier tests left.
			st.executeUpdate("delete from nota");
		}
	}
}
