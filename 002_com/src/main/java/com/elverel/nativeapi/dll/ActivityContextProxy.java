/*
 * Wraps a native activity context by its address: the Java object keeps the pointer and an
 * ownership flag, and each method passes both the pointer and itself to NativeApiJNI. The
 * name-and-attributes constructor creates the native object and owns it. delete frees it only when
 * owned and then zeroes the pointer, so any later delete does nothing.
 */
package com.elverel.nativeapi.dll;

/**
 * A native activity scope, opened with its activity and context attributes.
 */
public class ActivityContextProxy {
  /**
   * Address of the native object; 0 once deleted.
   */
  private transient long swigCPtr;
  /**
   * Whether this proxy must free the native object; it is cleared before freeing, so the free
   * happens at most once.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing native object; cMemoryOwn decides whether delete frees it.
   */
  public ActivityContextProxy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null proxy yields address 0.
   */
  public static long getCPtr(ActivityContextProxy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees owned native memory when delete was not called before garbage collection.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so delete and finalize cannot both free the same native object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_ActivityContextProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ActivityContextProxy(String name, TStringMap activityAttrs, TStringMap contextAttrs) {
    this(NativeApiJNI.new_ActivityContextProxy(name, TStringMap.getCPtr(activityAttrs), activityAttrs, TStringMap.getCPtr(contextAttrs), contextAttrs), true);
  }

  public void PutActivityAttributes(TStringMap attrs) {
    NativeApiJNI.ActivityContextProxy_PutActivityAttributes(swigCPtr, this, TStringMap.getCPtr(attrs), attrs);
  }

  public void PutContextAttributes(TStringMap attrs) {
    NativeApiJNI.ActivityContextProxy_PutContextAttributes(swigCPtr, this, TStringMap.getCPtr(attrs), attrs);
  }

  /**
   * Fail takes a return key and a result map, while FailException takes an exception's type name
   * and message as plain strings.
   */
  public void Fail(String returnKey, TStringMap results) {
    NativeApiJNI.ActivityContextProxy_Fail(swigCPtr, this, returnKey, TStringMap.getCPtr(results), results);
  }

  public void FailException(String exceptionTypeName, String exceptionMessage) {
    NativeApiJNI.ActivityContextProxy_FailException(swigCPtr, this, exceptionTypeName, exceptionMessage);
  }

  public void Cancel(TStringMap results) {
    NativeApiJNI.ActivityContextProxy_Cancel(swigCPtr, this, TStringMap.getCPtr(results), results);
  }

  public void Close() {
    NativeApiJNI.ActivityContextProxy_Close(swigCPtr, this);
  }

  public void AttachToThread() {
    NativeApiJNI.ActivityContextProxy_AttachToThread(swigCPtr, this);
  }

  public void DetachFromThread() {
    NativeApiJNI.ActivityContextProxy_DetachFromThread(swigCPtr, this);
  }
}
