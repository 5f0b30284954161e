/*
 * Wraps a native ordered string option table by raw address; entries can only be added with put,
 * and an owning wrapper passes its address to delete_OrderedStringOptionTable on delete or
 * finalization.
 */
package com.elverel.nativeapi.dataserver.dll;

public class OrderedStringOptionTable {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public OrderedStringOptionTable(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(OrderedStringOptionTable obj)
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
        NativeApiDataServerJNI.delete_OrderedStringOptionTable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void put(String k, String v) {
    NativeApiDataServerJNI.OrderedStringOptionTable_put(swigCPtr, this, k, v);
  }
  
  /**
   * The no-argument constructor creates a native table and takes ownership of it.
   */
  public OrderedStringOptionTable() {
    this(NativeApiDataServerJNI.new_OrderedStringOptionTable(), true);
  }
  
}
