package com.telnolia.base.ejb;

import com.telnolia.base.Command;
import com.telnolia.base.Executor;

import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of executor to perform EJB transaction deligation
 */
public class EJBTransactionExecutor extends Executor {

	/** Instancia unica da classe   */
	private static EJBTransactionExecutor instance;

	/** Objeto de log */
	private static Log log = LogFactory.getLog(EJBTransactionExecutor.class);

	/**
	 * Construtor default
	 */
	private EJBTransactionExecutor() {
	}

	/**
	 * Retorna a instancia unica de EJBTransactionExecutor
	 * @return a instancia unica de EJBTransactionExecutor
	 */
	public static EJBTransactionExecutor getInstance() {

		if (instance == null) {
			instance = new EJBTransactionExecutor();
		}

		return instance;
	}

	/**
	 * Esse executor deve ser usado quando for necessário realizar
	 * uma ação sobre o banco de dados que necessitará de transação.
	 *
	 * @param command Command a ser executado através da transação
	 * @throws Any exception that happens during the execution
	 */
	@Override
	public void execute(Command command) throws Throwable {

		// The lookup is outside the try, so a lookup failure propagates without logging or a
		// rollback attempt.
		UserTransaction ut = EJBNameService.getUserTransaction();

		try {
			ut.begin();
			command.execute();
			ut.commit();
		} catch (Throwable t) {
			log.error("Error during execution ", t);
			rollbackTransaction(ut);
			throw t;
		}
	}

	/**
	 * É realizado o rollback na transação informada.
	 *
	 * @param ut Identificador da transação que receberá o rollback.
	 */
	private void rollbackTransaction(UserTransaction ut) {
		// Rollback failures are only logged, so they never replace the exception being rethrown.
		try {
			if(null != ut) {
				ut.rollback();
			}
		} catch (Exception e) {
			log.error("Error while rollbacking user transaction.", e);
		}
	}
}
