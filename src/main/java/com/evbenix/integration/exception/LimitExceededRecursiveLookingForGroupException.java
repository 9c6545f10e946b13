/*
 * Checked exception that only carries a message, adding no state or behavior beyond Exception.
 */
package com.evbenix.integration.exception;

public class LimitExceededRecursiveLookingForGroupException extends Exception {

    private static final long serialVersionUID = 58466943678929764L;

    public LimitExceededRecursiveLookingForGroupException(String message) {
        super(message);
    }

}
