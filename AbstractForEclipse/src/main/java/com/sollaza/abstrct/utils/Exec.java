package com.sollaza.abstrct.utils;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

public class Exec {

    private String program;
    private String args;
    private Process process;

    /**
     * Initialize the command line for running the given program.
     */
    public Exec(String progName) {
        program = progName;
        args = "";
    }
    /**
     * "Add" a complete argument to this command line.
     *
     * @param arg is the argument, eg. "-useqsys" or "-mcDataSuffix".
     * @see arg(String,String)
     */
    public void arg(String arg) {
        // Each argument is prefixed with a space, so args starts with one.
        args = args + " " + arg;
    }
    /**
     * "Add" a name-value argument to this command line.
     *
     * @param arg is the argument name, eg. "-mcDataSuffix".
     * @param val is the argument value, a value for -mcDataSuffix like "_mj"
     *            will generate "-mcDataSuffix:_mj"
     * @see arg(String)
     */
    public void arg(String name, String val) {
        // Example: arg("-S","HOST") appends " -S:HOST".
        args = args + " " + name + ":" + val;
    }
    public String getCommand() {
        // Only the program name is quoted. Example: program "C:\p\x.exe" with arg("-S","H") gives
        // "\"C:\p\x.exe\"  -S:H", with two spaces.
        return "\""+program + "\" " + args;
    }
    public void run() throws IOException {
        Runtime r = Runtime.getRuntime();
        // process stays null until a run succeeds.
        process = r.exec(getCommand());
    }
    /**
     * An IOException is shown in a dialog and logged, not rethrown.
     */
    public void runE(Shell shell, String msg) {
      try {
          run();
      } catch (IOException e) {
          Log.dialogErr(shell, e, msg);
      }
  }
  public Process getProcess(){
      return process;
  }
}
