package com.telnolia.base.util;

import com.telnolia.base.Command;

/**
 * A command executed step by step over a resource.
 * 
 */
public interface IterationCommand extends Command {

  /**
   * Called once before the first continueExecution check. tearDown runs even if this throws.
   */
  public void setUp() throws Throwable;

  public boolean continueExecution();

  public void nextStep() throws Throwable;

  public void tearDown();

  
}
