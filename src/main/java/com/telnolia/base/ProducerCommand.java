/*
 * Lets a Command return a value: execute() stores what produce() returns, and getResult() reads it
 * back.
 */
package com.telnolia.base;

public abstract class ProducerCommand implements Command{

  private Object result;
  
  public abstract Object produce() throws Exception;

  public final void execute() throws Throwable {
    result = produce();
  }
  
  public Object getResult(){
    return result;
  }
}
