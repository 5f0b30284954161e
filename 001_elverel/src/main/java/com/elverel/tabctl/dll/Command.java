/*
 * Exposes five int command codes whose values are read from the native library once, when the
 * class initializes.
 */
package com.elverel.tabctl.dll;

public final class Command {
  public final static int CMD_NONE = TabctlJNI.CMD_NONE_get();
  public final static int CMD_START = TabctlJNI.CMD_START_get();
  public final static int CMD_STOP = TabctlJNI.CMD_STOP_get();
  public final static int CMD_STATUS = TabctlJNI.CMD_STATUS_get();
  public final static int CMD_END = TabctlJNI.CMD_END_get();

}
