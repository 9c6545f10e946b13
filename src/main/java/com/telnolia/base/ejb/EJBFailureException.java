package com.telnolia.base.ejb;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

/**
 * Base class for all the EJB problems.
 */
public class EJBFailureException extends RuntimeException implements Serializable {

	public static final String COMM_FAILURE = "RMI/IIOP problem";
	public static final String EJB_CREATION_FAILURE = "EJB creation problem";
	public static final String EJB_FINDER_FAILURE = "EJB finder problem";
	public static final String DB_FAILURE = "Database problem";
	public static final String JNDI_FAILURE = "JNDI problem";
	public static final String UNKNOWN_FAILURE = "Unknown problem";

	private String ejbName = "Not informed";

	private Throwable causeException = null;

	private String cause = UNKNOWN_FAILURE;

	/**
	 * Default constructor.
	 */
	public EJBFailureException() {
	}

	/**
	 * Construtor passando o causador.
	 * @param cause Causador.
	 */
	public EJBFailureException(String cause) {
		// The message and the cause string hold the same text.
		super(cause);
		this.cause = cause;
	}

	/**
	 *
	 * @param ejbName Nome do projeto que causou a exceção.
	 * @param cause Causador.
	 */
	public EJBFailureException(String ejbName, String cause) {
		// this(cause) must run first; ejbName is set afterwards so the constructor chain does not
		// reset it.
		this(cause);
		this.ejbName = ejbName;
	}

	/**
	 * Construtor passando a exceção que causou.
	 * @param e Exceção que causou.
	 */
	public EJBFailureException(Throwable e) {
		// No message or cause is passed to RuntimeException, so getMessage() is null and
		// getCause() does not return e. The printStackTrace overrides print it instead.
		this.causeException = e;

		// The first matching type wins, so order matters if a type extends another listed one. A
		// null or unlisted throwable maps to UNKNOWN_FAILURE.
		if (e instanceof NamingException)
			cause = JNDI_FAILURE;
		else if (e instanceof SQLException)
			cause = DB_FAILURE;
		else if (e instanceof CreateException)
			cause = EJB_CREATION_FAILURE;
		else if (e instanceof FinderException)
			cause = EJB_FINDER_FAILURE;
		else if (e instanceof RemoteException)
			cause = COMM_FAILURE;
		else
			cause = UNKNOWN_FAILURE;
	}

	/**
	 * Construtor passando o projeto e a exceção que causou exceção.
	 * @param ejbName Nome do projeto.
	 * @param e Exceção que causou.
	 */
	public EJBFailureException(String ejbName, Throwable e) {
		// Callers such as EJBNameService pass a descriptive message here rather than a bare bean
		// name.
		this(e);
		this.ejbName = ejbName;
	}


	/**
	 * Recupera o nome do projeto.
	 * @return Nome do projeto.
	 */
	public String getEjbName() {
		return ejbName;
	}


	/**
	 * Recupera a exceção que causou.
	 * @return Exceção que causou.
	 */
	public Throwable getCauseException() {
		return causeException;
	}


	/**
	 * Recupera o causador (string).
	 * @return Causador.
	 */
	public String getStringCause() {
		return cause;
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public void printStackTrace() {
		// Throwable's own print, not the override below, which prints the cause as well.
		super.printStackTrace(System.err);

		// Locking the stream keeps "Caused by:" and the nested trace together when other writers
		// lock the same stream. The outer trace is printed before the lock is taken.
		synchronized (System.err) {
			if (causeException != null) {
				System.err.println("Caused by:");
				causeException.printStackTrace();
			}
		}
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);

		synchronized (ps) {
			if (causeException != null) {
				ps.println("Caused by:");
				causeException.printStackTrace(ps);
			}
		}
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);

		synchronized (pw) {
			if (causeException != null) {
				pw.println("Caused by:");
				causeException.printStackTrace(pw);
			}
		}
	}

	/**
	 *{@inheritDoc}
	 */
	@Override
	public String toString() {
		// With the defaults this yields "<class name> : Not informed : Unknown problem : null".
		return super.toString() + " : " + ejbName + " : " + cause + " : " + causeException;
	}
}
