/*
 * Non-finalizing wrapper around a native query result whose buffer method returns the result bytes
 * from native code.
 */
package com.elverel.nativeapi.dataserver.dll;

public class QueryResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public QueryResult(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(QueryResult obj)
  {
     return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      // An owning wrapper cannot be freed from Java: delete clears the flag and throws, leaving
      // swigCPtr set; wrappers from QueryResultPtr are non-owning and just drop the address.
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }
  
  public byte[] buffer() {
    return NativeApiDataServerJNI.QueryResult_buffer(swigCPtr, this);
  }
  
  public QueryResult() {
    this(NativeApiDataServerJNI.new_QueryResult(), true);
  }
  
}
