package com.telnolia.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Iterates over a text file. 
 */
public abstract class FileIterationCommand implements IterationCommand {

  /**
   * Holds the line that execute should process, or null once the file is exhausted.
   */
  private String line;
  private BufferedReader br;
  private File file;

  /**
   * Constructor.
   * @param file the file. not null.
   */
  public FileIterationCommand(File file) {
    this.file = file;
  }
  
  /**
   * Reads the first line eagerly, so an empty file makes continueExecution false and execute never
   * runs. FileReader decodes with the platform default charset.
   */
  public final void setUp() throws IOException {
    FileReader fr = new FileReader(file);
    br = new BufferedReader(fr);
    line = br.readLine();
  }

  public final boolean continueExecution() {
    if (line != null) {
      return true;
    } else {
      return false;
    }
  }

  public final void nextStep() throws IOException {
    // readLine strips the line terminator and returns null at end of file, which ends the loop.
    line = br.readLine();
  }

  /**
   * br is still null if setUp failed before opening the reader. Close errors are swallowed so they
   * cannot hide an exception from the loop.
   */
  public final void tearDown() {
    try {
      if (br != null) {
        br.close();
      }
    } catch (IOException ioe) {
      // ignore
    }
  }

  /**
   * 
   * @see com.telnolia.base.util.IterationCommand#execute()
   */
  public abstract void execute() throws Throwable;  

  /**
   * Returns the current line.
   * @return the current line.
   */
  public String getLine() {
    return this.line;
  }  
  
}
