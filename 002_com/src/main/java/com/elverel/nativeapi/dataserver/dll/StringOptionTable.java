/*
 * Wraps a native string-to-string option table by raw address; callers fill it with put, then pass
 * it to DataServer.Dispatch or the server init and startup calls, which send its address to native
 * code.
 */
package com.elverel.nativeapi.dataserver.dll;

import java.util.List;

public class StringOptionTable {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public StringOptionTable(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(StringOptionTable obj)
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
      // Only an owning wrapper frees the native table; clearing the flag and zeroing the address
      // keep a later finalize from freeing it twice.
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        NativeApiDataServerJNI.delete_StringOptionTable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void put(String k, String v) {
    NativeApiDataServerJNI.StringOptionTable_put(swigCPtr, this, k, v);
  }
  
  public String get(String k) {
    return NativeApiDataServerJNI.StringOptionTable_get(swigCPtr, this, k);
  }
  
  public List getKeys() {
    return NativeApiDataServerJNI.StringOptionTable_getKeys(swigCPtr, this);
  }
  
  public StringOptionTable() {
    this(NativeApiDataServerJNI.new_StringOptionTable(), true);
  }
  
}
