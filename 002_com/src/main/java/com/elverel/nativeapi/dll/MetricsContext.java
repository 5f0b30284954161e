/*
 * Wraps a native metrics context that is identified by a BigInteger id and, optionally, by a
 * parent id. The static Create overloads return only an id, while the two-id constructor builds an
 * owned native object. Instance calls then name the context, add attributes, open a scope, attach
 * it to or detach it from the current thread, and close it. Each instance method forwards its
 * handle to NativeApiJNI with no checks on the Java side.
 */
package com.elverel.nativeapi.dll;

import java.math.BigInteger;

/**
 * Proxy of the viz engine's native MetricsContext; its methods call the engine through NativeApiJNI.
 */
public class MetricsContext {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MetricsContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MetricsContext obj) {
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
        NativeApiJNI.delete_MetricsContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MetricsContext(BigInteger parentContextId, BigInteger contextId) {
    // Passes both ids to the engine and takes ownership of the new native object, so delete or
    // finalization frees it.
    this(NativeApiJNI.new_MetricsContext(parentContextId, contextId), true);
  }

  public static BigInteger Create(BigInteger parentContextId) {
    return NativeApiJNI.MetricsContext_Create__SWIG_0(parentContextId);
  }

  public static BigInteger Create(boolean enabled) {
    // The compiler picks the overload from the argument type: a boolean selects this one and a
    // BigInteger selects the parent-id one. Both return only an id, not a wrapper.
    return NativeApiJNI.MetricsContext_Create__SWIG_1(enabled);
  }

  public BigInteger GetContextId() {
    return NativeApiJNI.MetricsContext_GetContextId(swigCPtr, this);
  }

  public boolean IsEnabled() {
    return NativeApiJNI.MetricsContext_IsEnabled(swigCPtr, this);
  }

  public void SetName(String name) {
    NativeApiJNI.MetricsContext_SetName(swigCPtr, this, name);
  }

  public void AddAttribute(String key, String value) {
    NativeApiJNI.MetricsContext_AddAttribute(swigCPtr, this, key, value);
  }

  public void OpenScope() {
    NativeApiJNI.MetricsContext_OpenScope(swigCPtr, this);
  }

  public void Close() {
    NativeApiJNI.MetricsContext_Close(swigCPtr, this);
  }

  public void AttachToThread() {
    NativeApiJNI.MetricsContext_AttachToThread(swigCPtr, this);
  }

  public void DetachFromThread() {
    NativeApiJNI.MetricsContext_DetachFromThread(swigCPtr, this);
  }
}
