package com.elverel.endeavour.client.impl;

/** The name and version of the operating system the JVM runs on. */
public final class OperatingSystem {

  public static String getOsName() {
    return System.getProperty("os.name", "");
  }

  public static String getOsVersion() {
    return System.getProperty("os.version", "");
  }

  private OperatingSystem() {}
}
