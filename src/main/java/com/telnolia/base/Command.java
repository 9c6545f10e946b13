package com.telnolia.base;

/**
 * The Command pattern helper. The application have to implement the
 * execute() method with the steps to be executed.
 *
 */
public interface Command {
	/**
	 * Any Throwable may escape, and Executor.execute declares the same.
	 */
	public void execute() throws Throwable; 
}
