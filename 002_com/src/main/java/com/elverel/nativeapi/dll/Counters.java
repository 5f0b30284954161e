/*
 * Reads native counters by name through two static calls: one reads a single value, the other
 * lists the registered names. Callers can enumerate the names and then read each one.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native Counters; its methods call the engine through NativeApiJNI.
 */
public class Counters {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Counters(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Counters obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_Counters(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static long Get(String name) {
    return NativeApiJNI.Counters_Get(name);
  }

  /**
   * Returns a raw List whose elements the native layer chooses.
   */
  public static List GetRegisteredCounterNames() {
    return NativeApiJNI.Counters_GetRegisteredCounterNames();
  }
}
