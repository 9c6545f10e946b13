// Stand-in for the application server's JDBC DataSource bound at the DSN of telnolia.properties:
// PostgreSQL at database.url as database.user with database.password (the keys DataEnviron also
// reads). Inside a StubUserTransaction of the same thread it gives that transaction's connection.
package com.telnolia.stubs;

import java.sql.Connection;
import java.sql.SQLException;

import org.postgresql.ds.PGSimpleDataSource;

public class StubDataSource extends PGSimpleDataSource {

	public StubDataSource() {
		setURL(System.getProperty("database.url"));
		setUser(System.getProperty("database.user"));
		setPassword(System.getProperty("database.password"));
	}

	/**
	 * Unlike PGSimpleDataSource, which always connects anew, a running transaction's connection
	 * comes first.
	 */
	public Connection getConnection() throws SQLException {
		Connection con = StubUserTransaction.getConnection();
		return con != null ? con : super.getConnection();
	}
}
