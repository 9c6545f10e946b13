package com.telnolia.base.ejb;

import com.telnolia.base.Command;
import com.telnolia.base.Executor;

import javax.ejb.FinderException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of deadlock detection and recovery at EJB level
 * The properties used for deadlock detection ans recovery are:<br>
 * <ul>
 * <li><i>deadlock.retries</i> - defines the maximum number of execution retries</li>
 * <li><i>deadlock.waittime</i> - defines the total time in milliseconds toi wait for each retry</li>
 * </ul>
 */
public class EJBDeadlockDetectorExecutor extends Executor {

	private int tries;

	private long waitTime;

	private static final Log log = LogFactory.getLog(EJBDeadlockDetectorExecutor.class);

	private static final EJBDeadlockDetectorExecutor instance  = new EJBDeadlockDetectorExecutor();

	/**
	 * Default contructor. Prepare for recovery
	 */
	public EJBDeadlockDetectorExecutor() {
		// At least one attempt is always made (default 2), and a negative wait becomes 0 ms
		// (default 1000).
		tries = Math.max(Integer.getInteger("deadlock.retries", 2).intValue(), 1);
		waitTime = Math.max(Long.getLong("deadlock.waittime", 1000L).longValue(), 0L);
	}

	public static EJBDeadlockDetectorExecutor getInstance() {
		return instance;
	}

	/**
	 * Executes its command. Captures the transation exceptions and tries to
	 * recover them
	 * @param command Command to be executed
	 * @throws Any exceptions which cannot be recovered by this class
	 * @throws FinderException If this exception is generated and it is not a
	 *     deadlock exception or if all recovery attempts failed
	 */
	@Override
	public void execute(Command command) throws Throwable {
		for(int i = 1; i <= tries; i++) {
			try {
				command.execute();
				// Success ends the loop, so a command that succeeds runs only once.
				break;
			} catch(FinderException fe) {
				// Only a FinderException whose message contains "deadlock", in any case, is
				// retried, and never on the last attempt. A null message becomes "null" and never
				// matches. Any other exception propagates immediately.
				if(i < tries && String.valueOf(fe.getMessage()).toLowerCase().indexOf("deadlock") > -1) {
					log.warn("Deadlock detected ! Attempting recovery " + i + ". " + "Waiting for " + waitTime + "ms ...");
					try {
						Thread.sleep(waitTime);
					} catch(InterruptedException ie) {
						log.warn("Thread interrupted. Rethrowing exception");
						// An interrupted wait ends the retries and rethrows the original deadlock
						// exception.
						throw fe;
					}
				} else {
					throw fe;
				}
			}
		}
	}
}
