/*
 * Wraps a native query object built from a Conduit. GetStatus returns that object's status text
 * from a single native call.
 */
package com.elverel.tabctl.dll;

public class Query {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Query(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Query obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees the native object only when this wrapper owns it. The pointer is zeroed either way, so
   * any later GetStatus passes 0 to native.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_Query(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Query(Conduit conduit) {
    this(TabctlJNI.new_Query(Conduit.getCPtr(conduit), conduit), true);
  }
  
  public String GetStatus() {
    return TabctlJNI.Query_GetStatus(swigCPtr, this);
  }
}
