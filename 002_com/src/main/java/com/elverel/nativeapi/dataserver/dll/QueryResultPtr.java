/*
 * Wraps a native smart pointer to a query result; the Java object owns the pointer and calls
 * delete_QueryResultPtr on delete or finalization, while the QueryResult objects it hands out are
 * non-owning views.
 */
package com.elverel.nativeapi.dataserver.dll;

public class QueryResultPtr {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public QueryResultPtr(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(QueryResultPtr obj)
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
        NativeApiDataServerJNI.delete_QueryResultPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * getCPtr maps a null argument to address zero, so the native constructor receives a zero
   * pointer rather than Java throwing.
   */
  public QueryResultPtr(QueryResult ptr) {
    this(NativeApiDataServerJNI.new_QueryResultPtr__SWIG_0(QueryResult.getCPtr(ptr), ptr), true);
  }
  
  public QueryResultPtr() {
    this(NativeApiDataServerJNI.new_QueryResultPtr__SWIG_1(), true);
  }
  
  public QueryResultPtr(QueryResultPtr other) {
    this(NativeApiDataServerJNI.new_QueryResultPtr__SWIG_2(QueryResultPtr.getCPtr(other), other), true);
  }
  
  public QueryResult __ref__() {
    return new QueryResult(NativeApiDataServerJNI.QueryResultPtr___ref__(swigCPtr, this), false);
  }
  
  public QueryResult __deref__() {
    // Unlike __ref__, which always wraps the returned address, this and Get map a zero address to
    // null.
    long cPtr = NativeApiDataServerJNI.QueryResultPtr___deref__(swigCPtr, this);
    return (cPtr == 0) ? null : new QueryResult(cPtr, false);
  }
  
  public QueryResult Get() {
    long cPtr = NativeApiDataServerJNI.QueryResultPtr_Get(swigCPtr, this);
    return (cPtr == 0) ? null : new QueryResult(cPtr, false);
  }
  
  public byte[] buffer() {
    return NativeApiDataServerJNI.QueryResultPtr_buffer(swigCPtr, this);
  }
  
}
