// Stand-in for the application server's JTA UserTransaction ("jta/usertransaction"), over one
// JDBC connection a thread: begin opens a StubDataSource connection with auto-commit off, every
// StubDataSource connection asked for until the end is that one (its close waits for the end), and
// commit or rollback ends the transaction on it and closes it. No timeouts, no nesting, no XA.
package com.telnolia.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class StubUserTransaction implements UserTransaction {

	private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<Connection>();

	/** The connection of this thread's transaction, whose close does nothing; null outside one. */
	static Connection getConnection() {
		Connection con = CONNECTION.get();
		if (con == null) {
			return null;
		}
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().equals("close")) {
						return null;
					}
					try {
						return method.invoke(con, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	public void begin() throws NotSupportedException, SystemException {
		if (CONNECTION.get() != null) {
			throw new NotSupportedException("A transaction is already active on this thread");
		}
		try {
			Connection con = new StubDataSource().getConnection();
			con.setAutoCommit(false);
			CONNECTION.set(con);
		} catch (SQLException e) {
			throw failure(e);
		}
	}

	public void commit() throws SystemException {
		end(true);
	}

	public void rollback() throws SystemException {
		end(false);
	}

	public void setRollbackOnly() throws SystemException {
		throw new SystemException("setRollbackOnly is not supported by the stand-in");
	}

	public int getStatus() {
		return CONNECTION.get() != null ? Status.STATUS_ACTIVE : Status.STATUS_NO_TRANSACTION;
	}

	/**
	 * The timeout is ignored; JTA applies it to transactions begun afterwards on this thread.
	 */
	public void setTransactionTimeout(int seconds) {
	}

	private void end(boolean commit) throws SystemException {
		Connection con = CONNECTION.get();
		if (con == null) {
			throw new IllegalStateException("No transaction is active on this thread");
		}
		CONNECTION.remove();
		try (con) {
			if (commit) {
				con.commit();
			} else {
				con.rollback();
			}
		} catch (SQLException e) {
			throw failure(e);
		}
	}

	private static SystemException failure(SQLException e) {
		SystemException se = new SystemException(e.getMessage());
		se.initCause(e);
		return se;
	}
}
