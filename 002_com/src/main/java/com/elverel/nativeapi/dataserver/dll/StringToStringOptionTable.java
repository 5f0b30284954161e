package com.elverel.nativeapi.dataserver.dll;

/**
 * Wraps a native option table keyed by two strings, so put takes two keys and a value; built with
 * the no-argument constructor it owns its native object and passes the address to
 * delete_StringToStringOptionTable once.
 */
public class StringToStringOptionTable {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public StringToStringOptionTable(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(StringToStringOptionTable obj)
  {
     return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() 
  {
    delete();
  }
  
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        NativeApiDataServerJNI.delete_StringToStringOptionTable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void put(String k, String k2, String v) {
    NativeApiDataServerJNI.StringToStringOptionTable_put(swigCPtr, this, k, k2, v);
  }
  
  public StringToStringOptionTable() {
    this(NativeApiDataServerJNI.new_StringToStringOptionTable(), true);
  }
  
}
