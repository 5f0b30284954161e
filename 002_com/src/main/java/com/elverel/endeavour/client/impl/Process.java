package com.elverel.endeavour.client.impl;

/** The current process. */
public final class Process {

  /** The operating system's id of this process. */
  public static long getPID() {
    return ProcessHandle.current().pid();
  }

  private Process() {}
}
