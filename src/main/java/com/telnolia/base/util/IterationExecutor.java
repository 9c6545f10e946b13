/*
 * Runs an IterationCommand as a loop: set up once, then execute and advance while the command
 * reports more work. Any other Command is ignored.
 */
package com.telnolia.base.util;

import com.telnolia.base.Command;
import com.telnolia.base.Executor;

/**
 * @see com.telnolia.base.util.IterationCommand
 */
public class IterationExecutor extends Executor {

  /**
   * @see com.telnolia.base.Executor#execute(com.telnolia.base.Command)
   */
  public void execute(Command aCommand) throws Throwable {
    if (aCommand instanceof IterationCommand) {
      IterationCommand cmd = (IterationCommand) aCommand;
      try {
        cmd.setUp();
        while (cmd.continueExecution()) {
          // execute runs before nextStep, so the first step is handled by the state that setUp
          // prepared.
          cmd.execute();
          cmd.nextStep();
        }
      } finally {
        // Runs even if setUp or a step throws, so anything opened in setUp is released.
        cmd.tearDown();
      }
    }
  }
}
