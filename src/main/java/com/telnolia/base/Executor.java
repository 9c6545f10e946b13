/*
 * Maps an integer executor type to a shared Executor instance and declares the execute(Command)
 * contract that every executor it returns implements.
 */
package com.telnolia.base;

import com.telnolia.base.ejb.EJBDeadlockDetectorExecutor;
import com.telnolia.base.ejb.EJBTransactionExecutor;

public abstract class Executor {

    public static final int TRANSACTION_EXECUTOR = 1;
    public static final int DEADLOCK_DETECTOR_EXECUTOR = 2;    
    public static final int FINDER_EXECUTOR = 4;
    
    public static Executor getExecutor(int executorType){
        switch (executorType) {
        case TRANSACTION_EXECUTOR:
            return EJBTransactionExecutor.getInstance();
        case DEADLOCK_DETECTOR_EXECUTOR:
        // DEADLOCK_DETECTOR_EXECUTOR and FINDER_EXECUTOR fall through to one branch, so both codes
        // give the same instance; any other value, such as 0 or 3, reaches the throw.
        case FINDER_EXECUTOR:
            return EJBDeadlockDetectorExecutor.getInstance();  
        }
        
        throw new IllegalArgumentException("Executor not found"); 
    }
    
    /**
     * Executes the given command.
     * @param cmd the command to execute
     * @throws java.lang.Throwable
     */
    public abstract void execute(Command cmd) 
    							throws Throwable;

}
