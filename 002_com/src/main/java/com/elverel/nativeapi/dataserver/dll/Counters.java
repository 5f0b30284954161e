/*
 * Wraps a native counters object held by raw address and forwards static lookups of counter values
 * and registered counter names to NativeApiDataServerJNI.
 */
package com.elverel.nativeapi.dataserver.dll;

import java.util.List;

public class Counters {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Counters(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(Counters obj)
  {
     return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() 
  {
    delete();
  }
  
  public synchronized void delete()
  {
    // Zero marks a released wrapper, so repeat calls, including the one from finalize, do nothing;
    // only an owning wrapper passes its address to delete_Counters.
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        NativeApiDataServerJNI.delete_Counters(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public static long Get(String name) {
    return NativeApiDataServerJNI.Counters_Get(name);
  }
  
  public static List GetRegisteredCounterNames() {
    return NativeApiDataServerJNI.Counters_GetRegisteredCounterNames();
  }
  
  public Counters() {
    this(NativeApiDataServerJNI.new_Counters(), true);
  }
  
}
