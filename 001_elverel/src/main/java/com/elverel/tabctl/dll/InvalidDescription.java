/*
 * Java side of a native exception type derived from Exception. It keeps the derived pointer, while
 * the base class holds the pointer converted by InvalidDescription_SWIGUpcast.
 */
package com.elverel.tabctl.dll;

public class InvalidDescription extends Exception {
  private long swigCPtr;
  
  public InvalidDescription(long cPtr, boolean cMemoryOwn) {
    super(TabctlJNI.InvalidDescription_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(InvalidDescription obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * swigCMemOwn is the inherited field. Clearing it here makes super.delete only zero the base
   * pointer, so delete_Exception is not also called on the same object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_InvalidDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public static InvalidDescription getInvalidDescription(long cPtr) {
    return new InvalidDescription(cPtr, true);
  }
  
  @Override
  public String getMessage() {
    return to_s();
  }
  
  public InvalidDescription(String msg) {
    this(TabctlJNI.new_InvalidDescription(msg), true);
  }
}
